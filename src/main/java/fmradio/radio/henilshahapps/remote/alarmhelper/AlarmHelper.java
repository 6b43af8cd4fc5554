/*
 * Schedules and cancels system alarms for stored radio alarms and keeps the database rows in step.
 * Each alarm's next ring time is worked out from its saved time and listed weekdays. That time is
 * registered with AlarmManager through a pending intent whose request code is the alarm id, so
 * scheduling again replaces it and cancelling finds it. Above Android P the alarm goes to
 * AlarmNotificationReceiver, which posts a notification; on older versions it opens HomeActivity
 * directly. resetAlarmAfterBoot schedules the active alarms again, and resetNextAlarm moves a
 * repeating alarm to its next day or cancels a one-shot one and saves it as inactive.
 */
package fmradio.radio.henilshahapps.remote.alarmhelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmHelper {
	private final AlarmManager alarmManager;
	private final Context context;
	/**
	 * Holds the list last loaded by resetAlarmAfterBoot and stays empty until then.
	 */
	private List<AlarmModel> alarms = new ArrayList<>();
	private DataSource dataSource;

	/**
	 * Extra keys for the station id and alarm id; NotificationHelper reads the same keys back, so
	 * both ends must use these constants.
	 */
	public final static String KEY_ALARM = "alarm_key_default_rfm";
	public final static String KEY_ALARM_ID = "alarm_key_default_rfm_id";

	public AlarmHelper(Context startContext) {
		context = startContext;
		dataSource = new DataSource(context);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Returns the next ring time in epoch millis, or 0 when the model's data can't be read, which
	 * setAlarm treats as an error. For repeating alarms the weekday string lists Calendar day
	 * numbers (Sunday 1 to Saturday 7) separated by commas. The first listed day later than today
	 * is taken, or today if its time is still ahead, which is the nearest day only when the list
	 * is in ascending order.
	 */
	private long calculateNextAlarmTime(AlarmModel model) {
		long nextAlarm;
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		int currentDow = now.get(Calendar.DAY_OF_WEEK);
		now.set(Calendar.SECOND, 0);
		Calendar alarmTime = Calendar.getInstance();
		try {
                alarmTime.setTime(new Date(model.getAlarmTime()));

			// The split runs for every alarm, so a null weekday string sends even a one-shot alarm
			// into the catch, and the method returns 0.
			String[] days = model.getDaysOfWeek().split(",");
			boolean found = false;
			if(model.isRepeat()) {
                if (days != null) {
                    for (int i = 0; i < days.length; i++) {
                        // Example: today is Tuesday (3) and days are "2,4,6"; 2 matches neither
                        // branch and is skipped, 4 is later, so one day is added and Wednesday at
                        // the alarm's hour and minute is returned.
                        if (currentDow < Integer.parseInt(days[i])) {
                            now.add(Calendar.DAY_OF_WEEK,
                                    Integer.parseInt(days[i]) - currentDow);
                            now.set(Calendar.HOUR_OF_DAY,
                                    alarmTime.get(Calendar.HOUR_OF_DAY));
                            now.set(Calendar.MINUTE,
                                    alarmTime.get(Calendar.MINUTE));
                            found = true;
                            break;
                        } else if (currentDow == Integer.parseInt(days[i])) {
                            if (now.get(Calendar.HOUR_OF_DAY) < alarmTime
                                    .get(Calendar.HOUR_OF_DAY)) {
                                found = true;
                                now.set(Calendar.HOUR_OF_DAY,
                                        alarmTime.get(Calendar.HOUR_OF_DAY));
                                now.set(Calendar.MINUTE,
                                        alarmTime.get(Calendar.MINUTE));
                                break;
                            } else if (now.get(Calendar.HOUR_OF_DAY) == alarmTime
                                    .get(Calendar.HOUR_OF_DAY)) {

                                if (now.get(Calendar.MINUTE) < alarmTime
                                        .get(Calendar.MINUTE)) {
                                    found = true;
                                    now.set(Calendar.HOUR_OF_DAY,
                                            alarmTime.get(Calendar.HOUR_OF_DAY));
                                    now.set(Calendar.MINUTE,
                                            alarmTime.get(Calendar.MINUTE));
                                    break;
                                }
                            } else if (i == days.length - 1) {
                                // The last listed day is today and its time has passed, so roll
                                // into next week's first listed day, as below.
                                now.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - currentDow + Integer.parseInt(days[0]));
                                now.set(Calendar.HOUR_OF_DAY,
                                        alarmTime.get(Calendar.HOUR_OF_DAY));
                                now.set(Calendar.MINUTE,
                                        alarmTime.get(Calendar.MINUTE));
                                found = true;
                                break;
                            }
                        }
                    }
                }

                // No listed day is left this week, so the time moves to next week's first listed
                // day. Example: today is Friday (6) and days are "2,4"; Calendar.SATURDAY is 7, so
                // 7 - 6 + 2 = 3 days are added, giving Monday.
                if (!found) {
                    now.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - currentDow
                            + Integer.parseInt(days[0]));
                    now.set(Calendar.HOUR_OF_DAY,
                            alarmTime.get(Calendar.HOUR_OF_DAY));
                    now.set(Calendar.MINUTE,
                            alarmTime.get(Calendar.MINUTE));
                }

                nextAlarm = now.getTimeInMillis();
            }else{
			    now.setTimeInMillis(model.getAlarmTime());
			    nextAlarm = now.getTimeInMillis();
            }
		} catch (Exception e) {
			// Any failure, such as a non-numeric day, gives 0 instead of an exception.
			return 0;
		}
		return nextAlarm;
	}

	/**
	 * Cancels the alarm through stopAlarm, which matches the pending intent setAlarm registered,
	 * then deletes the row; failures are ignored.
	 */
	public void removeAlarm(AlarmModel model) {
		if (model != null) {
			try {
				stopAlarm(model);

				dataSource.open();
				dataSource.deleteAlarm(model);
				dataSource.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true only when the row was deleted; any exception is swallowed and reported as
	 * false.
	 */
	public boolean removePreviousAlarm(AlarmModel model){
		if (model == null){
			return false;
		}else {
			try {
				// stopAlarm matches the pending intent that setAlarm registered.
				stopAlarm(model);
				dataSource.open();
				if (dataSource.deleteAlarm(model)) {
					return true;
				}
				dataSource.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Reloads every stored alarm and schedules only the active ones, since alarms registered with
	 * AlarmManager do not survive a reboot.
	 */
	public void resetAlarmAfterBoot(){
		if(dataSource == null){
			dataSource = new DataSource(context);
		}
		dataSource.open();
		alarms = dataSource.getAlarmsList();
		dataSource.close();
		if(alarms!=null && alarms.size()>0){
			for(int i=0; i<alarms.size(); i++){
				AlarmModel model = alarms.get(i);
				if(model.isActive()){
				    setAlarm(model);
                }
			}
		}
	}

	/**
	 * A repeating alarm is scheduled for its next listed day. A one-shot alarm is cancelled and
	 * saved with active set to false, keyed by its id as a string.
	 */
	public void resetNextAlarm(AlarmModel model) {
        if (model == null) return;
		if (model.isRepeat()) {
			setAlarm(model);
		} else {
			// stopAlarm returns false only for a null model, which is ruled out above, so the
			// update always runs here.
			if (stopAlarm(model)) {
				model.setActive(false);
				dataSource.open();
				dataSource.updateAlarm(model, String.valueOf(model.getAlarmId()));
				dataSource.close();
			}
		}
	}

	/**
	 * Shows a toast and returns false when the model is null or its next time can't be computed;
	 * otherwise registers the alarm and returns true.
	 */
	public boolean setAlarm(AlarmModel model) {
		if(model == null){
			Toast.makeText(context, context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
			return false;
		}

		long nextAlarm = calculateNextAlarmTime(model);

		if (nextAlarm == 0) {
			Toast.makeText(context, context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
			return false;
		}

		// Above Android P the alarm fires a broadcast that posts a notification instead of
		// launching the activity directly; the broadcast carries this alarm's station and alarm
		// ids, which the notification hands on to HomeActivity.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
			Intent notificationIntent = new Intent(context, AlarmNotificationReceiver.class);
			notificationIntent.putExtra(KEY_ALARM, model.getAlarmStationId());
			notificationIntent.putExtra(KEY_ALARM_ID, model.getAlarmId());
			// The alarm id as request code makes the pending intent unique per alarm, and
			// FLAG_UPDATE_CURRENT replaces its extras, so scheduling an alarm again replaces its
			// earlier registration.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, model.getAlarmId(),notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,nextAlarm,alarmIntent);
		}else {
			Intent intent = new Intent(context, HomeActivity.class);
			intent.putExtra(KEY_ALARM, model.getAlarmStationId());
			intent.putExtra(KEY_ALARM_ID, model.getAlarmId());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, model.getAlarmId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// setAlarmClock fires at the exact time and lets the system show the next alarm.
				// The same pending intent is also the one opened from that display.
				alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextAlarm, pendingIntent), pendingIntent);
				return true;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarm, pendingIntent);
				return true;
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarm, pendingIntent);
				return true;
			}
		}
		return true;
	}

	/**
	 * Returns true for any non-null model, whether or not a matching alarm was registered.
	 */
	public boolean stopAlarm(AlarmModel model) {
		if(model == null){
			Toast.makeText(context, context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
			return false;
		}
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("id", model.getAlarmStationId());
		intent.putExtra(KEY_ALARM_ID, model.getAlarmId());
		// Matching the pending intent setAlarm made by kind, class and request code; extras are not
		// compared, so the extra "id" key does not stop the cancel.
		PendingIntent pendingIntent = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? PendingIntent.getBroadcast(context, model.getAlarmId(), new Intent(context, AlarmNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getActivity(context, model.getAlarmId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		return true;
	}
}
