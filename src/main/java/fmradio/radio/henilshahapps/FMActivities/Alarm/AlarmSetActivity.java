/*
 * Lets the user schedule an alarm that plays the station taken from AppApplication's current
 * model, either once on a chosen day or repeating on chosen weekdays. onCreate binds the views and
 * then runs the setup methods in a set order, because later ones read fields that earlier ones
 * fill. Listeners on the time picker, calendar sheet, weekday bar and repeat checkbox all update
 * shared state (mCurrentDate, mSelectedHours and mSelectedMinutes, selectedDays,
 * mIsCalendarDateSelected, mIsSingleDaySelected), and setDate or updateStatus renders it into
 * selectedDateTv. Saving runs buildAlarmModel, then isDuplicateAlarm, then isTimeInPast, then
 * AlarmHelper.setAlarm, and only after that stores the model through DataSource and finishes with
 * RESULT_OK.
 */
package fmradio.radio.henilshahapps.FMActivities.Alarm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.MediaBaseActivity;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.alarmhelper.AlarmHelper;
import fmradio.radio.henilshahapps.remote.alarmhelper.HourMinutePicker;
import fmradio.radio.henilshahapps.remote.alarmhelper.WeekdaysDataItem;
import fmradio.radio.henilshahapps.remote.alarmhelper.WeekdaysDataSource;
import fmradio.radio.henilshahapps.remote.helper.ImageHelper;
import fmradio.radio.henilshahapps.remote.helper.PreferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for every button registered in onCreate, and as the weekday-bar
 * callback that start(this) registers in setupWeekdays.
 */
public class AlarmSetActivity extends MediaBaseActivity implements View.OnClickListener, WeekdaysDataSource.Callback {


    // color generator
    private final ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    /**
     * Unpadded "H:m" text of the picked time. It stays null until setupTimePicker runs, and that
     * null is how setupTimePicker knows to fill in defaults.
     */
    public String mSelectedTime;
    /**
     * Picked hour, read by getAlarmCalendar for repeating alarms and by the calendar Done button.
     */
    public int mSelectedHours;
    public int mSelectedMinutes;
    /**
     * Kept in a field so the dialog's own Save and Cancel listeners can cancel it when clicked.
     */
    public AlertDialog mUpdateDataDialog;
    public TextView mAlarmName_tv;
    /**
     * Set true by the calendar Done button. While it is true, time changes keep the chosen day
     * instead of recomputing today or tomorrow. onWeekdaysSelected clears it.
     */
    public boolean mIsCalendarDateSelected;
    /**
     * Captured once in onCreate and never refreshed, so every "now" comparison in the time picker
     * uses the moment the screen opened.
     */
    public Calendar mCalendar;
    /**
     * Target date and time of a one-time alarm. buildAlarmModel uses its millis whenever repeat is
     * unchecked.
     */
    public Date mCurrentDate;
    /**
     * Tells the repeat checkbox listener that the user picked weekdays by hand, so checking repeat
     * must not select all days.
     */
    public boolean mIsSingleDaySelected = false;
    Toolbar toolbar;
    /**
     * Calendar day ids of the selected weekday items. It is rebuilt from weekdaysDS on each change
     * rather than edited item by item.
     */
    public List<Integer> selectedDays;
    public WeekdaysDataSource weekdaysDS;
    /**
     * Holds the day picked in the calendar view at midnight, because the listener parses only day,
     * month and year.
     */
    public Calendar mCalendarViewInstance;
    private TextView selectedDateTv;
    private HourMinutePicker timePicker;
    private CheckBox repeatCheckBox;
    private BottomSheetBehavior sheetBehavior;
    private CalendarView calendarView;
    private AlarmHelper alarmHelper;
    private StationModel currentStation;
    private DataSource dataSource;
    private SimpleDateFormat dateFormat;
    private TextView nameTv;
    private TextView genreTv;
    private TextView countryTv;
    private ImageView stationImage;
    /**
     * Last date text produced by setDate.
     */
    private String formattedDate;


