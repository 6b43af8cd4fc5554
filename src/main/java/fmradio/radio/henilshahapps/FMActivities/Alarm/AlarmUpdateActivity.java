/*
 * Edits an existing alarm passed in through the launching intent: onCreate reads the stored alarm,
 * then sets up the time picker, a calendar bottom sheet for a specific date, a weekday bar with a
 * repeat checkbox, and the station card. The fields mCurrentDate (the moment the alarm fires),
 * mSelectedDays (repeat day ids) and mIsCalendarDateSelected are shared by all these widgets'
 * listeners, and each listener rewrites the date label. On save, saveAlarm rebuilds an AlarmModel,
 * rejects duplicates and past one-time alarms, reschedules it through AlarmHelper, updates its
 * database row and finishes with RESULT_OK.
 */
package fmradio.radio.henilshahapps.FMActivities.Alarm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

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
import java.util.concurrent.TimeUnit;

public class AlarmUpdateActivity extends MediaBaseActivity implements WeekdaysDataSource.Callback, View.OnClickListener {
    private final ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    /**
     * Starts as the stored alarm time; the time picker, the calendar Done button and
     * buildAlarmModel all read or replace it.
     */
    public Date mCurrentDate;
    /**
     * Captured once in onCreate and never refreshed, so the time picker compares picked times
     * against the moment the screen opened.
     */
    public Calendar mCalendar;
    /**
     * Holds the day last tapped in the calendar. It starts as today, so pressing Done without
     * tapping a day uses today.
     */
    public Calendar mCalendarViewInstance;
    /**
     * Calendar day ids of the highlighted weekdays. Null or empty means no repeat days, and the
     * date label then follows mCurrentDate.
     */
    public List<Integer> mSelectedDays;
    /**
     * Once a calendar date is confirmed, or for a one-time alarm stored for a day after tomorrow,
     * the time picker changes only the hour and minute and keeps that date. Tapping a weekday
     * clears the flag.
     */
    public boolean mIsCalendarDateSelected;
    public AlertDialog mUpdateDataDialog;
    /**
     * The last hour and minute from the picker. They are applied to the calendar date when Done is
     * pressed.
     */
    public int mSelectedHours,
            mSelectedMinutes;
    /**
     * Unpadded "H:M" text, for example "7:5" for 07:05. It is only initialised when null.
     */
    public String mSelectedTime;
    Toolbar toolbar;
    public TextView mAlarmName_tv;
    private TextView selectedDateTextView,
            stationNameTextView,
            genreTextView,
            countryTextView;
    private BottomSheetBehavior calendarSheet;
    private CalendarView calendarView;
    private ImageView stationImageView;
    private CheckBox repeatCheckBox;
    private HourMinutePicker timePicker;
    private StationModel currentStation;
    private AlarmHelper alarmHelper;
    private DataSource dataSource;
    private SimpleDateFormat dateFormat;
    private String dateText;
    private boolean alarmSavePending;
    public WeekdaysDataSource weekdaysDS;
    /**
     * Set by onWeekdaysSelected just before it checks the repeat box, so the checkbox listener
     * keeps the user's days instead of selecting all of them.
     */
    public boolean mIsSingleDaySelected = false;
    private AlarmModel alarmModel;

