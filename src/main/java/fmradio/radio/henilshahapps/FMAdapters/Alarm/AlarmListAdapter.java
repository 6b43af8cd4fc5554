/*
 * Shows each stored alarm as a list row with its program name, time, station, and either a one-off
 * date or a strip of weekday labels. For repeating alarms, loadSelectedDays rebuilds the shared
 * selectedDays field from the alarm's comma-separated day ids, and onBindViewHolder hands that
 * field to a new AlarmSelectedDaysAdapter on the row's horizontal RecyclerView. The
 * alarmDeleteFunctionActive flag decides whether each row shows its delete radio button or its
 * on/off switch. Taps on a row's parent layout go to mClickListener with the adapter position.
 */
package fmradio.radio.henilshahapps.FMAdapters.Alarm;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.FMModel.AlarmSelectedDaysModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.alarmhelper.AlarmHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.AlarmsViewHolder> {

    /**
     * Replaced with a fresh seven-entry list by each loadSelectedDays call, so each bound row's
     * nested adapter gets its own list.
     */
    private List<AlarmSelectedDaysModel> selectedDays;
    private final AlarmHelper alarmHelper;
    private final List<AlarmModel> alarms;
    private DataSource dataSource;

    private boolean alarmDeleteFunctionActive;

    public final Context mContext;

    /**
     * Parallel to dayLabels: index i pairs id i+1 with the label at i, so id 1 is the first "S"
     * and id 7 the last.
     */
    private final Integer[] dayIds = new Integer[]{1, 2, 3, 4, 5, 6, 7};
    private final String[] dayLabels = new String[]{"S", "M", "T", "W", "T", "F", "S"};

    private AlarmSelectedDaysAdapter selectedDaysAdapter;


    public AlarmListAdapter(List<AlarmModel> items, Context mContext) {
        this.alarms = items;
        this.mContext = mContext;
        this.alarmHelper = new AlarmHelper(mContext);
        if (dataSource == null) {
            dataSource = new DataSource(mContext);
            dataSource.open();
        }
    }

    private String formatDate(long milliSeconds) {
        return DateFormat.format("EEE, dd MMM", new Date(milliSeconds)).toString();
    }

    /**
     * Builds a 24-hour "HH:mm" string in the device time zone by zero-padding hour and minute, so
     * 9 h 5 min gives "09:05" and 14 h 30 min gives "14:30".
     */
    private String formatTime(long milliSeconds) {
        String hours;
        String minutes;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        if (calendar.getTime().getHours() < 10) {
            hours = "0" + calendar.getTime().getHours();
        } else {
            hours = calendar.getTime().getHours() + "";
        }
        if (calendar.getTime().getMinutes() < 10) {
            minutes = "0" + calendar.getTime().getMinutes();
        } else {
            minutes = calendar.getTime().getMinutes() + "";
        }
        return hours + ":" + minutes;
    }


    /**
     * Returns all seven days with the ones named in data.getDaysOfWeek() selected, and also stores
     * the list in selectedDays, which the caller reads.
     */
    private List<AlarmSelectedDaysModel> loadSelectedDays(AlarmModel data) {

        selectedDays = new ArrayList<>();


        for (int i = 0; i < dayLabels.length; i++) {
            AlarmSelectedDaysModel day = new AlarmSelectedDaysModel();
            day.setDayId(dayIds[i]);
            day.setDayName(dayLabels[i]);
            day.setSelected(false);

            selectedDays.add(day);
        }

        // A one-off alarm or an empty day string leaves all seven days unselected.
        if (!data.isRepeat() || data.getDaysOfWeek().length() == 0)
            return selectedDays;
        // A string of only commas such as ",," splits into zero pieces, which the next check turns
        // into an all-unselected result.
        String[] daysArray = data.getDaysOfWeek().split(",");
        if (daysArray.length <= 0)
            return selectedDays;
        for (String s : daysArray) {
            // A piece that is not a plain integer, such as " 3" with a space, makes
            // Integer.parseInt throw NumberFormatException. Ids outside 1 to 7 match no entry and
            // are skipped, so "2,4" selects M and W.
            int dayId = Integer.parseInt(s);
            if (selectedDays.get(0).getDayId() == dayId) {
                selectedDays.get(0).setSelected(true);
            } else if (selectedDays.get(1).getDayId() == dayId) {
                selectedDays.get(1).setSelected(true);
            } else if (selectedDays.get(2).getDayId() == dayId) {
                selectedDays.get(2).setSelected(true);
            } else if (selectedDays.get(3).getDayId() == dayId) {
                selectedDays.get(3).setSelected(true);
            } else if (selectedDays.get(4).getDayId() == dayId) {
                selectedDays.get(4).setSelected(true);
            } else if (selectedDays.get(5).getDayId() == dayId) {
                selectedDays.get(5).setSelected(true);
            } else if (selectedDays.get(6).getDayId() == dayId) {
                selectedDays.get(6).setSelected(true);
            }
        }
        return selectedDays;
    }



    public class AlarmsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public Switch mAlarmActivate_swt;
        public TextView mAlarmName_tv;
        public TextView mAlarmTime_tv;
        public TextView mAlarmDate_tv;
        public TextView mAlarmStationName;
        public RecyclerView mAlarmSelectedDays;
        public RadioButton mAlarmSelection_rb;
        private final LinearLayout itemParent;


        public AlarmsViewHolder(View itemView) {
            super(itemView);

            mAlarmActivate_swt = itemView.findViewById(R.id.id_alarm_activate_swt);
            mAlarmName_tv = itemView.findViewById(R.id.id_alarm_name_tv);
            mAlarmTime_tv = itemView.findViewById(R.id.id_alarm_time_tv);
            mAlarmDate_tv = itemView.findViewById(R.id.id_alarm_date_tv);
            mAlarmSelectedDays = itemView.findViewById(R.id.id_alarm_weekday_bar);
            mAlarmSelection_rb = itemView.findViewById(R.id.id_item_selection_rb);
            itemParent = itemView.findViewById(R.id.id_alarm_item_parent);
            mAlarmStationName = itemView.findViewById(R.id.id_alarm_station_name_tv);


            // Set once per holder so the weekday strip lays out in a row; only its adapter changes
            // on each bind.
            mAlarmSelectedDays.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

            itemParent.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.id_alarm_item_parent:
                    // A null listener means row taps are ignored.
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
            }

        }

    }


    @Override
    public int getItemCount() {
        return alarms.size();
    }

    @Override
    public void onBindViewHolder(final AlarmsViewHolder holder, int position) {
        // Both visibility branches below set every affected view, because a recycled holder would
        // otherwise keep the previous alarm's layout.
        if (position != RecyclerView.NO_POSITION) {
            final AlarmModel alarm = alarms.get(position);

            //set alarm program name
            holder.mAlarmName_tv.setText(alarm.getAlarmProgramName());

            //set alarm time
            holder.mAlarmTime_tv.setText(formatTime(alarm.getAlarmTime()));

            //set alarm station name
            holder.mAlarmStationName.setText(alarm.getAlarmStationName());

            //set alarm repeat, if exist
            if (alarm.isRepeat()) {
                // Must run before the next line, which reads the selectedDays field rather than
                // this call's return value.
                loadSelectedDays(alarm);
                selectedDaysAdapter = new AlarmSelectedDaysAdapter(selectedDays, mContext);
                holder.mAlarmSelectedDays.setAdapter(selectedDaysAdapter);
                holder.mAlarmSelectedDays.setVisibility(View.VISIBLE);
                holder.mAlarmDate_tv.setVisibility(View.GONE);
            } else {
                holder.mAlarmDate_tv.setText(formatDate(alarm.getAlarmTime()));
                holder.mAlarmSelectedDays.setVisibility(View.GONE);
                holder.mAlarmDate_tv.setVisibility(View.VISIBLE);
            }

            //set alarm activate/deactivate
            holder.mAlarmActivate_swt.setChecked(alarm.isActive());

            // Set on every bind, even when the radio button is hidden, so switching into delete
            // mode shows each alarm's current mark.
            holder.mAlarmSelection_rb.setChecked(alarm.isSelectedToDelete());


            //set alarm selection or activate view
            if (alarmDeleteFunctionActive) {
                holder.mAlarmSelection_rb.setVisibility(View.VISIBLE);
                holder.mAlarmActivate_swt.setVisibility(View.GONE);
            } else {
                holder.mAlarmSelection_rb.setVisibility(View.GONE);
                holder.mAlarmActivate_swt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public AlarmsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alarm_list_item, parent, false));
    }


    public boolean getAlarmDeleteFunctionActivate() {
        return alarmDeleteFunctionActive;
    }

    /**
     * Only stores the flag; rows already on screen keep their controls until they are bound again,
     * so callers must notify the adapter afterwards.
     */
    public void setAlarmDeleteFunctionActivate(boolean activate) {
        alarmDeleteFunctionActive = activate;
    }



    public interface ItemClickListener {

        /**
         * Receives the tapped view and its adapter position.
         */
        void onItemClick(View view, int position);
        void onLongClick(View view, int position);

    }

    public ItemClickListener mClickListener;
}
