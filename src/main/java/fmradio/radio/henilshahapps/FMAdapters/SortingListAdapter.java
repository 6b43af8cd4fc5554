/*
 * Shows a single-choice list of sort options, each with a name and a radio button.
 * mSelectedPosition holds the checked row, and -1 means no row is checked. A tap on the radio
 * button or on the row stores that position, marks the model selected, tells mClickListener, and
 * rebinds all rows. Because of that rebind, the previously checked button is cleared, since only
 * the row at mSelectedPosition binds as checked.
 */
package fmradio.radio.henilshahapps.FMAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.media.models.SortingModel;

import java.util.ArrayList;
import java.util.List;

public class SortingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SortingModel> sortingModels;

    public int mSelectedPosition = -1;

    private final Context context;

    public SortingListAdapter(Context context, int selectedPosition, List<SortingModel> sortingModels) {
        this.context = context;
        // Lets the caller start with a saved choice checked; an index outside the list checks
        // nothing.
        this.mSelectedPosition = selectedPosition;
        this.sortingModels = sortingModels;
    }

    @Override
    public int getItemCount() {
        return sortingModels.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The cast on the next line holds because onCreateViewHolder only ever creates
        // SortingViewHolder.
        final SortingModel sortingModel = sortingModels.get(position);
        SortingViewHolder sortingViewHolder = (SortingViewHolder) holder;

        // A null entry is skipped, so its row keeps whatever text, check state and listeners the
        // recycled holder last had.
        if (sortingModel != null){
            sortingViewHolder.nameText.setText(sortingModel.getSortOptionName());

            sortingViewHolder.selectorButton.setChecked(position == mSelectedPosition);

            sortingViewHolder.selectorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; notifyDataSetChanged below rebinds
                    // every row, so these captured positions are refreshed.
                    mSelectedPosition = position;
                    sortingModel.setSelected(true);
                    if (mClickListener != null) mClickListener.onItemClicked(mSelectedPosition);
                    notifyDataSetChanged();
                }
            });

            // Same action as the radio button, so a tap anywhere on the row selects it.
            sortingViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedPosition = position;
                    sortingModel.setSelected(true);
                    if (mClickListener != null) mClickListener.onItemClicked(mSelectedPosition);
                    notifyDataSetChanged();
                }
            });

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SortingListAdapter.SortingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_selector_list, parent, false));
    }


    private class SortingViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout parentLayout;
        public TextView nameText;
        public RadioButton selectorButton;

        public SortingViewHolder(@NonNull View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.clItemParent);
            nameText = itemView.findViewById(R.id.tvItemName);
            selectorButton = itemView.findViewById(R.id.rdItemSelector);

        }
    }


    public ItemClickedListener mClickListener;

    public interface ItemClickedListener{
        void onItemClicked(int position);
    }

    public void setClickListener(ItemClickedListener clickListener){
        this.mClickListener = clickListener;
    }


    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter. mSelectedPosition is kept, so the same index stays checked in the new
     * data.
     */
    public void setDataList(List<SortingModel> sortingModels) {
        this.sortingModels = new ArrayList<>();
        this.sortingModels.addAll(sortingModels);
        notifyDataSetChanged();
    }

}
