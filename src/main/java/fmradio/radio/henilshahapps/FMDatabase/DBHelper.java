/*
 * Opens the app's SQLite database and sets up its schema. It holds table and column name
 * constants, column arrays for queries, and the statements that create the favorites, recent,
 * counter and alarm tables. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when
 * a stored version-1 database is opened with version 2. Only those four tables are created here,
 * even though more table names are declared.
 */
package fmradio.radio.henilshahapps.FMDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The database file is named "in.live.radio.fm" and uses the default cursor factory (null).
     * Its schema version is 2. The helper compares this number with the version stored in the file
     * when the database is first opened. It then runs onCreate or onUpgrade before handing out the
     * database.
     */
    public DBHelper(Context context) {
        super(context, "in.live.radio.fm", null, 2);
    }

    // table names
    public static final String TABLE_FAVORITES = "radio_favorites_table";
    public static final String TABLE_RECENT = "radio_recent_table";
    public static final String TABLE_APP_COUNTER = "radio_app_counter";
    public static final String TABLE_ALARM = "alarm_tbl";

    // Table columns
    public static final String FAV_ROW_ID = "rowid";
    public static final String FAV_ID = "station_id";
    public static final String FAV_NAME = "stream_name";
    public static final String FAV_LINK = "media_link";
    public static final String FAV_GENRE = "genre";
    public static final String FAV_COUNTRY = "country";
    public static final String FAV_IMAGE = "fav_image_url";
    /**
     * These columns reuse the same names as the favorites columns. Queries tell them apart only by
     * the table they run against.
     */
    public static final String REC_ID = "station_id";
    public static final String REC_NAME = "stream_name";
    public static final String REC_LINK = "media_link";
    public static final String REC_GENRE = "genre";
    public static final String REC_COUNTRY = "country";
    public static final String REC_IMAGE = "rec_image_url";
    public static final String REC_STREAM_TYPE = "stream_type";
    public static final String REC_CITY = "city";
    public static final String REC_TIMES_PLAYED = "times_played";
    public static final String REC_LAST_PLAYED_DATE = "last_played_date";
    public static final String AC_TIMES = "times";
    public static final String ALARM_ID = "station_alarm_id";
    public static final String ALARM_STATION_NAME = "station_name_alarm";
    public static final String ALARM_STATION_PROGRAM_NAME = "station_program_name_alarm";
    public static final String ALARM_STATION_ID = "station_id_alarm";
    public static final String ALARM_STATION_GENRE = "station_genre_alarm";
    public static final String ALARM_STATION_COUNTRY = "station_country_alarm";
    public static final String ALARM_TIME = "station_alarm_time";
    public static final String ALARM_IS_REPEAT = "is_alarm_repeating";
    public static final String ALARM_DAYS_OF_WEEK = "days_of_week_of_alarm";
    public static final String ALARM_STATUS = "is_alarm_active";
    public static final String TABLE_RECENT_SEARCHES = "recent_searches_tbl";
    public static final String RECENT_SEARCHED_ITEM_NAME = "recent_searched_item_name";
    public static final String RECENT_SEARCHED_ITEM_TYPE = "recent_searched_item_type";
    public static final String RECENT_SEARCHED_ITEM_TIME = "recent_searched_item_time";

    public static final String TABLE_REPORTED_STATIONS = "reported_stations_tbl";
    /**
     * This uses the same "station_id" name as the favorites and recent tables, so joins across
     * them need table-qualified names.
     */
    public static final String REPORTED_STATION_ID = "station_id";
    public static final String REPORTED_STATION_NAME = "station_name";
    public static final String REPORTED_STATION_IMAGE = "station_img";
    public static final String REPORTED_STATION_COUNTRY = "station_country";
    public static final String REPORTED_STATION_GENRE = "station_genre";
    public static final String REPORTED_STATION_CITY = "station_city";
    public static final String REPORTED_STATION_STATE = "station_state";
    public static final String REPORTED_STATION_LANGUAGE = "station_language";
    public static final String REPORTED_STATION_FAILURE_TIME = "station_failure_time";

    public static final String TABLE_NOTIFY_USER_CONVERSATION = "notify_user_con_tbl";
    public static final String NOTIFY_USER_CONVERSATION_ID = "notify_con_id";
    public static final String NOTIFY_USER_CONVERSATION_READ_STATUS = "notify_con_status";

    public static final String TABLE_SEARCH_API_BACKUP = "search_api_backup_tbl";
    public static final String SEARCH_API_TYPE = "search_api_type";
    public static final String SEARCH_API_DATE = "search_api_date";
    public static final String SEARCH_API_DATA = "search_api_data";

    /**
     * The order of each array decides the column indices of a cursor queried with it. Here rowid
     * comes back at index 0 and station_id at index 1.
     */
    public static final String[] FAV_ALL_COLUMNS = {FAV_ROW_ID, FAV_ID, FAV_NAME, FAV_LINK, FAV_GENRE, FAV_COUNTRY, FAV_IMAGE};
    public static final String[] NOTIFY_USER_CONVERSATION_ALL_COLUMNS = {NOTIFY_USER_CONVERSATION_ID, NOTIFY_USER_CONVERSATION_READ_STATUS};
    /**
     * This order differs from the column order in the alarm create statement. For example,
     * station_id_alarm is index 0 here, while station_alarm_id is index 4. Cursor index lookups
     * must follow this array, not the table layout.
     */
    public static final String[] ALARM_ALL_COLUMNS = {ALARM_STATION_ID, ALARM_STATION_NAME, ALARM_STATION_GENRE, ALARM_STATION_COUNTRY, ALARM_ID, ALARM_STATION_PROGRAM_NAME, ALARM_TIME, ALARM_IS_REPEAT, ALARM_DAYS_OF_WEEK, ALARM_STATUS};
    public static final String[] RECENT_SEARCHED_ALL_COLUMNS = {RECENT_SEARCHED_ITEM_NAME, RECENT_SEARCHED_ITEM_TYPE, RECENT_SEARCHED_ITEM_TIME};
    public static final String[] REC_ALL_COLUMNS = {REC_ID, REC_NAME, REC_LINK, REC_GENRE, REC_STREAM_TYPE, REC_CITY, REC_TIMES_PLAYED, REC_LAST_PLAYED_DATE, REC_COUNTRY, REC_IMAGE};
    public static final String[] REPORTED_STATION_ALL_COLUMNS = {REPORTED_STATION_ID, REPORTED_STATION_NAME, REPORTED_STATION_IMAGE, REPORTED_STATION_COUNTRY, REPORTED_STATION_GENRE, REPORTED_STATION_CITY, REPORTED_STATION_STATE, REPORTED_STATION_LANGUAGE, REPORTED_STATION_FAILURE_TIME};
    public static final String[] SEARCH_API_BACKUP_ALL_COLUMNS = {SEARCH_API_TYPE, SEARCH_API_DATE, SEARCH_API_DATA};

    // queries to create tables
    public static final String CREATE_FAVORITES = "create table if not exists radio_favorites_table(station_id TEXT, stream_name TEXT, media_link TEXT, genre TEXT, country TEXT, fav_image_url TEXT);";
    /**
     * Runs only when the database file has no schema yet. Each statement uses "if not exists", so
     * running them again leaves existing tables alone.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in order, so an exception skips the ones after it. Because the exception
        // is caught, opening still finishes and the stored version becomes 2.
        try {
            // Has a single integer column named by AC_TIMES and no key.
            db.execSQL("CREATE TABLE IF NOT EXISTS radio_app_counter( times INTEGER);");
            db.execSQL(CREATE_FAVORITES);
            db.execSQL("create table if not exists radio_recent_table(station_id TEXT, stream_name TEXT, media_link TEXT, genre TEXT, stream_type TEXT, city TEXT, times_played TEXT, last_played_date INTEGER, country TEXT, rec_image_url TEXT);");
            // This must stay identical to the statement in onUpgrade, so new installs and upgraded
            // databases end up with the same alarm schema.
            db.execSQL("create table if not exists alarm_tbl(station_id_alarm TEXT, station_name_alarm TEXT, station_genre_alarm TEXT, station_country_alarm TEXT, station_alarm_id INTEGER, station_program_name_alarm TEXT, station_alarm_time INTEGER, is_alarm_repeating INTEGER, days_of_week_of_alarm TEXT, is_alarm_active INTEGER);");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the exact step from 1 to 2 is handled, and any other version pair changes nothing.
        // For example, a version-1 database opened with this helper gets oldVersion 1 and
        // newVersion 2, so alarm_tbl is added while the existing tables and rows stay.
        if (oldVersion == 1 && newVersion == 2) {
            // Creating table name alarm_tbl
            try {
                // "if not exists" stops this from failing when the alarm table is already present.
                // An exception here is swallowed, and the version is still raised to 2.
                db.execSQL("create table if not exists alarm_tbl(station_id_alarm TEXT, station_name_alarm TEXT, station_genre_alarm TEXT, station_country_alarm TEXT, station_alarm_id INTEGER, station_program_name_alarm TEXT, station_alarm_time INTEGER, is_alarm_repeating INTEGER, days_of_week_of_alarm TEXT, is_alarm_active INTEGER);");
            } catch (Exception e) {

            }
        }

    }
}