    /**
     * Pre-fills the field with the current name and puts the cursor at its end. Save only copies
     * the text into mAlarmName_tv; it is persisted later, when buildAlarmModel reads that view.
     * previousName must not be null, because its length is read.
     */
    private void showAlarmNameDialog(String previousName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_alarm_data_input_dialog, null);
        builder.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.input_et);
        TextView saveTv = dialogView.findViewById(R.id.save_tv);
        TextView cancelTv = dialogView.findViewById(R.id.cancel_tv);
        editText.requestFocus();
        showKeyboard();
        if (previousName.length() != 0) {
            editText.setText(previousName);
            editText.setSelection(previousName.length());
        }
        // The listeners reach the dialog through mUpdateDataDialog, which is assigned below before
        // either button can be tapped.
        saveTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mAlarmName_tv.setText(editText.getText().toString());
                closeKeyboard();
                mUpdateDataDialog.cancel();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeKeyboard();
                mUpdateDataDialog.cancel();
            }
        });
        mUpdateDataDialog = builder.create();
        mUpdateDataDialog.show();
    }

    private void setupCalendarView() {
        mCalendarViewInstance = Calendar.getInstance();
        // The minimum is 10 seconds before now, so past days cannot be picked and today stays in
        // range.
        calendarView.setMinDate(new Date().getTime() - 10000);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                try {
                    // CalendarView months are zero-based, so 1 is added before the text is parsed
                    // as day/month/year at local midnight. On a ParseException the previous day is
                    // kept.
                    mCalendarViewInstance.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Called last in onCreate, after readAlarmFromIntent, because the name comes from alarmModel.
     * The station fields come from the app's current station, not from the stored alarm.
     */
    private void bindStationInfo() {
        mAlarmName_tv.setText(alarmModel.getAlarmProgramName());
        stationNameTextView.setText(currentStation.getStationName());
        genreTextView.setText(currentStation.getStationGenre());
        countryTextView.setText(currentStation.getStationCountryName());
        // With no image URL, a rounded tile is drawn. It shows the upper-cased first letter of the
        // trimmed name, or "#" when the name is empty.
        if (TextUtils.isEmpty(currentStation.getStationImage())) {
            String stationName = "#";
            if (!TextUtils.isEmpty(currentStation.getStationName())) {
                stationName = String.valueOf(currentStation.getStationName().trim().charAt(0)).toUpperCase();
            }
            // The colour is keyed on id plus name, so the same station always gets the same tile
            // colour.
            stationImageView.setImageDrawable(buildPlaceholderDrawable(stationName, getColorForName(currentStation.getStationId() + currentStation.getStationName())));
        } else {
            ImageHelper.getInstance().displayImage(currentStation.getStationImage(), R.drawable.ic_station_default, stationImageView);
        }
    }

    private void setupTimePicker() {
        // Runs only the first time. The stored alarm's hour and minute become the initial
        // selection, so saving without touching the picker keeps the old time.
        if (mSelectedTime == null) {
            mSelectedTime = mCurrentDate.getHours() + ":" + mCurrentDate.getMinutes();
            mSelectedHours = mCurrentDate.getHours();
            mSelectedMinutes = mCurrentDate.getMinutes();
        }
        timePicker.setIs24HourView(true);
        timePicker.setSelectionDivider(buildDividerDrawable());
        timePicker.setSelectionDividerHeight(4);
        // The picker opens on the stored alarm's time, in 24-hour mode.
        timePicker.setCurrentHour(mCurrentDate.getHours());
        timePicker.setCurrentMinute(mCurrentDate.getMinutes());
        timePicker.setOnTimeChangedListener(new HourMinutePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(HourMinutePicker hourMinutePicker, int hours, int minutes) {
                mSelectedHours = hours;
                mSelectedMinutes = minutes;
                mSelectedTime = hours + ":" + minutes;
                // Without a chosen calendar date, the day is picked as the next time this hour and
                // minute occur after the screen opened. For example, if it opened at 14:30,
                // picking 09:00 or 14:30 means tomorrow, and picking 15:00 means today.
                if (!mIsCalendarDateSelected) {
                    if (hours < mCalendar.getTime().getHours()) {
                        mCurrentDate = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(mCurrentDate);
                        calendar.add(Calendar.DATE, 1);
                        mCurrentDate = calendar.getTime();
                    } else if (hours == mCalendar.getTime().getHours() && minutes <= mCalendar.getTime().getMinutes()) {
                        mCurrentDate = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(mCurrentDate);
                        calendar.add(Calendar.DATE, 1);
                        mCurrentDate = calendar.getTime();
                    } else if (hours != mCalendar.getTime().getHours() || minutes < mCalendar.getTime().getMinutes()) {
                        mCurrentDate = new Date();
                    } else {
                        mCurrentDate = new Date();
                    }
                }
                mCurrentDate.setHours(hours);
                mCurrentDate.setMinutes(minutes);
                // Seconds are zeroed so the alarm fires at the start of the chosen minute.
                mCurrentDate.setSeconds(0);
                // While repeat days exist, the label lists the days (see updateStatus), so the
                // date text is only refreshed when none are selected.
                if (mSelectedDays == null || mSelectedDays.size() == 0) {
                    setDate(mCurrentDate);
                }
            }
        });
    }

    /**
     * Must run after setupWeekdaysBar, because the listener calls weekdaysDS.
     */
    private void setupRepeatCheckbox() {
        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking clears every day. Checking selects all days, except when
                // onWeekdaysSelected triggered the check; then the user's own picks are kept.
                if (!isChecked) {
                    weekdaysDS.selectAll(false);
                    mSelectedDays = null;
                    mSelectedDays = new ArrayList<>();
                } else if (!mIsSingleDaySelected) {
                    weekdaysDS.selectAll(true);
                    mSelectedDays = null;
                    mSelectedDays = new ArrayList<>();
                    for (WeekdaysDataItem weekdaysDataItem : weekdaysDS.getWeekdaysItems()) {
                        if (weekdaysDataItem.isSelected()) {
                            mSelectedDays.add(weekdaysDataItem.getCalendarDayId());
                        }
                    }
                }
                updateStatus();
            }
        });
        // Restores the stored repeat flag. CompoundButton fires the listener only if this changes
        // the checked state.
        repeatCheckBox.setChecked(alarmModel.isRepeat());
    }

    private void setupWeekdaysBar() {
        // Non-repeating alarms, or alarms with no stored days, get an empty bar and keep
        // mSelectedDays unset.
        if (!alarmModel.isRepeat() || alarmModel.getDaysOfWeek().length() == 0) {
            weekdaysDS = new WeekdaysDataSource(this, R.id.id_alarm_weekday_bar).setFirstDayOfWeek(Calendar.SUNDAY).setNumberOfLetters(3).setFontBaseSize(15).setFillWidth(true).setSelectedColorRes(getAccentColorRes()).setTextColorSelectedRes(android.R.color.white).setUnselectedColorRes(android.R.color.transparent).setTextColorUnselectedRes(R.color.half_black).start(this);
            weekdaysDS.selectAll(false);
            return;
        }
        // Stored days are comma-separated calendar day ids, as written by buildSelectedDaysString.
        // A non-numeric entry makes parseInt throw.
        String[] split = alarmModel.getDaysOfWeek().split(",");
        if (split.length > 0) {
            int[] dayIds = new int[split.length];
            mSelectedDays = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                dayIds[i] = Integer.parseInt(split[i]);
                mSelectedDays.add(i, Integer.parseInt(split[i]));
            }
            // The bar starts with the parsed days highlighted, as mSelectedDays holds them.
            weekdaysDS = new WeekdaysDataSource(this, R.id.id_alarm_weekday_bar).setFirstDayOfWeek(Calendar.SUNDAY).setNumberOfLetters(3).setFontBaseSize(15).setFillWidth(true).setSelectedColorRes(getAccentColorRes()).setTextColorSelectedRes(android.R.color.white).setUnselectedColorRes(android.R.color.transparent).setTextColorUnselectedRes(R.color.half_black).start(this);
            weekdaysDS.setSelectedDays(mSelectedDays);
        } else {
            weekdaysDS = new WeekdaysDataSource(this, R.id.id_alarm_weekday_bar).setFirstDayOfWeek(Calendar.SUNDAY).setNumberOfLetters(3).setFontBaseSize(15).setFillWidth(true).setSelectedColorRes(getAccentColorRes()).setTextColorSelectedRes(android.R.color.white).setUnselectedColorRes(android.R.color.transparent).setTextColorUnselectedRes(R.color.half_black).start(this);
            weekdaysDS.selectAll(false);
        }
    }

    private void toggleCalendarSheet() {
        // Any state other than expanded, including dragging or settling, is treated as closed and
        // expands the sheet.
        if (calendarSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            calendarSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            calendarSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Loads every stored alarm. It returns true if another active alarm, with a different id, has
     * the same day label and the same hour:minute text, so seconds are ignored. The alarm being
     * edited is skipped by its id.
     */
    private boolean isDuplicateAlarm(AlarmModel alarmModel) {
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext().getApplicationContext());
        }
        dataSource.open();
        List<AlarmModel> allAlarms = dataSource.getAlarmsList();
        dataSource.close();
        if (allAlarms != null && allAlarms.size() > 0) {
            for (int i = 0; i < allAlarms.size(); i++) {
                AlarmModel storedAlarm = allAlarms.get(i);
                if (storedAlarm.getAlarmId() != alarmModel.getAlarmId() && formatDayLabel(storedAlarm.getAlarmTime()).equalsIgnoreCase(formatDayLabel(alarmModel.getAlarmTime())) && formatHourMinute(storedAlarm.getAlarmTime()).equalsIgnoreCase(formatHourMinute(alarmModel.getAlarmTime())) && storedAlarm.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Repeating alarms never count as expired. A one-time alarm is expired when its time is before
     * now or exactly equal to now in milliseconds.
     */
    private boolean isExpiredOneTimeAlarm(AlarmModel alarmModel) {
        if (alarmModel.isRepeat()) {
            return false;
        }
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        Date now = nowCalendar.getTime();
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(alarmModel.getAlarmTime());
        Date alarmDate = alarmCalendar.getTime();
        if (alarmDate.compareTo(now) < 0) {
            return true;
        }
        // compareTo has already ruled out "earlier", so a non-zero result here means later and not
        // expired. An exact match falls through to true.
        if (alarmDate.compareTo(now) != 0 || (alarmDate.getTime() != now.getTime() && alarmDate.getTime() >= now.getTime())) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the original alarm id, so the database update and the rescheduling act on the same
     * alarm. Any exception returns null, and saveAlarm then does nothing.
     */
    private AlarmModel buildAlarmModel() {
        try {
            String alarmProgramName = mAlarmName_tv.getText().toString().trim();
            AlarmModel alarmModel = new AlarmModel();
            alarmModel.setAlarmStationId(currentStation.getStationId());
            alarmModel.setAlarmStationCountry(currentStation.getStationCountryName());
            alarmModel.setAlarmStationGenre(currentStation.getStationGenre());
            alarmModel.setAlarmStationName(currentStation.getStationName());
            alarmModel.setAlarmStationImage(currentStation.getStationImage());
            alarmModel.setAlarmId(this.alarmModel.getAlarmId());
            alarmModel.setAlarmProgramName(alarmProgramName);
            alarmModel.setRepeat(repeatCheckBox.isChecked());
            alarmModel.setAlarmTime(mCurrentDate.getTime());
            // Days come from the bar's highlights, not from mSelectedDays.
            alarmModel.setDaysOfWeek(buildSelectedDaysString());
            alarmModel.setActive(true);
            return alarmModel;
        } catch (Exception unused) {
            return null;
        }
    }

    private ColorDrawable buildDividerDrawable() {
        if (PreferenceHelper.getIsNightMode(getApplicationContext())) {
            return new ColorDrawable(getResources().getColor(R.color.light_green));
        }
        return new ColorDrawable(getResources().getColor(R.color.light_green));
    }

    /**
     * Returns a colour resource id, not a colour value. The night variant is chosen when the
     * night-mode preference is set.
     */
    private int getAccentColorRes() {
        return PreferenceHelper.getIsNightMode(getApplicationContext()) ? R.color.colorAccentNight : R.color.colorAccent;
    }

    private int getColorForName(String name) {
        return !TextUtils.isEmpty(name) ? colorGenerator.getColor(name) : R.color.colorPrimary;
    }

    /**
     * Gives a day key such as weekday, day and month, which the duplicate check compares.
     */
    private String formatDayLabel(long time) {
        return DateFormat.format("EEE, dd MMM", new Date(time)).toString();
    }

    /**
     * Builds the same text as setDate, but returns it instead of showing it. The today or tomorrow
     * prefix is joined directly, so any spacing must come from the string resources. It returns an
     * empty string on any exception.
     */
    private String formatDateLabel(Date date) {
        try {
            dateFormat = new SimpleDateFormat("EEE, dd MMM");
            String dateString = dateFormat.format(date);
            String label;
            if (isToday(date)) {
                label = getString(R.string.alarm_today) + dateString;
            } else if (isTomorrow(date)) {
                label = getString(R.string.alarm_tomorrow) + dateString;
            } else {
                label = dateString;
            }
            return label;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the ids of highlighted days with commas and drops the trailing one. For example, days
     * 2, 4 and 6 give "2,4,6", and no days give "".
     */
    private String buildSelectedDaysString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (WeekdaysDataItem weekdaysItem : weekdaysDS.getWeekdaysItems()) {
            if (weekdaysItem.isSelected()) {
                stringBuilder.append(weekdaysItem.getCalendarDayId());
                stringBuilder.append(",");
            }
        }
        return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
    }

    private TextDrawable buildPlaceholderDrawable(String letter, int color) {
        return TextDrawable.builder().buildRoundRect(letter, color, 4);
    }

    /**
     * Must come first in onCreate's setup, because every later setup step reads alarmModel.
     */
    private void readAlarmFromIntent() {
        if (getIntent().hasExtra(AlarmsActivity.KEY_ALARM_DATA)) {
            alarmModel = (AlarmModel) getIntent().getSerializableExtra(AlarmsActivity.KEY_ALARM_DATA);
        } else {
            finish();
        }
    }

    // Hours and minutes left until the alarm
    private String formatTimeUntil(long alarmMillis) {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        timeUnit.convert(1L, TimeUnit.SECONDS);
        long oneMin = timeUnit.convert(1L, TimeUnit.MINUTES);
        long oneHour = timeUnit.convert(1L, TimeUnit.HOURS);
        long diff = alarmMillis - Calendar.getInstance().getTimeInMillis();
        // For example, a difference of 26 h 15 min gives hours 26 and minutes 15.
        long hours = diff / oneHour;
        long minutes = (diff % oneHour) / oneMin;
        // A difference under one minute shows the "less than one minute" text.
        if (hours == 0 && minutes == 0) {
            return getString(R.string.alarm_in_less_than_one_min);
        } else if (hours == 0) {
            return getString(R.string.alarm_in_minutes, minutes);
        } else {
            return getString(R.string.alarm_in_hours, hours, minutes);
        }
    }

    /**
     * Builds unpadded "H:M" text, for example "7:5" for 07:05. Both alarms in a comparison are
     * formatted the same way, so the match is still exact.
     */
    private String formatHourMinute(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.getTime().getHours() + ":" + calendar.getTime().getMinutes();
    }

    private boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    private boolean isTomorrow(Date date) {
        // Shifts the date back 86,400,000 ms (24 hours) and asks whether that falls today.
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    /**
     * The order is build, duplicate check, expiry check, stop, then set. The database row is
     * updated and the screen closes only when setAlarm succeeds; if it fails, nothing is stored
     * and no message is shown.
     */
    private void saveAlarm() {
        AlarmModel alarmModel = buildAlarmModel();
        if (alarmModel != null) {
            // The original id as text selects the row that updateAlarm replaces.
            String alarmId = String.valueOf(this.alarmModel.getAlarmId());
            if (isDuplicateAlarm(alarmModel)) {
                Toast.makeText(this, getString(R.string.alarm_error_on_same_time), Toast.LENGTH_SHORT).show();
            } else if (isExpiredOneTimeAlarm(alarmModel)) {
                Toast.makeText(this, getString(R.string.alarm_error_on_current_time), Toast.LENGTH_SHORT).show();
            } else {
                // The rebuilt model carries the original id, so stopAlarm is given that id before
                // the new schedule is set.
                alarmHelper.stopAlarm(alarmModel);
                if (alarmHelper.setAlarm(alarmModel)) {
                    dataSource = new DataSource(getApplicationContext());
                    dataSource.open();
                    dataSource.updateAlarm(alarmModel, alarmId);
                    dataSource.close();
                    alarmSavePending = false;
                    // One-time alarms today or tomorrow report the time left. Later ones report
                    // the date, and repeating alarms show a generic success message.
                    if (!alarmModel.isRepeat()) {
                        Date date = new Date(alarmModel.getAlarmTime());
                        if (isToday(date)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.alarm_today_txt, formatTimeUntil(alarmModel.getAlarmTime())), Toast.LENGTH_SHORT).show();
                        } else if (isTomorrow(date)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.alarm_tomorrow_txt, formatTimeUntil(alarmModel.getAlarmTime())), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.alarm_specific_txt, formatDateLabel(date)), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.alarm_success_set), Toast.LENGTH_SHORT).show();
                    }
                    try {
                        TextUtils.isEmpty(mSelectedTime);
                    } catch (Exception e) {
                    }
                    // Returns RESULT_OK to the caller before closing.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        }
    }

    public void closeKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * True when an active network is connected or connecting. Rate and share are offered only
     * then.
     */
    public boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Routes the Save, Cancel, name and calendar controls registered in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_alarm_calendar_cancel_btn:
                toggleCalendarSheet();
                return;
            case R.id.id_alarm_calendar_done_btn:
                // Picking a specific date clears any repeat days and shows a toast.
                if (mSelectedDays != null && mSelectedDays.size() > 0) {
                    weekdaysDS.selectAll(false);
                    mSelectedDays = new ArrayList<>();
                    Toast.makeText(getApplicationContext(), getString(R.string.alarm_specific_date_on_message), Toast.LENGTH_SHORT).show();
                }
                mIsCalendarDateSelected = true;
                // Joins the tapped calendar day with the last picker hour and minute. The flag
                // makes later picker changes keep this date.
                mCurrentDate = mCalendarViewInstance.getTime();
                mCurrentDate.setHours(mSelectedHours);
                mCurrentDate.setMinutes(mSelectedMinutes);
                mCurrentDate.setSeconds(0);
                setDate(mCurrentDate);
                toggleCalendarSheet();
                return;
            case R.id.id_calendar_icon_iv:
                toggleCalendarSheet();
                return;
            case R.id.id_cancel_alarm_btn:
                finish();
                return;
            case R.id.id_save_alarm_btn:
                saveAlarm();
                return;
            case R.id.id_text_alarm_name_tv:
                showAlarmNameDialog(mAlarmName_tv.getText().toString().trim());
                return;
            default:
                return;
        }
    }

    /**
     * Views and click listeners are wired first. Then the stored alarm is read, mCalendar is fixed
     * to now and mCurrentDate is set to the alarm time, and these must exist before the time
     * picker, weekday bar and checkbox are set up in that order.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_alarm_set);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The alarm is saved against whichever station the app currently holds, and
        // bindStationInfo shows that station.
        currentStation = AppApplication.getInstance().getCurrentModel();
        alarmHelper = new AlarmHelper(getApplicationContext());
        selectedDateTextView = findViewById(R.id.id_selected_date_tv);
        calendarSheet = BottomSheetBehavior.from(findViewById(R.id.id_alarm_calendar_view));
        calendarView = findViewById(R.id.calendarView);
        timePicker = findViewById(R.id.hour_minute_picker);
        repeatCheckBox = findViewById(R.id.id_alarm_repeat);
        mAlarmName_tv = findViewById(R.id.id_text_alarm_name_tv);
        stationNameTextView = findViewById(R.id.id_custom_layout_station_name);
        genreTextView = findViewById(R.id.id_custom_layout_station_genre);
        countryTextView = findViewById(R.id.id_custom_layout_station_country);
        stationImageView = findViewById(R.id.id_custom_layout_station_image_iv);
        findViewById(R.id.id_cancel_alarm_btn).setOnClickListener(this);
        findViewById(R.id.id_save_alarm_btn).setOnClickListener(this);
        findViewById(R.id.id_calendar_icon_iv).setOnClickListener(this);
        findViewById(R.id.id_alarm_calendar_cancel_btn).setOnClickListener(this);
        findViewById(R.id.id_alarm_calendar_done_btn).setOnClickListener(this);
        mAlarmName_tv.setOnClickListener(this);
        readAlarmFromIntent();
        mCalendar = Calendar.getInstance();
        mCurrentDate = new Date(alarmModel.getAlarmTime());
        // A one-time alarm stored for a day after tomorrow has a date picked in the calendar, so
        // the time picker keeps that date.
        mIsCalendarDateSelected = !alarmModel.isRepeat() && mCurrentDate.after(new Date()) && !isToday(mCurrentDate) && !isTomorrow(mCurrentDate);
        setDate(mCurrentDate);
        setupCalendarView();
        setupTimePicker();
        setupWeekdaysBar();
        setupRepeatCheckbox();
        bindStationInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    /**
     * Menu items open consent, privacy, mail, store and share screens. Rate and share need a
     * network; without one, a centred toast is shown instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.change_consent:
                Intent consentIntent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                consentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(consentIntent);
                break;
            case R.id.contact:
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("message/rfc822");
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // If no mail app can handle the intent, the exception is swallowed and nothing
                // happens.
                try {
                    startActivity(Intent.createChooser(mailIntent, "Send mail..."));
                    break;
                } catch (ActivityNotFoundException e) {
                    break;
                }
            case R.id.privacy:
                Intent privacyIntent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                privacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacyIntent);
                break;
            case R.id.rate:
                if (isOnline()) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateIntent);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.share:
                if (isOnline()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:http://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(shareIntent, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * After each tap, mSelectedDays is rebuilt from the bar's current highlights, so it always
     * mirrors the UI.
     */
    @Override
    public void onWeekdaysItemClicked(int attachId, WeekdaysDataItem weekdaysDataItem) {
        mSelectedDays = null;
        mSelectedDays = new ArrayList<>();
        for (WeekdaysDataItem weekdaysItem : weekdaysDS.getWeekdaysItems()) {
            if (weekdaysItem.isSelected()) {
                mSelectedDays.add(weekdaysItem.getCalendarDayId());
            }
        }
    }

    /**
     * The first highlighted item sets mIsSingleDaySelected and ends the loop; with none
     * highlighted the flag and the checkbox end up false.
     */
    @Override
    public void onWeekdaysSelected(int attachId, ArrayList<WeekdaysDataItem> selectedItems) {
        for (WeekdaysDataItem weekdaysItem : selectedItems) {
            if (weekdaysItem.isSelected()) {
                mIsSingleDaySelected = true;
                updateStatus();
                // Choosing a weekday switches off specific-date mode, and a toast says so.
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
        // Checking the box here triggers the checkbox listener. Because the flag is already true,
        // the user's days are kept rather than all days being selected.
        repeatCheckBox.setChecked(mIsSingleDaySelected);
    }

    /**
     * Shows the date with a today or tomorrow prefix where that applies. Formatting errors are
     * only logged and leave the old text.
     */
    public void setDate(Date date) {
        try {
            dateFormat = new SimpleDateFormat("EEE, dd MMM");
            dateText = dateFormat.format(date);
            if (isToday(date)) {
                selectedDateTextView.setText(getString(R.string.alarm_today) + dateText);
            } else if (isTomorrow(date)) {
                selectedDateTextView.setText(getString(R.string.alarm_tomorrow) + dateText);
            } else {
                selectedDateTextView.setText(dateText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * With repeat on, the label lists the first three letters of each highlighted day. For
     * example, Monday and Wednesday give "Mon, Wed", after the trailing ", " is cut. With nothing
     * highlighted the label is empty, and with repeat off it shows the date.
     */
    public void updateStatus() {
        if (repeatCheckBox.isChecked()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (WeekdaysDataItem weekdaysItem : weekdaysDS.getWeekdaysItems()) {
                if (weekdaysItem.isSelected()) {
                    if (weekdaysItem.getLabel().length() >= 3) {
                        stringBuilder.append(weekdaysItem.getLabel().substring(0, 3));
                    } else {
                        stringBuilder.append(weekdaysItem.getLabel());
                    }
                    stringBuilder.append(", ");
                }
            }
            if (stringBuilder.length() > 2) {
                selectedDateTextView.setText(stringBuilder.substring(0, stringBuilder.length() - 2));
                return;
            } else {
                selectedDateTextView.setText(stringBuilder.toString());
                return;
            }
        }
        setDate(mCurrentDate);
    }
}
