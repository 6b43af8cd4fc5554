/*
 * Stores and reads a radio app's favorite stations, recently played stations, alarms and an app
 * counter in a local SQLite database, converting rows to and from StationModel and AlarmModel. The
 * database handle comes from DBHelper only when open() is called, so open() must come before any
 * other query or write method; getAppCounter is the exception, since it opens and closes on its
 * own. Every query method stores its result in the shared cursor field and closes it before
 * returning. Writes report success as a boolean derived from the insert row id or the count of
 * affected rows.
 */
package fmradio.radio.henilshahapps.FMDatabase;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.FMModel.StationModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("Range")
public class DataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Builds and owns the database connection; close() closes it through this helper.
	 */
	private final DBHelper dbHelper;
	/**
	 * Reused by every query method instead of a local variable, so one call's cursor is
	 * overwritten by the next call; each method closes it before returning.
	 */
	private Cursor cursor;

	/**
	 * Only creates the helper; the database is not opened here, so database stays null until
	 * open() runs.
	 */
	public DataSource(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Returns the stored times_played count for the station, or -1 when no recent row matches,
	 * which addToRecent uses to choose between update and insert.
	 */
	private int getTimesPlayed(String stationId) {
		int timesPlayed = -1;

		cursor = database.query("radio_recent_table", DBHelper.REC_ALL_COLUMNS, "station_id=?",
				new String[]{stationId}, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// times_played is read as text and parsed; a value such as "3" becomes 3, while a
				// non-numeric value would throw NumberFormatException.
				timesPlayed = Integer.parseInt(cursor.getString(cursor.getColumnIndex("times_played")));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return timesPlayed;
	}

	/**
	 * Refuses duplicates by station_id before inserting, so a station already in favorites gives
	 * false rather than a second row.
	 */
	public boolean addToFavorite(StationModel model) {

		if(isAlreadyInFavorites(model.getStationId())){
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("station_id", model.getStationId());
		values.put("stream_name", model.getStationName());
		values.put("media_link", model.getStationStreamLink());
		values.put("country", model.getStationCountryName());
		values.put("genre", model.getStationGenre());
		values.put("fav_image_url", model.getStationImage());

		long rowId = database.insert("radio_favorites_table", null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a real new row id counts as
		// success.
		return rowId > 0;

	}

	/**Looks for the station in radio_recent_table
	 * if station exists in radio_recent_table, updates the played date Time and times played
	 * if station doesn't exist in radio_recent_table, adds it to radio_recent_table*/
	public StationModel addToRecent(StationModel model) {
		// A null model or empty station id is rejected with null before any database access.
		if (model == null || TextUtils.isEmpty(model.getStationId())) return null;

		int timesPlayed = getTimesPlayed(model.getStationId());
		long lastPlayedTime = Calendar.getInstance().getTimeInMillis();

		// The -1 sentinel from getTimesPlayed means no row exists; any value of 0 or more means
		// the row is updated in place.
		if (timesPlayed != -1) {
			//station already exists in the table. update the timesPlayed and playedTime
			ContentValues values = new ContentValues();

			//other values are written again as well
			values.put("station_id", model.getStationId());
			values.put("stream_name", model.getStationName());
			values.put("media_link", model.getStationStreamLink());
			values.put("country", model.getStationCountryName());
			values.put("genre", model.getStationGenre());
			values.put("stream_type", "");
			values.put("city", model.getStationRegion());

			// Increments the stored count, for example a station inserted with 0 and played again
			// is stored with 1, and again with 2.
			values.put("times_played", timesPlayed + 1);
			values.put("last_played_date", lastPlayedTime);
			values.put("rec_image_url", model.getStationImage());

			long rowsUpdated = database.update("radio_recent_table", values, "station_id=?",
					new String[]{model.getStationId()});
			// Only the last played time is copied back into the model in this branch; its row id
			// and times played stay as the caller set them.
			if (rowsUpdated > 0) {
				model.setLastPlayedTime(lastPlayedTime);
				return model;
			}

		} else {
			// station doesn't exist in the database. add it
			ContentValues values = new ContentValues();

			values.put("station_id", model.getStationId());
			values.put("stream_name", model.getStationName());
			values.put("media_link", model.getStationStreamLink());
			values.put("country", model.getStationCountryName());
			values.put("genre", model.getStationGenre());
			values.put("stream_type", "");
			values.put("city", model.getStationRegion());

			// A newly inserted station starts at "0", so the first replay after insertion raises
			// the count to 1.
			values.put("times_played", "0");
			values.put("last_played_date", lastPlayedTime);
			values.put("rec_image_url", model.getStationImage());

			long rowId = database.insert("radio_recent_table", null, values);
			if (rowId != -1) {
				model.setLastPlayedTime(lastPlayedTime);
				model.setRowId(String.valueOf(rowId));
				model.setTimesPlayed("0");
				return model;
			}
		}
		// Reached when the update changed no rows or the insert returned -1.
		return null;
	}

	/**
	 * True when at least one alarm row is linked to this station id, matched on station_id_alarm
	 * rather than the alarm id.
	 */
	public boolean checkIfAlarmExist(String stationId) {
		boolean alarmExist = false;

		cursor = database.query("alarm_tbl", DBHelper.ALARM_ALL_COLUMNS, "station_id_alarm=?"
				, new String[]{stationId}, null, null, null);

		if (cursor.getCount() > 0) {
			alarmExist = true;
		}

		if (cursor != null && !cursor.isClosed()) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return alarmExist;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Passing a null where clause deletes every alarm row, not one alarm.
	 */
	public boolean deleteAlarm() {

		long rowsDeleted = database.delete("alarm_tbl", null, null);
		return rowsDeleted > 0;
	}

	/**
	 * Looks up by alarm id in station_alarm_id and returns the first matching row as a model, or
	 * null when none matches.
	 */
	public AlarmModel getAlarm(String alarmId) {

		cursor = database.query("alarm_tbl", DBHelper.ALARM_ALL_COLUMNS, "station_alarm_id=?"
				, new String[]{alarmId}, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			AlarmModel model = new AlarmModel();
			model.setAlarmStationId(cursor.getString(cursor.getColumnIndex("station_id_alarm")));
			model.setAlarmStationName(cursor.getString(cursor.getColumnIndex("station_name_alarm")));
			model.setAlarmStationGenre(cursor.getString(cursor.getColumnIndex("station_genre_alarm")));
			model.setAlarmStationCountry(cursor.getString(cursor.getColumnIndex("station_country_alarm")));
			model.setAlarmId(cursor.getInt(cursor.getColumnIndex("station_alarm_id")));
			model.setAlarmProgramName(cursor.getString(cursor.getColumnIndex("station_program_name_alarm")));
			model.setAlarmTime(cursor.getLong(cursor.getColumnIndex("station_alarm_time")));
			// Boolean flags are stored by ContentValues as 1 or 0, so only 1 maps to true.
			model.setRepeat(cursor.getInt(cursor.getColumnIndex("is_alarm_repeating")) == 1 ? true : false);
			model.setDaysOfWeek(cursor.getString(cursor.getColumnIndex("days_of_week_of_alarm")));
			model.setActive(cursor.getInt(cursor.getColumnIndex("is_alarm_active")) == 1 ? true : false);

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return model;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return null;
	}

	/**
	 * Reads every alarm row in the table's natural order; an empty table gives an empty list,
	 * never null.
	 */
	public List<AlarmModel> getAlarmsList() {

		List<AlarmModel> mAlarmList = new ArrayList<>();

		cursor = database.query("alarm_tbl", DBHelper.ALARM_ALL_COLUMNS, null
				, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				AlarmModel model = new AlarmModel();
				model.setAlarmStationId(cursor.getString(cursor.getColumnIndex("station_id_alarm")));
				model.setAlarmStationName(cursor.getString(cursor.getColumnIndex("station_name_alarm")));
				model.setAlarmStationGenre(cursor.getString(cursor.getColumnIndex("station_genre_alarm")));
				model.setAlarmStationCountry(cursor.getString(cursor.getColumnIndex("station_country_alarm")));
				model.setAlarmId(cursor.getInt(cursor.getColumnIndex("station_alarm_id")));
				model.setAlarmProgramName(cursor.getString(cursor.getColumnIndex("station_program_name_alarm")));
				model.setAlarmTime(cursor.getLong(cursor.getColumnIndex("station_alarm_time")));
				model.setRepeat(cursor.getInt(cursor.getColumnIndex("is_alarm_repeating")) == 1 ? true : false);
				model.setDaysOfWeek(cursor.getString(cursor.getColumnIndex("days_of_week_of_alarm")));
				model.setActive(cursor.getInt(cursor.getColumnIndex("is_alarm_active")) == 1 ? true : false);
				mAlarmList.add(model);

				cursor.moveToNext();
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return mAlarmList;
	}

	/**
	 * Lists recent stations newest first by last_played_date; an empty table yields an empty list.
	 */
	public List<StationModel> getAllRecent() {

		List<StationModel> mStationList = new ArrayList<>();

		cursor = database.query("radio_recent_table", DBHelper.REC_ALL_COLUMNS, null, null, null, null,
				"last_played_date DESC");

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();


			while (!cursor.isAfterLast()) {

				StationModel model = new StationModel();

				model.setStationId(cursor.getString(cursor.getColumnIndex("station_id")));
				model.setStationName(cursor.getString(cursor.getColumnIndex("stream_name")));
				model.setStationGenre(cursor.getString(cursor.getColumnIndex("genre")));
				model.setStationCountryName(cursor.getString(cursor.getColumnIndex("country")));
				model.setStationStreamLink(cursor.getString(cursor.getColumnIndex("media_link")));
				model.setStationRegion(cursor.getString(cursor.getColumnIndex("city")));
				model.setLastPlayedTime(cursor.getLong(cursor.getColumnIndex("last_played_date")));
				// times_played is kept as text in the model, matching the string "0" written on
				// insert.
				model.setTimesPlayed(cursor.getString(cursor.getColumnIndex("times_played")));
				model.setStationImage(cursor.getString(cursor.getColumnIndex("rec_image_url")));
				mStationList.add(model);

				cursor.moveToNext();
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return mStationList;
	}

	//reads the stored app counter, optionally incrementing it
	public int getAppCounter(boolean increment) {

		// Starts at 1 when incrementing so that, if no row exists yet, the first stored value is
		// already 1.
		int count = 0;
		if (increment) count++;

		// Opens and closes the database itself, so it can be called without a prior open(); the
		// close at the end also closes the helper used by the other methods.
		open();

		cursor = database.query("radio_app_counter", new String[]{"times"},
				null, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// With a stored row the starting value is replaced; for example times 5 with increment
			// true is updated to 6 and 6 is returned.
			count = cursor.getInt(cursor.getColumnIndex("times"));

			if (increment) {
				ContentValues values = new ContentValues();
				values.put("times", count + 1);
				count = count + 1;

				database.update("radio_app_counter", values, null, null);
			}

		} else if (cursor.getCount() == 0) {
			// No row yet: inserts the starting count, so increment true stores and returns 1,
			// increment false stores and returns 0.
			ContentValues values = new ContentValues();
			values.put("times", count);

			database.insert("radio_app_counter", null, values);
		} else {
			count = 0;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		close();
		return count;
	}

	/**
	 * Ordered by rowid descending, so the most recently inserted favorite comes first.
	 */
	public List<StationModel> getFavoriteList() {

		List<StationModel> mStationList = new ArrayList<>();

		cursor = database.query("radio_favorites_table", DBHelper.FAV_ALL_COLUMNS,
				null, null, null, null, "rowid DESC"); //to get the latest favorite station

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				StationModel model = new StationModel();
				// Reads the rowid column from the result, so this depends on
				// DBHelper.FAV_ALL_COLUMNS including rowid.
				model.setRowId(String.valueOf(cursor.getInt(cursor.getColumnIndex("rowid"))));
				model.setStationId(cursor.getString(cursor.getColumnIndex("station_id")));
				model.setStationName(cursor.getString(cursor.getColumnIndex("stream_name")));
				model.setStationGenre(cursor.getString(cursor.getColumnIndex("genre")));
				model.setStationCountryName(cursor.getString(cursor.getColumnIndex("country")));
				model.setStationStreamLink(cursor.getString(cursor.getColumnIndex("media_link")));
				model.setStationImage(cursor.getString(cursor.getColumnIndex("fav_image_url")));
				mStationList.add(model);

				cursor.moveToNext();
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return mStationList;
	}

	/**
	 * Counts rows by fetching every favorite row with all columns and taking the cursor's count.
	 */
	public int getFavoriteListSize() {

		int size;

		cursor = database.query("radio_favorites_table", DBHelper.FAV_ALL_COLUMNS,
				null, null, null, null, null);

		size = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return size;
	}

	//fetches the most recent station from radio_recent_table
	public StationModel getMostRecentStation() {

		StationModel model = null;

		// The limit "1" makes the loop below run at most once, so the result is the single latest
		// played station or null when the table is empty.
		cursor = database.query("radio_recent_table", DBHelper.REC_ALL_COLUMNS, null, null, null, null,
				"last_played_date DESC", "1");

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				model = new StationModel();

				model.setStationId(cursor.getString(cursor.getColumnIndex("station_id")));
				model.setStationName(cursor.getString(cursor.getColumnIndex("stream_name")));
				model.setStationGenre(cursor.getString(cursor.getColumnIndex("genre")));
				model.setStationCountryName(cursor.getString(cursor.getColumnIndex("country")));
				model.setStationStreamLink(cursor.getString(cursor.getColumnIndex("media_link")));
				model.setStationRegion(cursor.getString(cursor.getColumnIndex("city")));
				model.setLastPlayedTime(cursor.getLong(cursor.getColumnIndex("last_played_date")));
				model.setTimesPlayed(cursor.getString(cursor.getColumnIndex("times_played")));
				model.setStationImage(cursor.getString(cursor.getColumnIndex("rec_image_url")));
				cursor.moveToNext();
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return model;
	}

	/**
	 * Counts rows by fetching every recent row and taking the cursor's count.
	 */
	public int getRecentListSize() {

		int size;

		cursor = database.query("radio_recent_table", DBHelper.REC_ALL_COLUMNS, null, null, null,
				null, null);

		size = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return size;
	}

	/**
	 * The value is matched against station_id.
	 */
	public StationModel getSingleFavoriteStation(String stationId) {

		// Stays null when no favorite has this station id.
		StationModel model = null;

		cursor = database.query("radio_favorites_table", DBHelper.FAV_ALL_COLUMNS,
				"station_id=?", new String[]{stationId}, null,
				null, null, null);

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();

			model = new StationModel();
			model.setRowId(String.valueOf(cursor.getInt(cursor.getColumnIndex("rowid"))));
			model.setStationId(cursor.getString(cursor.getColumnIndex("station_id")));
			model.setStationName(cursor.getString(cursor.getColumnIndex("stream_name")));
			model.setStationGenre(cursor.getString(cursor.getColumnIndex("genre")));
			model.setStationCountryName(cursor.getString(cursor.getColumnIndex("country")));
			model.setStationStreamLink(cursor.getString(cursor.getColumnIndex("media_link")));
			model.setStationImage(cursor.getString(cursor.getColumnIndex("fav_image_url")));

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return model;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return null;
	}

	/**
	 * The alarm id is written by the caller into station_alarm_id rather than generated here;
	 * success means insert did not return -1 and the row id is above zero.
	 */
	public boolean insertAlarm(AlarmModel alarmModel) {

		ContentValues values = new ContentValues();
		values.put("station_id_alarm", alarmModel.getAlarmStationId());
		values.put("station_name_alarm", alarmModel.getAlarmStationName());
		values.put("station_genre_alarm", alarmModel.getAlarmStationGenre());
		values.put("station_country_alarm", alarmModel.getAlarmStationCountry());
		values.put("station_alarm_id", alarmModel.getAlarmId());
		values.put("station_program_name_alarm", alarmModel.getAlarmProgramName());
		values.put("days_of_week_of_alarm", alarmModel.getDaysOfWeek());
		// Booleans are stored as 1 or 0, which getAlarm and getAlarmsList read back with a
		// comparison to 1.
		values.put("is_alarm_repeating", alarmModel.isRepeat());
		values.put("station_alarm_time", alarmModel.getAlarmTime());
		values.put("is_alarm_active", alarmModel.isActive());

		long rowId = database.insert("alarm_tbl", null, values);

		return rowId > 0;
	}

	//used to check if station is already in favorites before adding it
	public boolean isAlreadyInFavorites(String stationId) {

		boolean isAlready = false;

		cursor = database.query("radio_favorites_table", DBHelper.FAV_ALL_COLUMNS,
				"station_id=?", new String[]{stationId}, null,
				null, null);


		if (cursor.getCount() > 0) {
			isAlready = true;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return isAlready;
	}

	/**
	 * Must run before the other methods, which all use the database field directly;
	 * getWritableDatabase may throw if the database cannot be opened.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Deletes by station id, so every alarm linked to that station is removed, not only one.
	 */
	public boolean removeAlarm(String stationId) {

		long rowsDeleted = database.delete("alarm_tbl", "station_id_alarm=?"
				, new String[]{stationId});
		return rowsDeleted > 0;
	}

	/**
	 * Deletes all recent rows; returns false when the table was already empty.
	 */
	public boolean removeAllRecent() {

		long rowsDeleted = database.delete("radio_recent_table", null, null);
		return rowsDeleted > 0;
	}

	/**
	 * Returns false when no favorite had this station id.
	 */
	public boolean removeFavorite(String stationId) {

		long rowsDeleted = database.delete("radio_favorites_table", "station_id=?"
				, new String[]{stationId});

		return rowsDeleted > 0;
	}

	/**
	 * Removes the recent entry for one station id; false means no row matched.
	 */
	public boolean removeRecentAtId(String stationId) {

		long rowsDeleted = database.delete("radio_recent_table", "station_id=?"
				, new String[]{stationId});

		return rowsDeleted > 0;
	}

	/**
	 * Rows are matched by the old alarm id passed in, while station_alarm_id is rewritten from the
	 * model, so the alarm id itself can change.
	 */
	public boolean updateAlarm(AlarmModel alarmModel, String alarmId) {

		ContentValues values = new ContentValues();
		values.put("station_id_alarm", alarmModel.getAlarmStationId());
		values.put("station_name_alarm", alarmModel.getAlarmStationName());
		values.put("station_genre_alarm", alarmModel.getAlarmStationGenre());
		values.put("station_country_alarm", alarmModel.getAlarmStationCountry());
		values.put("station_alarm_id", alarmModel.getAlarmId());
		values.put("station_program_name_alarm", alarmModel.getAlarmProgramName());
		values.put("days_of_week_of_alarm", alarmModel.getDaysOfWeek());
		values.put("is_alarm_repeating", alarmModel.isRepeat());
		values.put("station_alarm_time", alarmModel.getAlarmTime());
		values.put("is_alarm_active", alarmModel.isActive());

		long rowsUpdated = database.update("alarm_tbl", values, "station_alarm_id=?",
				new String[]{alarmId});
		return rowsUpdated > 0;
	}

	/**
	 * oldStationId is the station id currently stored. The model's own id replaces it, so a
	 * favorite can be moved to a new id.
	 */
	public boolean updateFavorite(StationModel model, String oldStationId) {

		ContentValues values = new ContentValues();
		values.put("station_id", model.getStationId());
		values.put("stream_name", model.getStationName());
		values.put("media_link", model.getStationStreamLink());
		values.put("country", model.getStationCountryName());
		values.put("genre", model.getStationGenre());
		values.put("fav_image_url", model.getStationImage());

		// The where clause uses oldStationId while station_id is set from the model, so the row
		// keeps its rowid but is then found under the new id.
		long rowsUpdated = database.update("radio_favorites_table", values, "station_id=?",
				new String[]{oldStationId});
		return rowsUpdated > 0;
	}

	/**
	 * Deletes only the row whose station_alarm_id equals the model's alarm id, converted to text
	 * for the query argument.
	 */
	public boolean deleteAlarm(AlarmModel alarmModel) {
		long rowsDeleted = database.delete("alarm_tbl", "station_alarm_id=?"
				, new String[]{String.valueOf(alarmModel.getAlarmId())});
		return rowsDeleted > 0;
	}

}
