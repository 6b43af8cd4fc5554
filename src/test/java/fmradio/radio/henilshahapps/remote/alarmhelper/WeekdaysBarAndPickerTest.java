/*
 * Drives the alarm screen as a user would: tapDay clicks weekday labels in the bar, type enters
 * hour and minute into the picker's wheels, and the save button is pressed. The test then reads
 * the stored alarm back through DataSource and checks its repeat flag, day list and time. launch
 * and loopFor are inherited from AppTestSupport.
 */
package fmradio.radio.henilshahapps.remote.alarmhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Alarm.AlarmSetActivity;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.R;

public class WeekdaysBarAndPickerTest extends AppTestSupport {

    /**
     * Clicks the first bar child whose text equals label. Each child is cast to TextView, so a
     * child of another type fails with ClassCastException.
     */
    private static void tapDay(ViewGroup bar, String label) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(label)) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no child's text matches label, for example a renamed or translated
        // day.
        throw new AssertionError("no day " + label + " in " + texts(bar));
    }

    /** Types value into a wheel's own field and moves on, as a user sets a wheel by typing. */
    private static void type(NumberPicker wheel, String value) {
        // If there are several EditText children, the last one is used. If there are none, field
        // stays null and requestFocus throws NullPointerException.
        EditText field = null;
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (wheel.getChildAt(i) instanceof EditText) {
                field = (EditText) wheel.getChildAt(i);
            }
        }
        // NumberPicker takes typed text as its value when its field loses focus, so the field must
        // hold focus before the text is set and then give it up.
        assertTrue(field.requestFocus());
        field.setText(value);
        field.clearFocus();
        // Lets the UI work queued by the focus change run before the next wheel is typed.
        loopFor(50);
    }

    /** The days tapped in the alarm screen's weekday bar and the time set on its picker are what the saved alarm holds. */
    @Test
    public void tappedDaysAndPickedTimeReachTheSavedAlarm() throws Exception {
        AlarmSetActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), AlarmSetActivity.class));
        ViewGroup bar = screen.findViewById(R.id.id_alarm_weekday_bar);
        // Seven labels, Sunday first. The stored day numbers follow Calendar.DAY_OF_WEEK, where
        // Sunday is 1, so Mon and Wed give "2,4" below.
        assertEquals(7, bar.getChildCount());
        assertEquals("Sun", ((TextView) bar.getChildAt(0)).getText().toString());
        tapDay(bar, "Mon");
        tapDay(bar, "Wed");
        // Tapping days turns repeat on by itself; the checkbox is never touched.
        assertTrue(((CheckBox) screen.findViewById(R.id.id_alarm_repeat)).isChecked());
        assertEquals("Mon, Wed", ((TextView) screen.findViewById(R.id.id_selected_date_tv)).getText().toString());

        ViewGroup picker = screen.findViewById(R.id.hour_minute_picker);
        // Child 0 is the hour wheel and child 1 the minute wheel, so "07" and "45" must come back
        // as 7:45 local time.
        type((NumberPicker) picker.getChildAt(0), "07");
        type((NumberPicker) picker.getChildAt(1), "45");

        screen.findViewById(R.id.id_save_alarm_btn).performClick();
        // Saving finishes the screen with RESULT_OK. The alarm is checked in the database, not in
        // the result intent.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        DataSource dataSource = new DataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        List<AlarmModel> alarms = dataSource.getAlarmsList();
        dataSource.close();
        // Exactly one stored alarm shows that a single save inserted a single row.
        assertEquals(1, alarms.size());
        AlarmModel alarm = alarms.get(0);
        assertTrue(alarm.isRepeat());
        assertEquals("2,4", alarm.getDaysOfWeek());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getAlarmTime());
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, time.get(Calendar.MINUTE));
    }
}
