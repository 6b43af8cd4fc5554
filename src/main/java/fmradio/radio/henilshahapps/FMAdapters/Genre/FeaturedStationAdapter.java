/*
 * Binds a list of mixed objects to station rows, filling only StationModel entries with name,
 * genre and region text, country, a Glide-loaded icon and a highlighted background for the station
 * AppApplication reports as current. searchFor filters fullDataList by name or by genre and
 * region, then animateTo turns mStationDataList into the result through single removals,
 * insertions and moves. Each step is sent to RecyclerView as its own notify call, so the change
 * animates. Taps on a row go to mListener with the StationModel; taps on the more-options button
 * go to mChildListener with only the position.
 */
package fmradio.radio.henilshahapps.FMAdapters.Genre;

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

public class FeaturedStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows, click positions and the edit methods all index this list; search changes it in place
     * while fullDataList keeps every entry.
     */
    public List<Object> mStationDataList;
    private final Context context;
    public SearchedItemClickedListener mListener;
    public SearchedItemChildClickedListener mChildListener;
    /**
     * Set only by setDataList; filterByQuery reads it as the complete set to filter from.
     */
    private List<Object> fullDataList;

    /**
     * The list passed in is used directly, not copied, so changes by the caller show up here.
     * fullDataList stays null until setDataList() runs; a search before that hands the list to
     * setDataList() first.
     */
    public FeaturedStationAdapter(Context context, List<Object> stationDataList) {
        this.mStationDataList = stationDataList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recommended_list_item, parent, false);
        return new StationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Entries of any other type return here and leave the recycled row's views as an
            // earlier bind set them.
            if (!(mStationDataList.get(position) instanceof StationModel)) return;
            StationModel data = (StationModel) mStationDataList.get(position);
            StationViewHolder viewholder = (StationViewHolder) holder;
            if (data != null) {
                viewholder.nameText.setText(data.getStationName());
                viewholder.subtitleText.setText(getGenreRegionText(data));
                viewholder.countryText.setText(data.getStationCountryName());
                viewholder.moreOptionButton.setTag(data);
                // An empty or null image string shows the default drawable at once; otherwise
                // Glide shows that drawable while loading and again if the load fails.
                if (TextUtils.isEmpty(data.getStationImage())) {
                    viewholder.iconImage.setImageResource(R.drawable.ic_station_default);
                } else {
                    // CenterCrop fills the view first, then RoundedCorners rounds the cropped
                    // image with a radius of 12 pixels.
                    Glide.with(context).load(data.getStationImage()).dontAnimate()
                            .transform(new CenterCrop(), new RoundedCorners(12)).apply(new RequestOptions().error(R.drawable.ic_station_default).placeholder(R.drawable.ic_station_default))
                            .into(viewholder.iconImage);
                }
                // With no current station every row gets the plain background, so a recycled view
                // loses the selected background of an earlier bind.
                if (AppApplication.getInstance().getCurrentModel() != null) {
                    // Ids are compared ignoring case; a null id on this row throws, the catch
                    // below prints it, and the background keeps its earlier value.
                    if (data.getStationId().equalsIgnoreCase(AppApplication.getInstance().getCurrentModel().getStationId())) {
                        viewholder.parentLayout.setBackgroundResource(R.drawable.selected_bg);
                    } else {
                        viewholder.parentLayout.setBackgroundResource(R.drawable.all_bg);
                    }
                } else {
                    viewholder.parentLayout.setBackgroundResource(R.drawable.all_bg);
                }
            }
        } catch (Exception ex) {
            // Any failure while binding is only printed, so the row shows whatever was set before
            // the exception.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mStationDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so all rows come from one layout and share one
        // recycled pool.
        return 11102;
    }

    /**
     * Both lists are fresh copies, so later search edits of mStationDataList change neither
     * fullDataList nor the caller's list; notifyDataSetChanged then redraws every row.
     */
    public void setDataList(List<Object> stationList) {
        mStationDataList = new ArrayList<Object>();
        fullDataList = new ArrayList<Object>();
        mStationDataList.addAll(stationList);
        fullDataList.addAll(stationList);
        notifyDataSetChanged();
    }

    private class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout parentLayout;
        public TextView nameText, subtitleText, countryText;
        public ImageView iconImage;
        public ImageView moreOptionButton;

        public StationViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
            nameText = itemView.findViewById(R.id.id_genre_name_tv);
            subtitleText = itemView.findViewById(R.id.id_country_station_count_tv);
            countryText = itemView.findViewById(R.id.id_custom_layout_station_country);
            iconImage = itemView.findViewById(R.id.id_genre_icon_iv);
            moreOptionButton = itemView.findViewById(R.id.id_more_option_ib);
            // One handler serves the whole row and the more-options button; onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);
            moreOptionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The more-options tap goes only to mChildListener and returns before the row listener
            // could fire.
            if (v.getId() == R.id.id_more_option_ib) {
                if (mChildListener != null) {
                    mChildListener.onSearchedItemChildClicked(v, getAdapterPosition());
                }
                return;
            }
            // A position past the end of the list, or a non-station entry, sends no row click.
            if (mStationDataList.size() <= pos) return;
            if (!(mStationDataList.get(getAdapterPosition()) instanceof StationModel)) return;

            StationModel data = (StationModel) mStationDataList.get(getAdapterPosition());
            if (mListener != null) {
                mListener.onSearchedItemClicked(v, data, getAdapterPosition());
            }
        }
    }

    public interface SearchedItemClickedListener {
        void onSearchedItemClicked(View v, StationModel object, int position);
    }

    public interface SearchedItemChildClickedListener {
        void onSearchedItemChildClicked(View v, int position);
    }

    public void setSearchedItemClickListener(SearchedItemClickedListener listener) {
        this.mListener = listener;
    }

    public void setSearchedItemChildClickListener(SearchedItemChildClickedListener listener) {
        this.mChildListener = listener;
    }

    /**
     * Each edit method changes mStationDataList and sends the matching notify call; a position
     * outside the list makes the list throw IndexOutOfBoundsException.
     */
    public Object removeItem(int position) {
        Object model = mStationDataList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Object model) {
        mStationDataList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Object model = mStationDataList.remove(fromPosition);
        mStationDataList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals, then additions, then moves: [A, B, C] with new [C, A] loses B to give [A, C], adds
     * nothing, and the move pass shifts A from 0 to 1, giving [C, A].
     */
    public void animateTo(List<Object> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Object> newModels) {
        // Walking from the end keeps the indices still to visit valid after each removal.
        for (int i = mStationDataList.size() - 1; i >= 0; i--) {
            final Object model = mStationDataList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Object> newModels) {
        // Each missing item is inserted at its index in the new list, which works because the
        // removal pass already ran; with [A] and new [B, A], B goes in at 0, giving [B, A].
        // Matching uses equals().
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!mStationDataList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Object> newModels) {
        // Moves each new item to its target index, from the last position back; items already in
        // place are left alone.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = mStationDataList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public void searchFor(String query) {
        if (fullDataList == null) setDataList(mStationDataList);
        final List<Object> filteredModelList = filterByQuery(query);
        animateTo(filteredModelList);
    }

    /**
     * A null, empty or whitespace-only query returns every entry of fullDataList, other types
     * included; any other query keeps only StationModel entries whose name or genre and region
     * text contains the trimmed query ignoring case, so " Jazz " matches a genre of "Smooth Jazz".
     */
    private List<Object> filterByQuery(String query) {
        final List<Object> filteredModelList = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {
            final String lowerCaseQuery = query.trim().toLowerCase();
            if (lowerCaseQuery.length() == 0) {
                filteredModelList.addAll(fullDataList);
                return filteredModelList;
            }
            for (int i = 0; i < fullDataList.size(); i++) {
                if (!(fullDataList.get(i) instanceof StationModel)) continue;
                final StationModel model = (StationModel) fullDataList.get(i);
                final String name = TextUtils.isEmpty(model.getStationName()) ? "" : model.getStationName();
                String genre = getGenreRegionText(model);
                if (name.toLowerCase().contains(lowerCaseQuery.trim().toLowerCase()) || genre.toLowerCase().contains(lowerCaseQuery.trim().toLowerCase())) {
                    filteredModelList.add(model);
                }
            }
        } else {
            filteredModelList.addAll(fullDataList);
        }
        return filteredModelList;
    }

    // Joins genre and region, dropping the brackets of the set's toString()
    private String getGenreRegionText(StationModel data) {
        // The set keeps genre before region and drops a region equal to the genre: "Pop" and
        // "Europe" give "Pop, Europe", "Pop" twice gives "Pop", and neither gives "".
        LinkedHashSet<String> list = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(data.getStationGenre())) {
            list.add(data.getStationGenre());
        }
        if (!TextUtils.isEmpty(data.getStationRegion())) {
            list.add(data.getStationRegion());
        }
        String listString = "";
        if (!list.isEmpty()) {
            listString = list.toString();
            listString = listString.substring(1, listString.length() - 1);
        }
        return listString;
    }
}
