/*
 * Shows a mixed list of items and draws each StationModel as a row with a name, a detail line
 * joining genre, region and country, and an icon, highlighting the station that is current in the
 * app. Searching uses two lists: fullDataList holds every item given to setDataList, and searchFor
 * filters it by name or detail text. animateTo then edits mStationDataList in place with removals,
 * then additions, then moves, sending a matching notify call at each step so RecyclerView can
 * animate. Items that are not StationModel are counted but left unfilled, give no row-tap callback
 * and are dropped by non-empty searches. Row taps go to one listener with the StationModel; taps
 * on the more-options icon go to another with only the position.
 */
package fmradio.radio.henilshahapps.FMAdapters.country;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CountryStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor is used directly, so removeItem, addItem and moveItem
     * need it to support removal and insertion.
     */
    public List<Object> mStationDataList;
    private final Context context;

    /**
     * fullDataList stays null until setDataList is called; searchFor before that hands the list
     * to setDataList first.
     */
    public CountryStationAdapter(Context context, List<Object> taskList) {
        mStationDataList = taskList;
        this.context = context;
    }

    /**
     * Both the whole row and the more-options icon use this holder as click listener, and onClick
     * tells them apart by view id.
     */
    private class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public LinearLayout parentLayout;
        public TextView nameText;
        public TextView detailText;
        public ImageView iconImage;
        public ImageView moreOptionImage;

        public StationViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);

            nameText = itemView.findViewById(R.id.id_genre_name_tv);
            detailText = itemView.findViewById(R.id.id_country_station_count_tv);
            iconImage = itemView.findViewById(R.id.id_genre_icon_iv);
            moreOptionImage = itemView.findViewById(R.id.id_more_option_ib);
            moreOptionImage.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Returning here avoids using an index that no longer maps into mStationDataList.
            if (position == RecyclerView.NO_POSITION)
                return;

            // The icon's tap reaches only the child listener, with the position but not the
            // station. onBindViewHolder stores the station as the icon's tag, so the receiver can
            // read it from the view.
            if (v.getId() == R.id.id_more_option_ib) {
                if (mChildListener != null)
                    mChildListener.onSearchedItemChildClicked(v, getAdapterPosition());
            } else {
                // The size check and the instanceof test limit row taps to StationModel items
                // still in the list.
                if (mStationDataList.size() > position) {
                    if (mStationDataList.get(getAdapterPosition()) instanceof StationModel) {
                        StationModel stationModel = (StationModel) mStationDataList.get(getAdapterPosition());
                        if (mListener != null) {
                            mListener.onSearchedItemClicked(v, stationModel, getAdapterPosition());
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so one StationViewHolder layout serves all rows.
        return 11102;
    }

    @Override
    public int getItemCount() {
        return mStationDataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (mStationDataList.get(position) instanceof StationModel) {

                StationModel stationModel = (StationModel) mStationDataList.get(position);
                final StationViewHolder stationViewHolder = (StationViewHolder) holder;
                if (stationModel != null) {

                    stationViewHolder.nameText.setText(stationModel.getStationName());
                    stationViewHolder.detailText.setText(buildDetailText(stationModel));
                    stationViewHolder.moreOptionImage.setTag(stationModel);

                    if (TextUtils.isEmpty(stationModel.getStationImage())) {
                        stationViewHolder.iconImage.setImageResource(R.drawable.ic_station_default);
                    } else {
                        // Glide center-crops the image, rounds its corners with a 12-pixel radius
                        // and skips the transition animation. The default station drawable shows
                        // while loading and on error.
                        Glide.with(context)
                                .load(stationModel.getStationImage())
                                .dontAnimate()
                                .transform(new CenterCrop(), new RoundedCorners(12))
                                .apply(new RequestOptions().error(R.drawable.ic_station_default)
                                        .placeholder(R.drawable.ic_station_default))
                                .into(stationViewHolder.iconImage);
                    }

                    // The current station comes from AppApplication. A row whose id matches it,
                    // ignoring case, gets the selected background, and other rows get the normal
                    // one. When no station is current, neither background is set, so a recycled
                    // row keeps the one it had.
                    if (AppApplication.getInstance().getCurrentModel() != null) {
                        // The row's station id must be non-null here, since equalsIgnoreCase is
                        // called on it; a null id throws and is caught below.
                        if (stationModel.getStationId().equalsIgnoreCase(AppApplication.getInstance().getCurrentModel().getStationId())) {
                            stationViewHolder.parentLayout.setBackgroundResource(R.drawable.selected_bg);
                        } else {
                            stationViewHolder.parentLayout.setBackgroundResource(R.drawable.all_bg);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommended_list_item,
                parent, false);
        return new StationViewHolder(v);
    }

    /**
     * Every search filters this copy, never mStationDataList, so narrowing and then widening a
     * query brings removed rows back.
     */
    private List<Object> fullDataList;

    /**
     * Both lists become separate copies of taskList, so animateTo's edits to the shown list never
     * reach the full list.
     */
    public void setDataList(List<Object> taskList) {
        mStationDataList = new ArrayList<>();
        fullDataList = new ArrayList<>();
        mStationDataList.addAll(taskList);
        fullDataList.addAll(taskList);
        notifyDataSetChanged();
    }

    /**
     * Each edit sends the matching fine-grained notify call with the same position, which keeps
     * RecyclerView's positions in step with the list and lets it animate.
     */
    public Object removeItem(int position) {
        final Object model = mStationDataList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Object model) {
        mStationDataList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing then inserting at toPosition moves the item, so [A, B, C] moved from 0 to 2 gives
     * [B, C, A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Object model = mStationDataList.remove(fromPosition);
        mStationDataList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters. Removals leave only items that stay, additions insert new items at their
     * target index, and moves fix the order of the rest, so the list ends up in the order of
     * models. Matching uses equals through contains and indexOf, so a duplicate item is matched to
     * its first occurrence.
     */
    public void animateTo(List<Object> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks from the end so that removing index i does not shift indices still to be visited.
     * Going from [A, B, C] to [B] removes C at 2, then A at 0.
     */
    private void applyAndAnimateRemovals(List<Object> newModels) {
        for (int i = mStationDataList.size() - 1; i >= 0; i--) {
            final Object model = mStationDataList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Goes forward, inserting each missing item at its index in newModels. Items 0 to i-1 are
     * already present, so index i never lies beyond the list's end. For example, current [B] and
     * new [A, B] inserts A at 0.
     */
    private void applyAndAnimateAdditions(List<Object> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!mStationDataList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks target positions from the end and moves each item into place. With current [B, A] and
     * new [A, B], toPosition 1 finds B at 0 and moves it, giving [A, B]; A is then already at 0.
     */
    private void applyAndAnimateMovedItems(List<Object> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = mStationDataList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public void searchFor(final String query) {
        if (fullDataList == null) setDataList(mStationDataList);
        // The result is applied through animateTo rather than by replacing the list, so each row
        // change is animated.
        final List<Object> filteredModelList = filterStations(query);
        animateTo(filteredModelList);
    }

    /**
     * A null, empty or all-space query returns every item of fullDataList, including items that
     * are not stations. Otherwise only StationModel items whose name or detail text contains the
     * trimmed, lowercased query are kept, so " rock " becomes "rock" and matches a station whose
     * genre is "Rock".
     */
    private List<Object> filterStations(String query) {
        List<Object> filteredList = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {
            query = query.trim().toLowerCase();
            if (query.length() == 0) {
                filteredList.addAll(fullDataList);
            } else {
                for (int index = 0; index < fullDataList.size(); index++) {
                    if (fullDataList.get(index) instanceof StationModel) {
                        StationModel stationModel = (StationModel) fullDataList.get(index);

                        String stationName = stationModel.getStationName();
                        // A null name is treated as empty so lowercasing cannot throw, and the
                        // station can still match by its detail text.
                        if (TextUtils.isEmpty(stationName)) {
                            stationName = "";
                        }

                        String detailText = buildDetailText(stationModel);

                        if (stationName.toLowerCase().contains(query.trim().toLowerCase())
                                || detailText.toLowerCase().contains(query.trim().toLowerCase())) {
                            filteredList.add(stationModel);
                        }
                    }
                }
            }
        } else {
            filteredList.addAll(fullDataList);
        }
        return filteredList;
    }

    /**
     * Joins the non-empty genre, region and country in that order with ", ". The LinkedHashSet
     * drops a repeat, so a region equal to the country appears once. Genre "Pop", region "Goa" and
     * country "India" give "Pop, Goa, India"; with none set the result is "".
     */
    private String buildDetailText(StationModel stationModel) {
        String detailText = "";
        LinkedHashSet<String> descriptionText = new LinkedHashSet<>();

        if (!TextUtils.isEmpty(stationModel.getStationGenre())) {
            descriptionText.add(stationModel.getStationGenre());
        }
        if (!TextUtils.isEmpty(stationModel.getStationRegion())) {
            descriptionText.add(stationModel.getStationRegion());
        }
        if (!TextUtils.isEmpty(stationModel.getStationCountryName())) {
            descriptionText.add(stationModel.getStationCountryName());
        }

        if (!descriptionText.isEmpty()) {
            // Strip the surrounding brackets from the set's string form
            detailText = descriptionText.toString();
            detailText = detailText.substring(1, detailText.length() - 1);
        }
        return detailText;
    }

    public SearchedItemClickedListener mListener;

    public interface SearchedItemClickedListener {
        void onSearchedItemClicked(View view, StationModel stationModel, int position);
    }

    public void setSearchedItemClickListener(SearchedItemClickedListener mListener) {
        this.mListener = mListener;
    }

    public SearchedItemChildClickedListener mChildListener;

    public interface SearchedItemChildClickedListener {
        void onSearchedItemChildClicked(View view, int position);
    }

    public void setSearchedItemChildClickListener(SearchedItemChildClickedListener mChildListener) {
        this.mChildListener = mChildListener;
    }
}
