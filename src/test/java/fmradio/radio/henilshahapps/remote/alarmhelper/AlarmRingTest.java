package fmradio.radio.henilshahapps.remote.alarmhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.service.MediaHost;

@Config(shadows = MediaHost.PacedAudioTrack.class)
public class AlarmRingTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The device's media session service and MP3 decoder, which playback needs and Robolectric leaves out. */
    @Before
    public void mediaHost() throws Exception {
        MediaHost.install(musicService.get());
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<ScheduledAlarm> scheduled() {
        return alarmManager().getScheduledAlarms();
    }

    private AlarmModel storedAlarm(int id) {
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        AlarmModel alarm = dataSource.getAlarm(String.valueOf(id));
        dataSource.close();
        return alarm;
    }

    /** Alarm of stub station 12 at this minute, stored as AlarmSetActivity stores it. */
    private AlarmModel alarmOfStation12(int id, boolean repeat, boolean schedule) {
        return alarmOf("12", id, repeat, schedule);
    }

    /** Alarm of a stub station at this minute, stored as AlarmSetActivity stores it. */
    private AlarmModel alarmOf(String stationId, int id, boolean repeat, boolean schedule) {
        long time = System.currentTimeMillis() / 60000 * 60000;
        AlarmModel alarm = new AlarmModel();
        alarm.setAlarmId(id);
        alarm.setAlarmStationId(stationId);
        alarm.setAlarmStationName("Station " + stationId);
        alarm.setAlarmProgramName("Wake up");
        alarm.setRepeat(repeat);
        alarm.setDaysOfWeek(repeat ? "1,2,3,4,5,6,7" : "");
        alarm.setAlarmTime(time);
        alarm.setActive(true);
        if (schedule) {
            assertTrue(new AlarmHelper(app).setAlarm(alarm));
        }
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        dataSource.insertAlarm(alarm);
        dataSource.close();
        return alarm;
    }

    private static long nextDay(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.add(Calendar.DATE, 1);
        return day.getTimeInMillis();
    }

    /** Moves the clock to the next scheduled alarm's time; it goes off as AlarmManager sends it, and is no longer scheduled. */
    private void ring() throws Exception {
        ScheduledAlarm due = alarmManager().peekNextScheduledAlarm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, due.triggerAtTime - System.currentTimeMillis())));
        alarmManager().fireAlarm(due);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scheduled().contains(due));
    }

    /** The posted alarm notification's tap opens home with the alarm's station, which then plays. */
    private HomeActivity tapNotificationAndPlay() throws Exception {
        return tapNotificationAndPlay("12", null);
    }

    /** The same, where the tap reaches an open home screen (singleTask) through onNewIntent when one is given. */
    private HomeActivity tapNotificationAndPlay(String stationId, HomeActivity openHome) throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(11111);
        assertEquals(app.getString(R.string.alarm_notification_title), shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        notifications.cancel(11111);
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(stationId, open.getStringExtra(AlarmHelper.KEY_ALARM));
        HomeActivity home = openHome;
        if (home == null) {
            home = launch(open);
        } else {
            home.onNewIntent(open);
        }
        loopUntil(() -> stationId.equals(AppApplication.getInstance().getCurrentModel().getStationId()), 10000);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(NewPlayerActivity.class.getName(), player.getComponent().getClassName());
        launch(player);
        MediaControllerCompat session = musicService.get().mPlaybackManager.mSession.getController();
        loopUntil(() -> session.getPlaybackState() != null
                && session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 15000);
        return home;
    }

    /** A one-time alarm rings, its notification plays its station, and it is switched off and unscheduled. */
    @Test
    public void oneTimeAlarmRingsPlaysItsStationAndIsSwitchedOff() throws Exception {
        AlarmModel alarm = alarmOfStation12(1207, false, true);
        assertEquals(alarm.getAlarmTime(), alarmManager().peekNextScheduledAlarm().triggerAtTime);
        ring();
        tapNotificationAndPlay();
        assertFalse(storedAlarm(1207).isActive());
        assertTrue(scheduled().isEmpty());
    }

    /** A repeating alarm rings, plays its station and is scheduled again for its next day. */
    @Test
    public void repeatingAlarmRingsPlaysItsStationAndIsScheduledForTheNextDay() throws Exception {
        AlarmModel alarm = alarmOfStation12(1208, true, true);
        ring();
        tapNotificationAndPlay();
        assertTrue(storedAlarm(1208).isActive());
        assertEquals(1, scheduled().size());
        assertEquals(nextDay(alarm.getAlarmTime()) / 60000, scheduled().get(0).triggerAtTime / 60000);
    }

    /**
     * Two alarms this minute: the one-time alarm, due first, rings and plays its own station and is switched off, not
     * the alarm set after it; the daily one then rings while home stays open, plays its station and is set for tomorrow.
     */
    @Test
    public void eachAlarmThatRingsPlaysItsOwnStationAndIsResetEvenWhileHomeStaysOpen() throws Exception {
        alarmOf("9", 1212, false, true);
        AlarmModel daily = alarmOf("12", 1213, true, true);
        ring();
        HomeActivity home = tapNotificationAndPlay("9", null);
        assertFalse(storedAlarm(1212).isActive());
        assertEquals(1, scheduled().size());

        ring();
        tapNotificationAndPlay("12", home);
        assertTrue(storedAlarm(1213).isActive());
        assertEquals(1, scheduled().size());
        assertEquals(nextDay(daily.getAlarmTime()) / 60000, scheduled().get(0).triggerAtTime / 60000);
    }

    /** After a reboot the boot broadcast schedules every active stored alarm again (this one daily, so tomorrow), and no inactive one. */
    @Test
    public void bootSchedulesActiveAlarmsAgain() {
        AlarmModel active = alarmOfStation12(1209, true, false);
        AlarmModel inactive = alarmOfStation12(1210, false, false);
        inactive.setActive(false);
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        dataSource.updateAlarm(inactive, "1210");
        dataSource.close();
        assertTrue(scheduled().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, scheduled().size());
        assertEquals(nextDay(active.getAlarmTime()) / 60000, scheduled().get(0).triggerAtTime / 60000);
    }

    /** A repeating alarm already past on its last listed day, today, goes to its first listed day of next week. */
    @Test
    public void repeatingAlarmPastOnItsLastListedDayGoesToItsFirstDayNextWeek() {
        Calendar midnight = Calendar.getInstance();
        int today = midnight.get(Calendar.DAY_OF_WEEK);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        AlarmModel alarm = new AlarmModel();
        alarm.setAlarmId(1211);
        alarm.setAlarmStationId("12");
        alarm.setRepeat(true);
        alarm.setDaysOfWeek(today == Calendar.SUNDAY ? "1" : "1," + today);
        alarm.setAlarmTime(midnight.getTimeInMillis());

        assertTrue(new AlarmHelper(app).setAlarm(alarm));

        midnight.add(Calendar.DATE, 8 - today);
        assertEquals(midnight.getTimeInMillis() / 60000, scheduled().get(0).triggerAtTime / 60000);
    }
}
