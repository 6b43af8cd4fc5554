/*
 * Binds an AlarmSelectedDaysModel list to day-label cells. Each cell shows the day name, and its
 * background and text colours are picked from whether the day is selected.
 */
package fmradio.radio.henilshahapps.FMAdapters.Alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.FMModel.AlarmSelectedDaysModel;
import fmradio.radio.henilshahapps.R;

import java.util.List;

/**
 * Shows the seven day labels of one alarm's weekday bar; selected days stand apart in the colours
 * of the set screen's weekday bar.
 */
public class AlarmSelectedDaysAdapter extends RecyclerView.Adapter<AlarmSelectedDaysAdapter.DataViewHolder> {

    public class DataViewHolder extends RecyclerView.ViewHolder {

        public TextView mDayName;

        public DataViewHolder(View itemView) {
            super(itemView);

            mDayName = itemView.findViewById(R.id.id_day_tv);

        }
    }


    /**
     * Holds the caller's list by reference, so changes made to it later show up on the next bind.
     */
    private final List<AlarmSelectedDaysModel> days;
    private final Context context;


    public AlarmSelectedDaysAdapter(List<AlarmSelectedDaysModel> days, Context context) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(final DataViewHolder viewHolder, final int position) {

        AlarmSelectedDaysModel selectedDaysModel = days.get(position);

        viewHolder.mDayName.setText(selectedDaysModel.getDayName());
        // Selected days get the accent background with white text; other days get a transparent
        // background with half-black text.
        viewHolder.mDayName.setBackgroundColor(ContextCompat.getColor(context, selectedDaysModel.isSelected() ? R.color.colorAccent : android.R.color.transparent));
        viewHolder.mDayName.setTextColor(ContextCompat.getColor(context, selectedDaysModel.isSelected() ? android.R.color.white : R.color.half_black));
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return new DataViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_alarm_selected_day_item, viewGroup, false));
    }
}
