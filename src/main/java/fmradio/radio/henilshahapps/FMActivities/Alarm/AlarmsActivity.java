/*
 * Shows the user's radio alarms in a list loaded from the DataSource database, and lets the user
 * add, edit, switch on or off, and bulk-delete them. Loading goes through reloadAlarms, which also
 * moves past one-time alarms forward a day and re-registers alarms whose id is 0 through
 * replaceAlarm; refreshAlarmList only reloads. A row's switch calls setAlarmActive or
 * setAlarmDeActive, which schedule or stop the alarm through AlarmHelper and write it back. A long
 * press installs a new adapter in delete mode, where taps toggle selection and the toolbar shows
 * the count; back or delete leaves that mode through resetToolbarState.
 */
package fmradio.radio.henilshahapps.FMActivities.Alarm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.MediaBaseActivity;
import fmradio.radio.henilshahapps.FMAdapters.Alarm.AlarmListAdapter;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.alarmhelper.AlarmHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Serves as the adapter's item-click callback and as the click listener for the toolbar delete
 * button.
 */
public class AlarmsActivity extends MediaBaseActivity implements
        AlarmListAdapter.ItemClickListener, View.OnClickListener {

    /**
     * Intent extra key under which a tapped AlarmModel is handed to AlarmUpdateActivity.
     */
    public static String KEY_ALARM_DATA = "alarm_data";
    /**
     * Request codes that onActivityResult uses to tell which screen returned; both lead to
     * reloadAlarms on RESULT_OK.
     */
    public static int NEW_ALARM_REQUEST_CODE = 311;
    public static int UPDATE_ALARM_REQUEST_CODE = 312;
    public RecyclerView mAlarmList_rv;
    /**
     * List currently shown. It is replaced on every reload, and the delete-selection flags live on
     * these model objects, so a reload drops any selection.
     */
    public List<AlarmModel> mAlarmList;
    /**
     * Rebuilt on every non-empty load and on each long press. It stays null until a non-empty list
     * has loaded, which is why onBackPressed and the select-all methods check it.
     */
    public AlarmListAdapter mAdapter;
    Toolbar toolbar;
    public TextView mToolbarHeading_tv;
    private FloatingActionButton addAlarmFab;
    private RelativeLayout listDataLayout;
    private ImageView deleteButton;
    /**
     * Opened in onCreate and used by reloadAlarms to store shifted one-time alarms;
     * setAlarmDeActive swaps in a new instance.
     */
    private DataSource updateDataSource;
    private AlarmHelper alarmHelper;
    /**
     * Created lazily, and replaced by scheduleAlarm and replaceAlarm. Every use opens it, runs one
     * query and closes it again.
     */
    private DataSource dataSource;
    private LinearLayout emptyDataLayout, selectAllLayout;
    /**
     * Reset to false by setAlarmActive, scheduleAlarm and reloadAlarms.
     */
    private boolean alarmUpdatePending;
    private boolean alarmSavePending;

    /**
     * True only when the stored alarm instant is strictly earlier than now; an alarm at exactly
     * the current millisecond is not past. The Calendar steps only turn milliseconds into Dates.
     */
    private boolean isAlarmPast(AlarmModel alarmModel) {
        //get current date time
        Calendar rightNowCalendar = Calendar.getInstance();
        rightNowCalendar.setTimeInMillis(System.currentTimeMillis());
        Date currentDateTime = rightNowCalendar.getTime();

        Calendar calendarAlarm = Calendar.getInstance();
        calendarAlarm.setTimeInMillis(alarmModel.getAlarmTime());
        Date alarmDateTime = calendarAlarm.getTime();

        return alarmDateTime.before(currentDateTime);
    }

    /**
     * Reads every stored alarm and reports a clash when an active one has the same day label and
     * the same hour:minute, e.g. "Mon, 05 Feb" and "7:30" on both sides. Inactive rows never
     * clash. The day label has no year, and the alarm's own stored row is not skipped, so an alarm
     * already saved as active matches itself.
     */
    private boolean isDuplicateAlarm(AlarmModel alarmModel) {
        //get all alarm list
        //for loop through it and check time
        if (dataSource == null)
            dataSource = new DataSource(this.getApplicationContext());
        dataSource.open();
        List<AlarmModel> alarmModelList = dataSource.getAlarmsList();
        dataSource.close();

        // No stored alarms, or a null result, means nothing can clash.
        if (alarmModelList == null || alarmModelList.size() <= 0)
            return false;

        for (int i = 0; i < alarmModelList.size(); i++) {
            AlarmModel currentAlarmModel = alarmModelList.get(i);
            //format both the date
            String currentDiffDate = formatDate(currentAlarmModel.getAlarmTime());
            String addingDiffDate = formatDate(alarmModel.getAlarmTime());
            String currentAlarmDate = formatTime(currentAlarmModel.getAlarmTime());
            String addingAlarmDate = formatTime(alarmModel.getAlarmTime());

            if (currentDiffDate.equalsIgnoreCase(addingDiffDate)
                    && currentAlarmDate.equalsIgnoreCase(addingAlarmDate)
                    && currentAlarmModel.isActive()) {//duplicate alarm
                return true;
            }
        }
        return false;
    }

    /**
     * Repeating alarms never count as expired. A one-time alarm counts as expired when its time is
     * at or before now, so exact equality also counts, unlike isAlarmPast.
     */
    private boolean isExpiredOneTimeAlarm(AlarmModel alarmModel) {
        boolean isOneTimeAlarm = !alarmModel.isRepeat();

        if (!isOneTimeAlarm)
            return false;

        //get current time
        //check one time alarm before current time
        Calendar rightNowCalendar = Calendar.getInstance();
        rightNowCalendar.setTimeInMillis(System.currentTimeMillis());
        Date currentDate = rightNowCalendar.getTime();

        Calendar calendarStartDate = Calendar.getInstance();
        calendarStartDate.setTimeInMillis(alarmModel.getAlarmTime());

        Date startDate = calendarStartDate.getTime();
        int comparedValue = startDate.compareTo(currentDate);

        // A negative compareTo means the start date is earlier than now.
        if (comparedValue < 0) {//expired
            return true;
        } else if (comparedValue == 0) {
            if (startDate.getTime() == currentDate.getTime()
                    || startDate.getTime() < currentDate.getTime())
                return true;
        }
        return false;
    }

    /**
     * Leaves the delete-mode toolbar: it shows the add button, hides select-all and delete, and
     * clears every selection flag through setAllAlarmUnSelected. That call also rewrites the
     * heading. It does not turn off the adapter's own delete-mode flag.
     */
    private void resetToolbarState() {
        addAlarmFab.setVisibility(View.VISIBLE);
        selectAllLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        mToolbarHeading_tv.setText(getString(R.string.alarm_heading));
        setAllAlarmUnSelected();
    }

    /**
     * Passes each flagged alarm to a fresh AlarmHelper's removeAlarm, then reloads from the
     * database. The reload builds a new adapter that is not in delete mode and resets the toolbar.
     */
    private void deleteSelectedAlarms() {
        AlarmHelper alarmHelper = new AlarmHelper(this);
        //get selected alarms to be delete
        if (mAlarmList.size() > 0) {
            for (int i = 0; i < mAlarmList.size(); i++) {
                AlarmModel alarmModel = mAlarmList.get(i);
                if (alarmModel.isSelectedToDelete()) {
                    alarmHelper.removeAlarm(alarmModel);
                }
            }
        }
        reloadAlarms();
    }

    /**
     * Builds the new id by appending a random 0..50 to the station id and parsing the result, e.g.
     * station 12 and draw 7 give "127", then 127. Any exception, such as a NumberFormatException
     * when the joined text is not a valid int, returns null, and replaceAlarm treats null as a
     * reason to stop. The copy is always active, and its selection flag is left at the model's
     * default.
     */
    private AlarmModel cloneAlarmWithNewId(AlarmModel alarmModel) {
        try {
            String alarmIdString = alarmModel.getAlarmStationId() + "" + randomInt(0, 50);
            int alarmId = Integer.parseInt(alarmIdString);//create new unique id

            AlarmModel updatedAlarmModel = new AlarmModel();
            updatedAlarmModel.setAlarmStationId(alarmModel.getAlarmStationId());
            updatedAlarmModel.setAlarmStationCountry(alarmModel.getAlarmStationCountry());
            updatedAlarmModel.setAlarmStationGenre(alarmModel.getAlarmStationGenre());
            updatedAlarmModel.setAlarmStationName(alarmModel.getAlarmStationName());
            updatedAlarmModel.setAlarmStationImage(alarmModel.getAlarmStationImage());
            updatedAlarmModel.setAlarmId(alarmId);
            updatedAlarmModel.setAlarmProgramName(alarmModel.getAlarmProgramName());
            updatedAlarmModel.setRepeat(alarmModel.isRepeat());
            updatedAlarmModel.setAlarmTime(alarmModel.getAlarmTime());
            updatedAlarmModel.setDaysOfWeek(alarmModel.getDaysOfWeek());
            updatedAlarmModel.setActive(true);

            return updatedAlarmModel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Day label without a year, in the default locale. It is used only as a comparison key in
     * isDuplicateAlarm.
     */
    private String formatDate(long alarmTime) {
        String formattedDate = DateFormat.format("EEE, dd MMM", new Date(alarmTime)).toString();
        return formattedDate;
    }

    /**
     * Adds the today or tomorrow string resource in front of the formatted day when the date falls
     * on one of them. On any exception it logs and returns an empty string.
     */
    private String formatAlarmDate(Date alarmTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM");
            String formattedDate = format.format(alarmTime);
            if (isToday(alarmTime)) {
                return getString(R.string.alarm_today) + formattedDate;
            } else if (isTomorrow(alarmTime)) {
                return getString(R.string.alarm_tomorrow) + formattedDate;
            } else {
                return formattedDate;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Inclusive at both ends: nextInt(max - min + 1) gives 0..max-min, so (0, 50) yields 0 to 50.
     * Each call creates a new Random.
     */
    private int randomInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Splits the gap between the alarm and now into hours and minutes and cuts off the seconds.
     * For example, 2 h 5 min 40 s ahead gives hours 2 and minutes 5, so alarm_in_hours(2, 5) is
     * shown, and 25 h ahead gives hours 25. A gap of 30 s gives 0 and 0, so the
     * less-than-a-minute text is shown.
     */
    private String formatTimeRemaining(long alarmTime) {
        //calculate remaining time
        long SECOND_MILLIS = 1000;
        long MINUTE_MILLIS = 60 * SECOND_MILLIS;
        long HOUR_MILLIS = 60 * MINUTE_MILLIS;
        //Get current date time
        Calendar rightNowCalendar = Calendar.getInstance();
        long now = rightNowCalendar.getTimeInMillis();
        final long timeDiff = alarmTime - now;
        final long minutesInMilli = MINUTE_MILLIS;
        final long hoursInMilli = HOUR_MILLIS;

        long elapsedHours = timeDiff / hoursInMilli;
        long elapsedMinutes = timeDiff % hoursInMilli / minutesInMilli;
        if (elapsedHours == 0 && elapsedMinutes == 0) {
            return getString(R.string.alarm_in_less_than_one_min);
        } else if (elapsedHours == 0) {
            return getString(R.string.alarm_in_minutes, elapsedMinutes);
        } else {
            return getString(R.string.alarm_in_hours, elapsedHours, elapsedMinutes);
        }
    }

    /**
     * Builds "hour:minute" from the 24-hour clock in the default time zone with no zero padding,
     * so 07:05 becomes "7:5". Both sides of the isDuplicateAlarm check are built the same way, so
     * equal times still compare equal.
     */
    private String formatTime(long alarmTime) {
        Calendar rightNowCalendar = Calendar.getInstance();
        rightNowCalendar.setTimeInMillis(alarmTime);

        int hour = rightNowCalendar.getTime().getHours();
        int minute = rightNowCalendar.getTime().getMinutes();
        String formattedTime = hour + ":" + minute;

        return formattedTime;
    }

    private boolean isToday(Date alarmTime) {
        return DateUtils.isToday(alarmTime.getTime());
    }

    /**
     * Moves the date back 24 hours and asks whether that falls today. For example, tomorrow 08:00
     * becomes today 08:00, which returns true.
     */
    private boolean isTomorrow(Date alarmTime) {
        return DateUtils.isToday(alarmTime.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Refuses an alarm that clashes with another active one at the same minute, with a toast.
     * Otherwise it registers the alarm with AlarmHelper, and only if that returns true does it
     * store the row under its id, show when the alarm will ring and refresh the list. If setAlarm
     * fails, nothing is stored and no message appears. After a clash, the in-memory model keeps
     * whatever active flag the caller set.
     */
    private void scheduleAlarm(AlarmModel activeAlarmModel) {
        //check which currentAlarmModel time not duplicate
        if (isDuplicateAlarm(activeAlarmModel)) {
            Toast.makeText(this, getString(R.string.alarm_error_on_same_time), Toast.LENGTH_SHORT).show();
            return;
        }

        if (alarmHelper.setAlarm(activeAlarmModel)) {//save in database
            dataSource = new DataSource(getApplicationContext());
            dataSource.open();
            dataSource.updateAlarm(activeAlarmModel, String.valueOf(activeAlarmModel.getAlarmId()));
            dataSource.close();
            alarmUpdatePending = false;
            alarmSavePending = false;
            // One-time alarms get a message that depends on the day: time remaining for today or
            // tomorrow, and the formatted date for later days. Repeating alarms get the general
            // success text.
            if (!activeAlarmModel.isRepeat()) {
                Date alarmDateObj = new Date(activeAlarmModel.getAlarmTime());
                if (isToday(alarmDateObj)) {//remaining time
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.alarm_today_txt, formatTimeRemaining(activeAlarmModel.getAlarmTime())),
                            Toast.LENGTH_SHORT).show();
                } else if (isTomorrow(alarmDateObj)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.alarm_tomorrow_txt, formatTimeRemaining(activeAlarmModel.getAlarmTime())),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.alarm_specific_txt, formatAlarmDate(alarmDateObj)),
                            Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(getApplicationContext(),
                        getString(R.string.alarm_success_set),
                        Toast.LENGTH_SHORT).show();
            }
            // Uses refreshAlarmList, so no shifting or replacing pass runs here. The new adapter
            // also ends any delete mode.
            refreshAlarmList();
        }
    }

    /**
     * Reads the list from the database, installs a new adapter and switches between the list and
     * empty layouts. It then runs a maintenance pass over the rows before resetting the toolbar.
     */
    private void reloadAlarms() {
        //fetch data from database
        if (dataSource == null)
            dataSource = new DataSource(this.getApplicationContext());
        dataSource.open();
        mAlarmList = dataSource.getAlarmsList();
        dataSource.close();

        if (mAlarmList != null && mAlarmList.size() > 0) {
            mAdapter = new AlarmListAdapter(mAlarmList, getApplicationContext());
            mAlarmList_rv.setAdapter(mAdapter);
            emptyDataLayout.setVisibility(View.GONE);
            listDataLayout.setVisibility(View.VISIBLE);

            //check for pending task

            for (int i = 0; i < mAlarmList.size(); i++) {
                AlarmModel alarm = mAlarmList.get(i);
                //check already expired
                //reset alarm if it is one time
                if (!alarm.isRepeat()) {//one time alarm
                    // A past one-time alarm moves forward exactly one day. For example, 07:00
                    // yesterday becomes 07:00 today, even if 07:00 today has already passed, and a
                    // week-old time stays in the past. Only the stored row changes; nothing is
                    // rescheduled with AlarmHelper here.
                    if (isAlarmPast(alarm)) {//past time
                        //make future one
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(alarm.getAlarmTime());
                        c.add(Calendar.DATE, 1);
                        alarm.setAlarmTime(c.getTimeInMillis());

                        updateDataSource.open();
                        updateDataSource.updateAlarm(alarm, String.valueOf(alarm.getAlarmId()));
                        updateDataSource.close();
                    }
                }

                //alarm without an id gets a new one
                //remove old alarm and replace with new one
                if (alarm.getAlarmId() == 0) {
                    replaceAlarm(alarm);
                }
            }
            // Needed so rows whose times were shifted in place show the new value.
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        } else {
            emptyDataLayout.setVisibility(View.VISIBLE);
            listDataLayout.setVisibility(View.GONE);
        }
        if (alarmUpdatePending) {
            //reset the alarmUpdatePending
            alarmUpdatePending = false;
        }
        resetToolbarState();
    }

    /**
     * Same load and layout switching as reloadAlarms, without the shifting and id-replacement
     * pass.
     */
    private void refreshAlarmList() {
        if (dataSource == null)
            dataSource = new DataSource(this.getApplicationContext());
        dataSource.open();
        mAlarmList = dataSource.getAlarmsList();
        dataSource.close();

        if (mAlarmList != null && mAlarmList.size() > 0) {
            mAdapter = new AlarmListAdapter(mAlarmList, getApplicationContext());
            mAlarmList_rv.setAdapter(mAdapter);
            emptyDataLayout.setVisibility(View.GONE);
            listDataLayout.setVisibility(View.VISIBLE);
        } else {
            emptyDataLayout.setVisibility(View.VISIBLE);
            listDataLayout.setVisibility(View.GONE);
        }
        resetToolbarState();
    }

    /**
     * Runs only when AlarmHelper reports it removed the previous registration. The clone with a
     * new id is dropped if it could not be built, clashes with an active alarm at the same minute,
     * or is a one-time alarm already due. Otherwise it is scheduled, inserted as a new row and the
     * list is reloaded; the old row with id 0 is not deleted here.
     */
    private void replaceAlarm(AlarmModel alarm) {
        //remove previous alarm
        //set alarm with new unique id
        if (alarmHelper.removePreviousAlarm(alarm)) {
            //clone that model and schedule that one
            AlarmModel updatedAlarm = cloneAlarmWithNewId(alarm);
            if (updatedAlarm == null || isDuplicateAlarm(updatedAlarm) || isExpiredOneTimeAlarm(updatedAlarm)) {
                return;
            }
            if (alarmHelper.setAlarm(updatedAlarm)) {
                dataSource = new DataSource(getApplicationContext());
                dataSource.open();
                dataSource.insertAlarm(updatedAlarm);
                dataSource.close();
                reloadAlarms();
            }
        }
    }

    /**
     * Puts the toolbar in delete mode: it hides the add button, shows select-all and delete, and
     * sets the heading to the selected count.
     */
    public void activeDeleteMethod() {
        addAlarmFab.setVisibility(View.GONE);
        selectAllLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        mToolbarHeading_tv.setText(getSelectedAlarmCount());
    }

    /**
     * Counts rows flagged for deletion. With none it returns the normal heading; otherwise it
     * returns the number as text, e.g. 3 gives "3".
     */
    public String getSelectedAlarmCount() {
        int selectedCount = 0;
        if (mAlarmList.size() > 0) {
            for (int x = selectedCount; x < mAlarmList.size(); x++) {
                if (mAlarmList.get(x).isSelectedToDelete()) {
                    selectedCount++;
                }
            }
        }
        if (selectedCount == 0) {
            return getString(R.string.alarm_heading);
        }
        return "" + selectedCount;
    }

    /**
     * Counts a connection that is still being set up as online. The result gates only the share
     * and rate menu actions.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Both request codes reload on RESULT_OK; a cancelled result leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == NEW_ALARM_REQUEST_CODE) {
            reloadAlarms();
        } else if (resultCode == RESULT_OK && requestCode == UPDATE_ALARM_REQUEST_CODE) {
            reloadAlarms();
        }
    }

    /**
     * Back first leaves delete mode if it is on. mAdapter is null when no list has loaded, and
     * then back acts normally.
     */
    @Override
    public void onBackPressed() {
        if (mAdapter == null) {
            super.onBackPressed();
        } else if (mAdapter.getAlarmDeleteFunctionActivate()) {
            mAdapter.setAlarmDeleteFunctionActivate(false);
            mAdapter.notifyDataSetChanged();
            addAlarmFab.setVisibility(View.VISIBLE);
            resetToolbarState();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the toolbar delete button registers this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_delete_button:
                deleteSelectedAlarms();
                break;
        }
    }

    /**
     * Views, alarmHelper and updateDataSource must all be set before reloadAlarms runs, because it
     * uses every one of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        selectAllLayout = findViewById(R.id.toolbar_select_all_ll);
        CheckBox selectAllCheckBox = findViewById(R.id.toolbar_select_all_rb);
        mToolbarHeading_tv = findViewById(R.id.id_toolbar_heading_tv);

        deleteButton = findViewById(R.id.toolbar_delete_button);
        addAlarmFab = findViewById(R.id.id_add_alarms_fab_btn);
        listDataLayout = findViewById(R.id.id_list_data_lyt);
        emptyDataLayout = findViewById(R.id.id_empty_data_lyt);
        mAlarmList_rv = findViewById(R.id.id_alarm_list_rv);
        mAlarmList_rv.setLayoutManager(new LinearLayoutManager(AlarmsActivity.this, RecyclerView.VERTICAL, false));
        //database init
        alarmHelper = new AlarmHelper(AlarmsActivity.this);
        // Opened here; reloadAlarms still opens it again before each update and closes it
        // afterwards.
        if (updateDataSource == null) {
            updateDataSource = new DataSource(AlarmsActivity.this);
            updateDataSource.open();
        }
        addAlarmFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent createOrUpdateIntent = new Intent(getApplicationContext(), AlarmSetActivity.class);
                startActivityForResult(createOrUpdateIntent, NEW_ALARM_REQUEST_CODE);
            }
        });
        //adapter init
        reloadAlarms();

        // A tap does not act at once: it attaches switch and row-click listeners to the touched
        // row view, with the position captured at that moment. Because RecyclerView reuses row
        // views, each touch binds them again to the current position.
        mAlarmList_rv.addOnItemTouchListener(new RecyclerItemTouchListener(AlarmsActivity.this,
                mAlarmList_rv, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // NO_POSITION (-1) is the adapter position reported for a child that has no
                // current adapter position.
                if (position != RecyclerView.NO_POSITION) {
                    Switch switchActive = view.findViewById(R.id.id_alarm_activate_swt);
                    switchActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                setAlarmActive(position);
                            } else {
                                setAlarmDeActive(position);
                            }
                        }
                    });
                    LinearLayout parentLayout = view.findViewById(R.id.id_alarm_item_parent);
                    parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In delete mode a tap toggles that row's selection and updates the
                            // count; otherwise the alarm opens for editing.
                            if (mAdapter.getAlarmDeleteFunctionActivate()) {
                                mAlarmList.get(position).setSelectedToDelete(!mAlarmList.get(position).isSelectedToDelete());
                                mAdapter.notifyDataSetChanged();
                                mToolbarHeading_tv.setText(getSelectedAlarmCount());
                            } else {
                                Intent intent = new Intent(getApplicationContext(), AlarmUpdateActivity.class);
                                intent.putExtra(KEY_ALARM_DATA, mAlarmList.get(position));
                                startActivityForResult(intent, UPDATE_ALARM_REQUEST_CODE);
                            }
                        }
                    });
                }
            }

            // A long press marks the row and swaps in a new adapter with delete mode on. Later
            // calls on mAdapter therefore reach this new instance.
            @Override
            public void onLongClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    if (mAlarmList != null && mAlarmList.size() > 0) {
                        AlarmModel selectedAlarm = mAlarmList.get(position);
                        selectedAlarm.setSelectedToDelete(true);

                        mAdapter = new AlarmListAdapter(mAlarmList, getApplicationContext());
                        mAdapter.setAlarmDeleteFunctionActivate(true);
                        mAlarmList_rv.setAdapter(mAdapter);
                        activeDeleteMethod();
                    }
                }
            }
        }));
        deleteButton.setOnClickListener(this);

        // Unchecking clears every flag. resetToolbarState also clears the flags but does not
        // change this checkbox.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setAllAlarmSelected();
                } else {
                    setAllAlarmUnSelected();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    /**
     * Same behaviour as the row click bound in onCreate: toggle the selection in delete mode,
     * otherwise open the editor.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position != RecyclerView.NO_POSITION) {
            if (mAdapter.getAlarmDeleteFunctionActivate()) {
                mAlarmList.get(position).setSelectedToDelete(!mAlarmList.get(position).isSelectedToDelete());
                mAdapter.notifyDataSetChanged();
                mToolbarHeading_tv.setText(getSelectedAlarmCount());
            } else {
                Intent intent = new Intent(getApplicationContext(), AlarmUpdateActivity.class);
                intent.putExtra(KEY_ALARM_DATA, mAlarmList.get(position));

                startActivityForResult(intent, UPDATE_ALARM_REQUEST_CODE);
            }
        }
    }

    /**
     * Home goes through onBackPressed, so it leaves delete mode before leaving the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.share: {

                // Share and rate need a connection; without one, a centred toast is shown instead.
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:"
                            + "http://play.google.com/store/apps/details?id=" + this.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, "Share with Friends"));

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);// displaying message on screen
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            }
            case R.id.rate: {
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);// displaying message on screen
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            }
            case R.id.contact: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // If nothing can handle the mail intent, the ActivityNotFoundException is caught
                // and nothing happens.
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {

                }
                return true;
            }
            case R.id.privacy: {

                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }

            case R.id.change_consent: {
                Intent intent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes the up arrow through the same back logic.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sets the flag in memory before scheduling; scheduleAlarm then checks for clashes and stores
     * the row.
     */
    public void setAlarmActive(int position) {
        //get alarm model position_item from alarm list
        //search alarm in db
        //set alarm active
        //save new alarm in db
        //toast alarm active
        alarmUpdatePending = false;
        alarmSavePending = false;
        AlarmModel activeAlarmModel = mAlarmList.get(position);
        activeAlarmModel.setActive(true);
        scheduleAlarm(activeAlarmModel);
    }

    /**
     * The in-memory flag is cleared either way, but the row is written only when stopAlarm returns
     * true. The write uses a new DataSource that replaces updateDataSource and is closed
     * afterwards.
     */
    public void setAlarmDeActive(int position) {
        AlarmModel deActiveAlarmModel = mAlarmList.get(position);
        deActiveAlarmModel.setActive(false);
        if (alarmHelper.stopAlarm(deActiveAlarmModel)) {
            updateDataSource = new DataSource(getApplicationContext());
            updateDataSource.open();
            updateDataSource.updateAlarm(deActiveAlarmModel, String.valueOf(deActiveAlarmModel.getAlarmId()));
            updateDataSource.close();
        }
    }

    /**
     * The heading is updated only when an adapter exists.
     */
    public void setAllAlarmSelected() {
        //check if size >zero
        //make all selected
        //refresh the current screen
        //set text of toolbar Heading
        if (mAlarmList.size() > 0) {
            for (int i = 0; i < mAlarmList.size(); i++) {
                mAlarmList.get(i).setSelectedToDelete(true);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mToolbarHeading_tv.setText(getSelectedAlarmCount());
        }
    }

    /**
     * Also called from resetToolbarState, so it runs on every reload.
     */
    public void setAllAlarmUnSelected() {
        //check if size >zero
        //make all un-selected
        //refresh the current screen
        //set text of toolbar Heading
        if (mAlarmList.size() > 0) {
            for (int i = 0; i < mAlarmList.size(); i++) {
                mAlarmList.get(i).setSelectedToDelete(false);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mToolbarHeading_tv.setText(getSelectedAlarmCount());
        }
    }

    /**
     * Long presses are handled by RecyclerItemTouchListener instead, so this callback does
     * nothing.
     */
    @Override
    public void onLongClick(View view, int position) {
    }

    /**
     * Receives taps and long presses from RecyclerItemTouchListener, with the child's adapter
     * position, which may be -1.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches into tap and long-press callbacks. onSingleTapUp returning true makes the
     * detector report true on the finger-up event, which onInterceptTouchEvent turns into onClick.
     * Long presses come directly from the gesture callback.
     */
    class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final ClickListener listener;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Never intercepts, so rows and switches still receive their own touch events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
