/*
 * Shows a searchable list of state names in a RecyclerView and reports taps to a
 * StateClickListener. It keeps the full list alongside a filtered view. The Filter computes a new
 * view in the background, and publishResults swaps it in on the main thread. Counting, binding and
 * click handling all read the filtered view.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.R;

import java.util.ArrayList;
import java.util.List;

public class HomeStatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    private StateClickListener stateClickListener;
    /**
     * What the list currently shows; it is replaced whole by each filter result or by setDataList.
     */
    private List<StatesListModel> filteredStates;
    private List<StatesListModel> states;

    @Override
    public int getItemViewType(int position) {
        // There is a single row layout, so every position returns the same value.
        return 11102;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String queryString = charSequence.toString();
                List<StatesListModel> shownList;
                // With no query, the full list is shown again.
                if (queryString.isEmpty())
                    shownList = states;
                else {
                    List<StatesListModel> searchList = new ArrayList<>();
                    for (int i = 0; i < states.size(); i++) {
                        StatesListModel model = states.get(i);
                        String stateName = model.getStateName();
                        // Only the name is lowercased, then tested with contains against the query
                        // as given; for example the query "mah" matches "Maharashtra".
                        stateName = stateName.toLowerCase();
                        if (stateName.contains(queryString))
                            searchList.add(model);
                    }
                    shownList = searchList;
                }
                // filteredStates, which the list reads, is set only in publishResults on the main
                // thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the new result and redraws all rows.
                filteredStates = (ArrayList<StatesListModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public HomeStatesAdapter(Context context, List<StatesListModel> dataList) {
        this.context = context;
        this.states = dataList;
        // Both fields point to the caller's list until a filter publishes or setDataList replaces
        // them.
        filteredStates = dataList;

    }

    @Override
    public int getItemCount() {
        return filteredStates.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Indexes into the filtered list, which matches getItemCount.
            StatesListModel statesListModel = filteredStates.get(position);
            StateViewHolder stateViewHolder = (StateViewHolder) holder;
            if (statesListModel != null)
                stateViewHolder.stateNameText.setText(statesListModel.getStateName());
        } catch (Exception e) {
            // Binding failures are printed rather than thrown, leaving that row as it was.
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StateViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_home_states_list_item, viewGroup, false));
    }

    public void setDataList(List<StatesListModel> states) {
        // Makes fresh copies, so the adapter no longer shares the caller's list and any previous
        // search result is discarded.
        this.states = new ArrayList<>();
        filteredStates = new ArrayList<>();
        this.states.addAll(states);
        filteredStates.addAll(states);
        notifyDataSetChanged();

    }

    public void setStateClickListener(StateClickListener stateClickListener) {
        this.stateClickListener = stateClickListener;
    }

    public interface StateClickListener {
        /**
         * Receives the tapped view, its adapter position and the StatesListModel at that position
         * in the filtered list.
         */
        void onStateClicked(View view, int position, StatesListModel state);
    }

    private class StateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView stateNameText;

        public StateViewHolder(View itemView) {
            super(itemView);
            stateNameText = itemView.findViewById(R.id.state_name_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click during a removal has no position (NO_POSITION) and is skipped.
            if (stateClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                stateClickListener.onStateClicked(v, getAdapterPosition(), filteredStates.get(getAdapterPosition()));
        }
    }
}
