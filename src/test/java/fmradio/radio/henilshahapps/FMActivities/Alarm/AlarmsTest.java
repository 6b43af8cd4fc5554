/*
 * Robolectric tests that drive the alarm screens as a user would and check the results in two
 * places: the rows stored through DataSource and the alarms the shadow AlarmManager holds. Alarms
 * are seeded directly through AlarmHelper and DataSource. Expected trigger times are computed from
 * the same clock. The list screen is opened from the player and then tapped, long-pressed or
 * switched. On the set and update screens, the wheels are turned through a private NumberPicker
 * method so the change is reported like a user's scroll.
 */
package fmradio.radio.henilshahapps.FMActivities.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.alarmhelper.AlarmHelper;

public class AlarmsTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reaches the list the way the app does, through the player's alarm button, and checks where
     * that leads. Each call launches a new AlarmsActivity, so the list it shows reflects the
     * database at that moment.
     */
    private AlarmsActivity openAlarmsFromPlayer() throws Exception {
        NewPlayerActivity player = launch(new Intent(app, NewPlayerActivity.class));
        player.findViewById(R.id.alarm_button).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(AlarmsActivity.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /**
     * The alarms currently set with the shadow AlarmManager. A cancelled alarm no longer appears
     * here.
     */
    private List<ScheduledAlarm> scheduled() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Opens and closes its own DataSource, so each call reads what is committed at that moment.
     */
    private List<AlarmModel> stored() {
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        List<AlarmModel> alarms = dataSource.getAlarmsList();
        dataSource.close();
        return alarms;
    }

    /** An alarm as AlarmSetActivity saves it: stored and scheduled. */
    private AlarmModel saveAndSchedule(int id, String stationId, String name, boolean repeat, String days, long time) {
        AlarmModel alarm = new AlarmModel();
        alarm.setAlarmId(id);
        alarm.setAlarmStationId(stationId);
        alarm.setAlarmStationName("Station " + stationId);
        alarm.setAlarmStationCountry("India");
        alarm.setAlarmStationGenre("Pop");
        alarm.setAlarmProgramName(name);
        alarm.setRepeat(repeat);
        alarm.setDaysOfWeek(days);
        alarm.setAlarmTime(time);
        alarm.setActive(true);
        // setAlarm must accept the alarm before it is stored, so a refused alarm fails here and is
        // never inserted. days is a comma list of Calendar.DAY_OF_WEEK numbers; "3,5" means
        // Tuesday and Thursday, as the list test checks.
        assertTrue(new AlarmHelper(app).setAlarm(alarm));
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        dataSource.insertAlarm(alarm);
        dataSource.close();
        return alarm;
    }

    /** Today (or tomorrow, once past) at hour:minute, seconds zeroed. */
    private static long at(int hour, int minute, int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // The days are added before the time is set, so daysAhead counts calendar days. With
        // daysAhead 0 the result may already be past: at(7, 5, 0) called at 10:00 gives 07:05
        // earlier today.
        c.add(Calendar.DATE, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The first moment after now on one of the days (Calendar.DAY_OF_WEEK) at hour:minute, in whole minutes. */
    private static long nextOn(int hour, int minute, Integer... days) {
        // Looking up to 7 days ahead also covers the same weekday next week. At Monday 10:00,
        // nextOn(9, 0, MONDAY) skips today's 09:00 and returns the following Monday.
        for (int ahead = 0; ahead <= 7; ahead++) {
            long t = at(hour, minute, ahead);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            if (t > System.currentTimeMillis() && Arrays.asList(days).contains(c.get(Calendar.DAY_OF_WEEK))) {
                // Expressed in whole minutes so callers compare it with triggerAtTime / 60000,
                // where the seconds in the scheduled time do not matter.
                return t / 60000;
            }
        }
        throw new AssertionError();
    }

    /** A finger put down on the view's middle and lifted again after `holdMs`. */
    private static void touch(Activity activity, View view, long holdMs) {
        int[] xy = new int[2];
        // Window coordinates are needed because the events go to the decor view, which routes them
        // down to the view under that point.
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper's clock by the hold time. If that passes the long-press timeout,
        // the view's posted long-press action runs before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the lift posted, such as a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, View view) {
        // 50 ms stays below the long-press timeout, so the lift counts as a click.
        touch(activity, view, 50);
    }

    private static void longPress(Activity activity, View view) {
        // 100 ms past the timeout, so the long press fires before the lift.
        touch(activity, view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** A wheel turned to value, as a user's scroll ends on it (the wheel reports the change). */
    private static void turn(View wheel, int value) throws Exception {
        // setValueInternal is private. Calling it with notify true fires the wheel's
        // OnValueChangeListener, which a plain setValue does not.
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(wheel, value, true);
    }

    private static View dayOf(Activity screen, int calendarDay) {
        // Child calendarDay - 1 is that day only when the bar starts at Sunday, as
        // WeekdaysDataSource lays it out by default.
        return ((ViewGroup) screen.findViewById(R.id.id_alarm_weekday_bar)).getChildAt(calendarDay - 1);
    }

    private static RecyclerView list(AlarmsActivity alarms) {
        return alarms.findViewById(R.id.id_alarm_list_rv);
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The alarms screen shows its empty view, then the saved alarms: time, days (Tuesday and Thursday stand apart) or date, station, name and switch. */
    @Test
    public void listShowsSavedAlarmsOrItsEmptyView() throws Exception {
        // Nothing is stored yet, so the empty view shows and the list layout is gone.
        AlarmsActivity empty = openAlarmsFromPlayer();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.id_empty_data_lyt).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.id_list_data_lyt).getVisibility());

        saveAndSchedule(301, "3", "Wake up", true, "3,5", at(7, 5, 0));
        AlarmModel off = saveAndSchedule(1202, "12", "Tea", false, "", at(18, 30, 2));
        // Only the stored row is switched off, and the schedule stays set. The row's switch must
        // therefore come from the database.
        off.setActive(false);
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        dataSource.updateAlarm(off, "1202");
        dataSource.close();

        AlarmsActivity alarms = openAlarmsFromPlayer();
        assertEquals(View.GONE, alarms.findViewById(R.id.id_empty_data_lyt).getVisibility());
        RecyclerView rows = list(alarms);
        assertEquals(2, rows.getChildCount());
        View repeating = rows.getChildAt(0);
        assertEquals(Arrays.asList("07:05", "Wake up", "Station 3"), texts(repeating).subList(0, 3));
        RecyclerView days = repeating.findViewById(R.id.id_alarm_weekday_bar);
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(7, days.getAdapter().getItemCount());
        List<Boolean> apart = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            TextView day = days.getChildAt(i).findViewById(R.id.id_day_tv);
            TextView sunday = days.getChildAt(0).findViewById(R.id.id_day_tv);
            // A day counts as apart when both its text colour and its background differ from
            // Sunday's. Sunday is never apart from itself, so "3,5" gives true only at index 2
            // (Tuesday) and index 4 (Thursday).
            apart.add(day.getCurrentTextColor() != sunday.getCurrentTextColor()
                    && ((ColorDrawable) day.getBackground()).getColor() != ((ColorDrawable) sunday.getBackground()).getColor());
        }
        assertEquals(Arrays.asList(false, false, true, false, true, false, false), apart);
        assertTrue(((CompoundButton) repeating.findViewById(R.id.id_alarm_activate_swt)).isChecked());
        View once = rows.getChildAt(1);
        // A one-time alarm shows its date, formatted like "EEE, dd MMM", from its trigger time.
        assertEquals(Arrays.asList("18:30", "Tea", "Station 12",
                        android.text.format.DateFormat.format("EEE, dd MMM", at(18, 30, 2)).toString()),
                texts(once).subList(0, 4));
        assertFalse(((CompoundButton) once.findViewById(R.id.id_alarm_activate_swt)).isChecked());
    }

    /** Add: time, Monday and Wednesday, a name, the current station; save stores it, schedules it and lists it. */
    @Test
    public void addStoresAndSchedulesThePickedAlarm() throws Exception {
        AlarmsActivity alarms = openAlarmsFromPlayer();
        alarms.findViewById(R.id.id_add_alarms_fab_btn).performClick();
        Intent request = shadowOf(alarms).getNextStartedActivity();
        AlarmSetActivity screen = launch(request);
        // Two hours after the current hour, wrapping past midnight; at 23:xx this gives 1.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        ViewGroup picker = screen.findViewById(R.id.hour_minute_picker);
        turn(picker.getChildAt(0), hour);
        turn(picker.getChildAt(1), 30);
        // Each click toggles a day, so Monday and Wednesday end up selected and are expected
        // stored as "2,4".
        dayOf(screen, Calendar.MONDAY).performClick();
        dayOf(screen, Calendar.WEDNESDAY).performClick();
        CheckBox repeat = screen.findViewById(R.id.id_alarm_repeat);
        assertTrue(repeat.isChecked());
        screen.findViewById(R.id.id_text_alarm_name_tv).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.input_et)).setText("Morning show");
        nameDialog.findViewById(R.id.save_tv).performClick();

        screen.findViewById(R.id.id_save_alarm_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.alarm_success_set), latestToast());
        // Hands the set screen's result back to the list screen as Android would on return. The
        // list is then polled for up to 2 s rather than checked at once.
        shadowOf(alarms).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        List<AlarmModel> saved = stored();
        assertEquals(1, saved.size());
        AlarmModel alarm = saved.get(0);
        assertEquals("3", alarm.getAlarmStationId());
        assertEquals("Bollywood Radio and Beyond", alarm.getAlarmStationName());
        assertEquals("Morning show", alarm.getAlarmProgramName());
        assertTrue(alarm.isRepeat() && alarm.isActive());
        assertEquals("2,4", alarm.getDaysOfWeek());
        // The new alarm's id is expected to begin with its station id, "3".
        assertTrue(String.valueOf(alarm.getAlarmId()).startsWith("3"));
        assertEquals(1, scheduled().size());
        // Compared in whole minutes against the first Monday or Wednesday at hour:30 after now.
        assertEquals(nextOn(hour, 30, Calendar.MONDAY, Calendar.WEDNESDAY), scheduled().get(0).triggerAtTime / 60000);
        loopUntil(() -> list(alarms).getChildCount() == 1, 2000);
        assertTrue(texts(list(alarms).getChildAt(0)).contains("Morning show"));
    }

    /** Refusals: a time another active alarm has, and a one-time alarm already past; nothing is stored or scheduled. */
    @Test
    public void addRefusesATakenTimeAndAPastTime() throws Exception {
        // 06:15 three days from now, on an active one-time alarm, so the same day and time is
        // already taken.
        long taken = at(6, 15, 3);
        saveAndSchedule(1210, "12", "Taken", false, "", taken);
        AlarmsActivity alarms = openAlarmsFromPlayer();

        alarms.findViewById(R.id.id_add_alarms_fab_btn).performClick();
        AlarmSetActivity screen = launch(shadowOf(alarms).getNextStartedActivity());
        ViewGroup picker = screen.findViewById(R.id.hour_minute_picker);
        turn(picker.getChildAt(0), 6);
        turn(picker.getChildAt(1), 15);
        // The calendar sheet's Done with the day of the taken alarm.
        screen.findViewById(R.id.id_calendar_icon_iv).performClick();
        // Sets the calendar sheet's date straight to the taken day instead of tapping through the
        // calendar.
        screen.mCalendarViewInstance.setTimeInMillis(taken);
        screen.findViewById(R.id.id_alarm_calendar_done_btn).performClick();
        screen.findViewById(R.id.id_save_alarm_btn).performClick();
        assertEquals(app.getString(R.string.alarm_error_on_same_time), latestToast());
        assertFalse(screen.isFinishing());

        // Today's date from the calendar at the time the screen opened, once that minute has gone.
        alarms.findViewById(R.id.id_add_alarms_fab_btn).performClick();
        AlarmSetActivity late = launch(shadowOf(alarms).getNextStartedActivity());
        late.findViewById(R.id.id_calendar_icon_iv).performClick();
        late.findViewById(R.id.id_alarm_calendar_done_btn).performClick();
        // Moves the main looper's clock on one minute, so the minute that was current when the
        // screen opened is now past.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        late.findViewById(R.id.id_save_alarm_btn).performClick();
        assertEquals(app.getString(R.string.alarm_error_on_current_time), latestToast());
        assertFalse(late.isFinishing());

        // Only the seeded alarm remains in both the database and the schedule; neither refused
        // save added anything.
        assertEquals(1, stored().size());
        assertEquals(1, scheduled().size());
    }

    /** A repeating alarm with no day left is refused with the data error and not scheduled. */
    @Test
    public void repeatingAlarmWithoutDaysIsRefused() {
        AlarmModel alarm = new AlarmModel();
        alarm.setAlarmId(305);
        alarm.setAlarmStationId("3");
        alarm.setRepeat(true);
        alarm.setDaysOfWeek("");
        alarm.setAlarmTime(at(7, 0, 1));
        // Repeat with an empty day list is refused with the data-error toast, and nothing is set.
        assertFalse(new AlarmHelper(app).setAlarm(alarm));
        assertEquals(app.getString(R.string.alarm_data_error), latestToast());
        assertTrue(scheduled().isEmpty());
    }

    /** Edit: a tap opens the alarm; saving with only a new name keeps its days, time and repeat, and reschedules it. */
    @Test
    public void editKeepsWhatWasNotChangedAndReschedules() throws Exception {
        long time = at(7, 5, 0);
        saveAndSchedule(301, "3", "Wake up", true, "2,4", time);
        // Kept so the rescheduled trigger can be compared with it to the minute.
        long trigger = scheduled().get(0).triggerAtTime;
        AlarmsActivity alarms = openAlarmsFromPlayer();
        // A short tap on the row's time opens the update screen, not selection mode.
        tap(alarms, list(alarms).getChildAt(0).findViewById(R.id.id_alarm_time_tv));
        Intent request = shadowOf(alarms).getNextStartedActivity();
        assertEquals(AlarmUpdateActivity.class.getName(), request.getComponent().getClassName());
        AlarmUpdateActivity screen = launch(request);
        assertTrue(((CheckBox) screen.findViewById(R.id.id_alarm_repeat)).isChecked());
        assertEquals("Mon", ((TextView) dayOf(screen, Calendar.MONDAY)).getText().toString());

        screen.findViewById(R.id.id_text_alarm_name_tv).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.input_et)).setText("Wake up gently");
        nameDialog.findViewById(R.id.save_tv).performClick();
        screen.findViewById(R.id.id_save_alarm_btn).performClick();
        assertTrue(screen.isFinishing());

        AlarmModel alarm = stored().get(0);
        assertEquals("Wake up gently", alarm.getAlarmProgramName());
        assertEquals("2,4", alarm.getDaysOfWeek());
        assertTrue(alarm.isRepeat() && alarm.isActive());
        // Only the name changed, so the stored time, days, repeat flag and id must all be the same
        // as before.
        assertEquals(time, alarm.getAlarmTime());
        assertEquals(301, alarm.getAlarmId());
        assertEquals(1, scheduled().size());
        assertEquals(trigger / 60000, scheduled().get(0).triggerAtTime / 60000);
    }

    /** Switch: off cancels the alarm's schedule and stores it off; on schedules it again. */
    @Test
    public void switchOffCancelsAndOnSchedulesAgain() throws Exception {
        saveAndSchedule(1205, "12", "Tea", false, "", at(18, 30, 2));
        AlarmsActivity alarms = openAlarmsFromPlayer();
        CompoundButton active = list(alarms).getChildAt(0).findViewById(R.id.id_alarm_activate_swt);

        // The first tap switches the alarm off, and the second switches it back on.
        tap(alarms, active);
        assertFalse(active.isChecked());
        assertTrue(scheduled().isEmpty());
        assertFalse(stored().get(0).isActive());

        tap(alarms, active);
        assertTrue(stored().get(0).isActive());
        assertEquals(1, scheduled().size());
        // Compared exactly, since a one-time alarm is expected to fire at the stored time with
        // seconds and milliseconds at zero.
        assertEquals(at(18, 30, 2), scheduled().get(0).triggerAtTime);
    }

    /** Delete: a long press selects, select-all takes the rest, delete removes the alarms and their schedules. */
    @Test
    public void deleteRemovesSelectedAlarmsAndTheirSchedules() throws Exception {
        saveAndSchedule(301, "3", "Wake up", true, "3,5", at(7, 5, 0));
        saveAndSchedule(1205, "12", "Tea", false, "", at(18, 30, 2));
        assertEquals(2, scheduled().size());
        AlarmsActivity alarms = openAlarmsFromPlayer();

        // A long press starts selection, and the toolbar heading then shows how many alarms are
        // selected.
        longPress(alarms, list(alarms).getChildAt(0).findViewById(R.id.id_alarm_time_tv));
        TextView heading = alarms.findViewById(R.id.id_toolbar_heading_tv);
        assertEquals("1", heading.getText().toString());
        ((CheckBox) alarms.findViewById(R.id.toolbar_select_all_rb)).performClick();
        assertEquals("2", heading.getText().toString());
        alarms.findViewById(R.id.toolbar_delete_button).performClick();

        assertTrue(stored().isEmpty());
        assertTrue(scheduled().isEmpty());
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.id_empty_data_lyt).getVisibility());
    }

    /** Edit: a one-time alarm three days ahead keeps its day when only its hour changes. */
    @Test
    public void editKeepsTheDayOfAOneTimeAlarmDaysAhead() throws Exception {
        saveAndSchedule(1205, "12", "Tea", false, "", at(18, 30, 3));
        AlarmsActivity alarms = openAlarmsFromPlayer();
        tap(alarms, list(alarms).getChildAt(0).findViewById(R.id.id_alarm_time_tv));
        AlarmUpdateActivity screen = launch(shadowOf(alarms).getNextStartedActivity());
        // Only the hour wheel turns, to 19. The minute stays 30 and the date stays three days
        // ahead.
        turn(((ViewGroup) screen.findViewById(R.id.hour_minute_picker)).getChildAt(0), 19);
        screen.findViewById(R.id.id_save_alarm_btn).performClick();
        assertTrue(screen.isFinishing());

        assertEquals(at(19, 30, 3), stored().get(0).getAlarmTime());
        assertEquals(at(19, 30, 3), scheduled().get(0).triggerAtTime);
    }

    /**
     * A stored alarm without an id is replaced on opening the list by a copy with a new id and the same station; the
     * old alarm's schedule is cancelled, and another alarm keeps its row and schedule.
     */
    @Test
    public void alarmWithoutIdIsReplacedByACopyOfItsStation() throws Exception {
        saveAndSchedule(301, "3", "Tea", false, "", at(18, 30, 2));
        // Id 0 marks the stored alarm without an id. Its days "1,7" are Sunday and Saturday.
        saveAndSchedule(0, "12", "Old", true, "1,7", at(9, 0, 0));
        assertEquals(2, scheduled().size());

        openAlarmsFromPlayer();

        List<Long> triggers = new ArrayList<>();
        for (ScheduledAlarm alarm : scheduled()) {
            triggers.add(alarm.triggerAtTime / 60000);
        }
        assertEquals(2, triggers.size());
        assertTrue(triggers.contains(at(18, 30, 2) / 60000));
        // Opening the list cancelled the id-0 alarm and scheduled its copy at the next Sunday or
        // Saturday 09:00, so there are still two triggers.
        assertTrue(triggers.contains(nextOn(9, 0, Calendar.SUNDAY, Calendar.SATURDAY)));
        List<AlarmModel> saved = stored();
        assertEquals(2, saved.size());
        assertEquals(301, saved.get(0).getAlarmId());
        AlarmModel copy = saved.get(1);
        // The copy gets a nonzero id that begins with its station id, "12", and keeps the old
        // alarm's station fields and days.
        assertTrue(copy.getAlarmId() != 0 && String.valueOf(copy.getAlarmId()).startsWith("12"));
        assertEquals("12", copy.getAlarmStationId());
        assertEquals("India", copy.getAlarmStationCountry());
        assertEquals("1,7", copy.getDaysOfWeek());
    }
}
