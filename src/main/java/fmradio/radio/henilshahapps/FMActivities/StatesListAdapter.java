/*
 * Binds state rows to a RecyclerView and filters them by name. It keeps two lists: originalList
 * holds every row last given to it, and filteredList holds what is on screen. Item count, binding
 * and click lookup all read filteredList. The activity fills the adapter through setDataList and
 * narrows it through getFilter, and row taps go back through the StateClickListener it was given.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.R;

import java.util.ArrayList;
import java.util.List;

public class StatesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    private List<StatesListModel> originalList;
    private List<StatesListModel> filteredList;
    private StateClickListener stateClickListener;

    /**
     * Both lists start out as the caller's own list rather than copies, until setDataList replaces
     * them with separate copies.
     */
    public StatesListAdapter(Context context, List<StatesListModel> arrayList) {
        this.context = context;
        this.originalList = arrayList;
        this.filteredList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return new StateViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate( R.layout.layout_states_list_item, viewGroup, false));
    }

    @Override
    public int getItemViewType(int position){
        // Every row uses the same layout, so one constant view type is returned for all positions.
        return 11102;
    }

    @Override
    public int getItemCount(){
        return filteredList.size();
    }

    public void setStateClickListener(StateClickListener stateClickListener) {
        this.stateClickListener = stateClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        try {
            StatesListModel data = filteredList.get(position);
            StateViewHolder holder = (StateViewHolder) viewHolder;
            if (data != null) {
                holder.nameText.setText(data.getStateName());
                // Shows the name's first character as a letter badge and tints the badge
                // background with the row's color string. An empty name, or a color that
                // Color.parseColor rejects, throws an exception; the catch only logs it, and the
                // row's views keep what they showed before.
                holder.firstLetterText.setText(data.getStateName().substring(0,1));
                holder.colorLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(data.getStateColor())));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the given rows into two new lists, so later changes to the caller's list don't reach
     * the adapter. Any earlier filter result is replaced by the full list.
     */
    public void setDataList(List<StatesListModel> datalist){
        originalList = new ArrayList<>();
        filteredList = new ArrayList<>();
        originalList.addAll(datalist);
        filteredList.addAll(datalist);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the state name; for example,
                // the query "RA" keeps a row named "Maharashtra". An empty query restores the full
                // list.
                String charString =  charSequence.toString().toLowerCase();
                List<StatesListModel> shownList;
                    if (charString.isEmpty()) {
                        shownList = originalList;
                    } else {
                        ArrayList<StatesListModel> filteredArrayList = new ArrayList<>();
                        for(int i = 0; i < originalList.size(); i++ ){
                            StatesListModel data = originalList.get(i);
                            if (data.getStateName().toLowerCase().contains(charString)) {
                                filteredArrayList.add(data);
                            }
                        }
                        shownList = filteredArrayList;
                    }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the UI thread, so the displayed list is swapped and
                // redrawn there.
                filteredList = (ArrayList<StatesListModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface StateClickListener {
        void onStateClicked(View view, int index, StatesListModel state);
    }

    private class StateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public RelativeLayout colorLayout;
        public TextView firstLetterText;

        public StateViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.id_genre_name_tv);
            colorLayout = itemView.findViewById(R.id.chardata);
            firstLetterText = itemView.findViewById(R.id.letterfirst);
            itemView.setOnClickListener(StateViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (stateClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Looks up the row at the holder's current adapter position in the displayed,
                // possibly filtered, list, so the click reports the state the user actually sees;
                // a tap while the list changes has no position and is skipped.
                stateClickListener.onStateClicked(view, getAdapterPosition(), filteredList.get(getAdapterPosition()));
            }
        }
    }
}