    /**
     * If buildAlarmModel returns null because any step threw, the method returns without a
     * message. If setAlarm returns false, nothing is stored and the screen stays open.
     */
    private void saveAlarm() {
        AlarmModel model = buildAlarmModel();
        if (model == null) {
            return;
        }
        // check for same time existing
        if (isDuplicateAlarm(model)) {
            // Only an active stored alarm with the same day label and H:m time counts as a clash.
            Toast.makeText(this, getString(R.string.alarm_error_on_same_time), Toast.LENGTH_SHORT).show();
        }
        // check for already gone current time - for one time alarm
        else if (isTimeInPast(model)) {
            Toast.makeText(this, getString(R.string.alarm_error_on_current_time), Toast.LENGTH_SHORT).show();
        } else {
            // request alarm
            if (alarmHelper.setAlarm(model)) {
                // save into database for list
                dataSource = new DataSource(getApplicationContext());
                // This DataSource is opened and closed around the single insert, and it replaces
                // any instance isDuplicateAlarm created.
                dataSource.open();
                dataSource.insertAlarm(model);
                dataSource.close();
                // One-time alarms get a message chosen by date: today or tomorrow shows the
                // remaining time, and any later day shows its formatted date.
                if (!model.isRepeat()) {
                    Date date = new Date(model.getAlarmTime());
                    if (isToday(date))
                        Toast.makeText(getApplicationContext(), getString(R.string.alarm_today_txt, getTimeRemainingText(model.getAlarmTime())), Toast.LENGTH_SHORT).show();
                    else if (isTomorrow(date))
                        Toast.makeText(getApplicationContext(), getString(R.string.alarm_tomorrow_txt, getTimeRemainingText(model.getAlarmTime())), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.alarm_specific_txt, formatDateLabel(date)), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.alarm_success_set), Toast.LENGTH_SHORT).show();
                }
                try {
                    if (!TextUtils.isEmpty(mSelectedTime)) {

                    }
                } catch (Exception ignored) {

                }
                // RESULT_OK lets the calling screen know an alarm was stored before this one
                // closes.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * previousValue must not be null, since its length is read. Save only copies the text into
     * mAlarmName_tv, and buildAlarmModel reads it from there when the alarm is saved.
     */
    private void showNameDialog(String previousValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_alarm_data_input_dialog, null);

        builder.setView(dialogView);

        final EditText inputEt = dialogView.findViewById(R.id.input_et);
        TextView saveTv = dialogView.findViewById(R.id.save_tv);
        TextView cancelTv = dialogView.findViewById(R.id.cancel_tv);

        // focus on edit text
        inputEt.requestFocus();
        // The soft keyboard is forced open before the dialog is built, so typing can start at
        // once.
        showKeyboard();

        // set previous value
        if (previousValue.length() != 0) {
            // The existing name is prefilled and the cursor is placed after its last character.
            inputEt.setText(previousValue);
            inputEt.setSelection(previousValue.length());
        }

        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlarmName_tv.setText(inputEt.getText().toString());
                closeKeyboard();
                mUpdateDataDialog.cancel();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                mUpdateDataDialog.cancel();
            }
        });


        // The field is assigned before any click can happen, so the listeners above find this
        // dialog when they cancel it.
        mUpdateDataDialog = builder.create();
        mUpdateDataDialog.show();
    }

    /**
     * The earliest selectable date is set 10000 ms before now, so earlier days cannot be chosen.
     */
    private void setupCalendar() {
        mCalendarViewInstance = Calendar.getInstance();
        calendarView.setMinDate(new Date().getTime() - 10000);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView passes a zero-based month, hence the +1. For example, month 2 with
                // day 5 becomes "5/3/…" and parses to the 5th of March at midnight local time.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    mCalendarViewInstance.setTime(sdf.parse(dayOfMonth + "/" + (month + 1) + "/" + year));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the station card. With no image URL it shows a rounded letter tile instead of loading
     * a picture.
     */
    private void bindStation() {
        // name
        nameTv.setText(currentStation.getStationName());

        // genre
        genreTv.setText(currentStation.getStationGenre());

        // country
        countryTv.setText(currentStation.getStationCountryName());

        // check for image
        if (TextUtils.isEmpty(currentStation.getStationImage())) {
            // "#" is the tile letter when the station name is empty. Otherwise the tile uses the
            // first character of the trimmed name, in upper case.
            String letter = "#";
            if (!TextUtils.isEmpty(currentStation.getStationName()))
                letter = String.valueOf(currentStation.getStationName().trim().charAt(0)).toUpperCase();

            // The tile colour is keyed on the station id and name joined together, so the same
            // station gets the same colour key each time.
            TextDrawable drawable = buildLetterDrawable(letter, getStationIconColor(currentStation.getStationId() + currentStation.getStationName()));

            stationImage.setImageDrawable(drawable);
        } else {
            String image = currentStation.getStationImage();
            // A remote image is shown with ic_station_default as its fallback drawable.
            ImageHelper.getInstance().displayImage(image, R.drawable.ic_station_default, stationImage);
        }
    }

    /**
     * On the first call the picked time defaults to the current hour and minute, and the date to
     * tomorrow, because the current minute counts as passed. For example, opening at 14:30 gives
     * mSelectedTime "14:30" and a date label for tomorrow.
     */
    private void setupTimePicker() {
        if (mSelectedTime == null) {
            mSelectedTime = (mCalendar.getTime().getHours() + ":" + mCalendar.getTime().getMinutes());
            mSelectedHours = mCalendar.getTime().getHours();
            mSelectedMinutes = mCalendar.getTime().getMinutes();
            mCurrentDate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(mCurrentDate);
            c.add(Calendar.DATE, 1);
            mCurrentDate = c.getTime();
            setDate(mCurrentDate);

        }
        // The picker starts at the hour and minute held in mCalendar, which matches the defaults
        // set above.
        timePicker.setIs24HourView(true);
        timePicker.setSelectionDivider(createDividerDrawable());
        timePicker.setSelectionDividerHeight(4);
        timePicker.setCurrentHour(mCalendar.getTime().getHours());
        timePicker.setCurrentMinute(mCalendar.getTime().getMinutes());
        // Without a calendar date, the listener picks the day from the time chosen against
        // mCalendar. Opened at 14:30, choosing 13:00 or 14:30 moves the alarm to tomorrow, while
        // 14:31 or 15:00 keeps it today. Equal minutes fall into the <= branch first, so the >=
        // branch only sees later minutes.
        timePicker.setOnTimeChangedListener(new HourMinutePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(HourMinutePicker view, int hourOfDay, int minute) {
                mSelectedHours = hourOfDay;
                mSelectedMinutes = minute;
                mSelectedTime = (hourOfDay + ":" + minute);

                if (!mIsCalendarDateSelected) {
                    if (hourOfDay < mCalendar.getTime().getHours()) {
                        mCurrentDate = new Date();
                        Calendar c = Calendar.getInstance();
                        c.setTime(mCurrentDate);
                        c.add(Calendar.DATE, 1);
                        mCurrentDate = c.getTime();
                    } else if (hourOfDay == mCalendar.getTime().getHours() && minute <= mCalendar.getTime().getMinutes()) {
                        mCurrentDate = new Date();
                        Calendar c = Calendar.getInstance();
                        c.setTime(mCurrentDate);
                        c.add(Calendar.DATE, 1);
                        mCurrentDate = c.getTime();
                    } else if (hourOfDay == mCalendar.getTime().getHours() && minute >= mCalendar.getTime().getMinutes()) {
                        mCurrentDate = new Date();
                    } else {
                        mCurrentDate = new Date();
                    }
                }
                // Whichever day was chosen, the picked hour and minute are applied and seconds are
                // zeroed, so stored times fall on whole minutes.
                mCurrentDate.setHours(hourOfDay);
                mCurrentDate.setMinutes(minute);
                mCurrentDate.setSeconds(0);
                // The date label is refreshed only when no weekdays are selected, so the weekday
                // text written by updateStatus is not overwritten.
                if (selectedDays == null || selectedDays.size() == 0)
                    setDate(mCurrentDate);

            }
        });
    }

    /**
     * Unchecking clears every weekday. Checking selects all days unless the user already picked
     * some by hand, in which case that choice is kept. Either way updateStatus then refreshes the
     * label.
     */
    private void setupRepeatCheckBox() {
        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    weekdaysDS.selectAll(false);
                    selectedDays = null;
                    selectedDays = new ArrayList<>();
                } else {
                    if (!mIsSingleDaySelected) {
                        weekdaysDS.selectAll(true);
                        selectedDays = null;
                        selectedDays = new ArrayList<>();
                        for (WeekdaysDataItem dataItem : weekdaysDS.getWeekdaysItems()) {
                            if (dataItem.isSelected())
                                selectedDays.add(dataItem.getCalendarDayId());
                        }
                    }
                }
                updateStatus();
            }
        });
    }

    /**
     * start(this) registers this activity for weekday callbacks. Everything is deselected
     * afterwards, so a new alarm starts out as one-time.
     */
    private void setupWeekdays() {
        weekdaysDS = new WeekdaysDataSource(this, R.id.id_alarm_weekday_bar)
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setNumberOfLetters(3)
                .setFontBaseSize(15)
                .setFillWidth(true)
                .setSelectedColorRes(getAccentColorRes())
                .setTextColorSelectedRes(android.R.color.white)
                .setUnselectedColorRes(android.R.color.transparent)
                .setTextColorUnselectedRes(R.color.half_black)
                .start(this);
        weekdaysDS.selectAll(false);
    }

    /**
     * Any state other than expanded, such as collapsed or dragging, leads to expanding. Only an
     * expanded sheet is collapsed.
     */
    private void toggleCalendarSheet() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Each stored alarm is compared by its "EEE, dd MMM" day label and its H:m time. These keys
     * carry no year, seconds or milliseconds. The first active match returns true.
     */
    private boolean isDuplicateAlarm(AlarmModel alarmModel) {
        if (dataSource == null) {
            // A DataSource is created on demand, because saveAlarm only assigns one after this
            // check passes.
            dataSource = new DataSource(getApplicationContext().getApplicationContext());
        }

        dataSource.open();
        List<AlarmModel> alarmModels = dataSource.getAlarmsList();
        dataSource.close();

        if (alarmModels != null && alarmModels.size() > 0) {
            for (int i = 0; i < alarmModels.size(); i++) {
                AlarmModel model = alarmModels.get(i);
                String existingDate = formatAlarmDate(model.getAlarmTime());
                String requestDate = formatAlarmDate(alarmModel.getAlarmTime());
                String existingTime = formatTime(model.getAlarmTime());
                String requestTime = formatTime(alarmModel.getAlarmTime());
                if (existingDate.equalsIgnoreCase(requestDate)) {
                    if (existingTime.equalsIgnoreCase(requestTime)) {
                        // check for active
                        if (model.isActive()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Repeating alarms are never treated as past. A one-time alarm counts as past when its millis
     * are at or before the current millis. Date.compareTo compares millis, so the == 0 branch
     * always returns true.
     */
    private boolean isTimeInPast(AlarmModel alarmModel) {
        // return for repeat
        if (alarmModel.isRepeat()) {
            return false;
        } else {

            Calendar calNow = Calendar.getInstance();
            calNow.setTimeInMillis(System.currentTimeMillis());
            Date dateOne = calNow.getTime(); //current Date
            Calendar calTwo = Calendar.getInstance();
            calTwo.setTimeInMillis(alarmModel.getAlarmTime());
            Date dateTwo = calTwo.getTime();
            if (dateTwo.compareTo(dateOne) < 0) {
                return true;
            } else if (dateTwo.compareTo(dateOne) == 0) {
                if (dateTwo.getTime() == dateOne.getTime())
                    return true;
                else if (dateTwo.getTime() < dateOne.getTime())
                    return true;
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Any exception, for example from parsing the id, is printed and turns into a null model that
     * saveAlarm ignores.
     */
    private AlarmModel buildAlarmModel() {
        try {
            String programName = mAlarmName_tv.getText().toString().trim();
            // The alarm id is the station id's digits followed by a random 0–50. For example,
            // station 123 with random 7 gives "1237" and id 1237. A concatenation beyond int range
            // makes parseInt throw.
            String id = String.valueOf(currentStation.getStationId()) + "" + randomInRange(0, 50);
            int alarmId = Integer.parseInt(id);
            AlarmModel model = new AlarmModel();
            model.setAlarmStationId(currentStation.getStationId());
            model.setAlarmStationCountry(currentStation.getStationCountryName());
            model.setAlarmStationGenre(currentStation.getStationGenre());
            model.setAlarmStationName(currentStation.getStationName());
            model.setAlarmStationImage(currentStation.getStationImage());
            model.setAlarmId(alarmId);
            model.setAlarmProgramName(programName);
            model.setRepeat(repeatCheckBox.isChecked());
            // A repeating alarm takes today's date at the picked time, while a one-time alarm
            // takes mCurrentDate with its chosen day.
            if (repeatCheckBox.isChecked()) {
                model.setAlarmTime(getAlarmCalendar().getTimeInMillis());
            } else {
                model.setAlarmTime(mCurrentDate.getTime());
            }
            // Stored as comma-joined Calendar day ids. It is "" when no weekday is selected.
            model.setDaysOfWeek(getSelectedDaysString());
            model.setActive(true);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private ColorDrawable createDividerDrawable() {
        if (PreferenceHelper.getIsNightMode(getApplicationContext())) {
            return new ColorDrawable(getResources().getColor(R.color.light_green));
        } else {
            return new ColorDrawable(getResources().getColor(R.color.light_green));
        }
    }

    /**
     * The weekday bar's selected colour follows the stored night-mode preference.
     */
    private int getAccentColorRes() {
        boolean isNightMode = PreferenceHelper.getIsNightMode(getApplicationContext());
        if (isNightMode)
            return R.color.colorAccentNight;
        return R.color.colorAccent;
    }

    /**
     * A non-empty key gets its colour from the MATERIAL generator, while an empty one falls back
     * to the colorPrimary resource id.
     */
    private int getStationIconColor(String name) {
        if (!TextUtils.isEmpty(name)) {
            return colorGenerator.getColor(name);
        }
        return R.color.colorPrimary;
    }

    /**
     * Gives weekday, two-digit day and short month in the device locale. isDuplicateAlarm uses it
     * as its day key.
     */
    private String formatAlarmDate(long dateInMillis) {
        Date alarmDate = new Date(dateInMillis);
        return DateFormat.format("EEE, dd MMM", alarmDate).toString();
    }

    /**
     * The today or tomorrow word is concatenated directly in front of the date text. The
     * dateFormat field is replaced on each call, and on an exception an empty label is returned.
     */
    private String formatDateLabel(Date date) {
        String label = "";
        try {
            dateFormat = new SimpleDateFormat("EEE, dd MMM");
            String selectedDate = dateFormat.format(date);
            if (isToday(date)) {
                label = getString(R.string.alarm_today) + selectedDate;
            } else if (isTomorrow(date)) {
                label = getString(R.string.alarm_tomorrow) + selectedDate;
            } else {
                label = selectedDate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Joins the selected day ids with commas and drops the trailing one. With Sunday and Monday
     * selected this gives "1,2", since Calendar.SUNDAY is 1 and MONDAY is 2. With none selected it
     * gives "".
     */
    private String getSelectedDaysString() {
        StringBuilder sb = new StringBuilder();

        for (WeekdaysDataItem item : weekdaysDS.getWeekdaysItems()) {
            if (item.isSelected()) {
                sb.append(item.getCalendarDayId()).append(",");
            }
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - 1);
        }

        return "";
    }

    private TextDrawable buildLetterDrawable(String letter, int color) {
        // Builds a rounded rectangle tile with corner radius 4 that shows the letter on the given
        // colour.
        return TextDrawable.builder().buildRoundRect(letter, color, 4);
    }

    /**
     * Both bounds are inclusive: for 0 and 50, nextInt(51) yields 0–50.
     */
    private int randomInRange(int min, int max) {
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * The time until the alarm is split into whole hours and minutes, with seconds dropped. For
     * example, 2 h 5 min 40 s gives 2 and 5 and the alarm_in_hours text, and 25 h gives 25 and 0.
     * saveAlarm calls it only after isTimeInPast rejected past times, so the difference is
     * positive there.
     */
    private String getTimeRemainingText(long inMillis) {
        String text = "";
        long millisInSecond = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
        long millisInMinute = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
        long millisInHour = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
        long millisRemaining = inMillis - Calendar.getInstance().getTimeInMillis();
        long hoursRemaining = millisRemaining / millisInHour;
        millisRemaining = millisRemaining % millisInHour;
        long minutesRemaining = millisRemaining / millisInMinute;

        if (hoursRemaining == 0 && minutesRemaining == 0) {
            text = getString(R.string.alarm_in_less_than_one_min);
        } else if (hoursRemaining == 0) {
            text = getString(R.string.alarm_in_minutes, minutesRemaining);
        } else {
            text = getString(R.string.alarm_in_hours, hoursRemaining, minutesRemaining);
        }

        return text;
    }

    /**
     * Produces unpadded hour and minute text, so 7:05 becomes "7:5", the same shape as
     * mSelectedTime. It serves as a comparison key, not display text.
     */
    private String formatTime(long inMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(inMillis);
        return calendar.getTime().getHours() + ":" + calendar.getTime().getMinutes();
    }

    /**
     * Uses today's date with the picked hour and minute and zero seconds. The millisecond field
     * keeps the value from the current instant.
     */
    private Calendar getAlarmCalendar() {
        try {
            Calendar alarmCalendar = Calendar.getInstance();
            alarmCalendar.set(Calendar.HOUR_OF_DAY, mSelectedHours);
            alarmCalendar.set(Calendar.MINUTE, mSelectedMinutes);
            alarmCalendar.set(Calendar.SECOND, 0);
            return alarmCalendar;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses DateUtils.isToday, which judges the day in the device's current time zone.
     */
    private boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Moves the time back 24 hours and asks whether that falls today. For example, tomorrow at
     * 09:00 becomes today at 09:00, which gives true.
     */
    private boolean isTomorrow(Date date) {
        long time = date.getTime();
        time = time - 24 * 60 * 60 * 1000;
        return DateUtils.isToday(time);
    }

    /**
     * Toggles the soft keyboard with HIDE_IMPLICIT_ONLY, as the counterpart of showKeyboard's
     * forced toggle.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Counts a network as usable when the active one is connected or connecting. Rate and share
     * are gated on this.
     */
    public boolean isOnline() {//check network available or not
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Dispatches by view id for the buttons registered in onCreate. Both calendar sheet buttons
     * toggle the sheet, and only Done also applies the chosen day.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cancel_alarm_btn:
                finish();
                break;
            case R.id.id_save_alarm_btn:
                saveAlarm();
                break;
            case R.id.id_calendar_icon_iv:
                toggleCalendarSheet();
                break;
            case R.id.id_alarm_calendar_cancel_btn:
                toggleCalendarSheet();
                break;
            case R.id.id_alarm_calendar_done_btn:
                // A specific date and weekdays exclude each other, so confirming a date clears any
                // weekday selection and says so.
                if (selectedDays != null && selectedDays.size() > 0) {
                    weekdaysDS.selectAll(false);
                    selectedDays = new ArrayList<>();
                    Toast.makeText(getApplicationContext(), getString(R.string.alarm_specific_date_on_message), Toast.LENGTH_SHORT).show();
                }
                mIsCalendarDateSelected = true;
                // Calendar.getTime returns a new Date, so the hour and minute set below change
                // only mCurrentDate and not the calendar instance.
                mCurrentDate = mCalendarViewInstance.getTime();
                mCurrentDate.setHours(mSelectedHours);
                mCurrentDate.setMinutes(mSelectedMinutes);
                mCurrentDate.setSeconds(0);
                setDate(mCurrentDate);
                toggleCalendarSheet();
                break;
            case R.id.id_text_alarm_name_tv:
                showNameDialog(mAlarmName_tv.getText().toString().trim());
                break;
        }
    }

    /**
     * The order of these calls matters. The views must be found before setDate writes to
     * selectedDateTv, mCalendar must exist before setupTimePicker reads it, and weekdaysDS must
     * exist before the repeat listener can fire. bindStation needs a non-null current station.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);
        // action bar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // models
        currentStation = AppApplication.getInstance().getCurrentModel();
        // helpers
        alarmHelper = new AlarmHelper(getApplicationContext());

        // views
        TextView cancelAlarmTv = findViewById(R.id.id_cancel_alarm_btn);
        TextView saveAlarmTv = findViewById(R.id.id_save_alarm_btn);
        selectedDateTv = findViewById(R.id.id_selected_date_tv);
        CardView bottomSheet = findViewById(R.id.id_alarm_calendar_view);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        ImageView calendarImage = findViewById(R.id.id_calendar_icon_iv);
        calendarView = findViewById(R.id.calendarView);
        TextView cancelCalendarSheetTv = findViewById(R.id.id_alarm_calendar_cancel_btn);
        TextView doneCalendarSheetTv = findViewById(R.id.id_alarm_calendar_done_btn);
        timePicker = findViewById(R.id.hour_minute_picker);
        repeatCheckBox = findViewById(R.id.id_alarm_repeat);
        mAlarmName_tv = findViewById(R.id.id_text_alarm_name_tv);
        nameTv = findViewById(R.id.id_custom_layout_station_name);
        genreTv = findViewById(R.id.id_custom_layout_station_genre);
        countryTv = findViewById(R.id.id_custom_layout_station_country);
        stationImage = findViewById(R.id.id_custom_layout_station_image_iv);

        // listeners
        cancelAlarmTv.setOnClickListener(this);
        saveAlarmTv.setOnClickListener(this);
        calendarImage.setOnClickListener(this);
        cancelCalendarSheetTv.setOnClickListener(this);
        doneCalendarSheetTv.setOnClickListener(this);
        mAlarmName_tv.setOnClickListener(this);

        mCalendar = Calendar.getInstance();
        mCurrentDate = new Date();
        setDate(mCurrentDate);
        setupCalendar();
        setupTimePicker();
        setupWeekdays();
        setupRepeatCheckBox();
        bindStation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared popup menu whose items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back. Rate and share need a network and otherwise show a centred toast.
        // Contact opens a mail chooser and ignores a missing mail app. Consent and privacy open
        // their screens with CLEAR_TOP.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.rate:
                if (isOnline()) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateIntent);
                } else {
                    Toast t = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
                return true;
            case R.id.contact:
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("message/rfc822");
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@radioapp.example"});
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(mailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            case R.id.share:
                if (isOnline()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:http://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(Intent.createChooser(shareIntent, "Share with Friends"));
                } else {
                    Toast t = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
                return true;


            case R.id.change_consent:
                Intent consentIntent=new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                consentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(consentIntent);
                return true;

            case R.id.privacy:
                Intent privacyIntent=new Intent(getApplicationContext(), PrivacyPolicy.class);
                privacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacyIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Rebuilds selectedDays from every item's selection state rather than from the single clicked
     * item.
     */
    @Override
    public void onWeekdaysItemClicked(int attachId, WeekdaysDataItem item) {
        selectedDays = null;
        selectedDays = new ArrayList<>();
        for (WeekdaysDataItem dataItem : weekdaysDS.getWeekdaysItems()) {
            if (dataItem.isSelected())
                selectedDays.add(dataItem.getCalendarDayId());
        }
    }

    /**
     * The flag is true once an item is selected (the loop ends there), and the checkbox is set to
     * it. When the checked state changes, this fires the repeat listener, which keeps a hand-picked set because
     * the flag is true. Selecting any day also drops a previously chosen calendar date.
     */
    @Override
    public void onWeekdaysSelected(int attachId, ArrayList<WeekdaysDataItem> selectedItems) {
        for (WeekdaysDataItem item : selectedItems) {
            if (item.isSelected()) {
                mIsSingleDaySelected = true;
                updateStatus();
                if (mIsCalendarDateSelected) {
                    mIsCalendarDateSelected = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.alarm_specific_date_off_message), Toast.LENGTH_SHORT).show();
                }
                break;
            } else {
                mIsSingleDaySelected = false;
                setDate(mCurrentDate);
            }
        }
        repeatCheckBox.setChecked(mIsSingleDaySelected);

    }

    /**
     * The label gets a today or tomorrow prefix when the date matches. On an exception it is left
     * unchanged.
     */
    public void setDate(Date date) {
        try {
            dateFormat = new SimpleDateFormat("EEE, dd MMM");
            formattedDate = dateFormat.format(date);
            if (isToday(date))
                selectedDateTv.setText(getString(R.string.alarm_today) + formattedDate);
            else if (isTomorrow(date))
                selectedDateTv.setText(getString(R.string.alarm_tomorrow) + formattedDate);
            else
                selectedDateTv.setText(formattedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is toggled again, here by closeKeyboard.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * With repeat checked, the label lists the first three characters of each selected day's name,
     * for example "Sun, Mon". With repeat unchecked, it shows the date label for mCurrentDate.
     */
    public void updateStatus() {
        boolean isChecked = repeatCheckBox.isChecked();
        if (isChecked) {

            StringBuilder statusBuilder = new StringBuilder();
            for (WeekdaysDataItem item : weekdaysDS.getWeekdaysItems()) {
                if (item.isSelected()) {
                    if (item.getLabel().length() >= 3) {
                        statusBuilder.append(item.getLabel().substring(0, 3));
                    } else {
                        statusBuilder.append(item.getLabel());
                    }
                    statusBuilder.append(", ");
                }
            }

            // A length over 2 means at least one day was appended, so the trailing ", " is cut.
            // With no day selected the label becomes empty.
            if (statusBuilder.length() > 2) {
                selectedDateTv.setText(statusBuilder.substring(0, statusBuilder.length() - 2));
                return;
            }

            selectedDateTv.setText(statusBuilder.toString());

        } else {
            setDate(mCurrentDate);
        }

    }
}
