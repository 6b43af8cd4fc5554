/*
 * Binds station rows from a list of mixed objects, filling only StationModel entries with name,
 * genre and region text, country, a Glide icon, a highlight for the current station and a heart
 * icon showing favourite state from AppApplication. Tapping the heart toggles that state and
 * rebinds the row; taps on the row or the more-options button go to listeners with just the
 * position. searchFor filters fullDataList by name or by genre and region, and animateTo edits
 * mStationDataList toward the result with a notify call per step. setDataList must run before
 * searchFor, because fullDataList is set nowhere else and filterByQuery reads it.
 */
package fmradio.radio.henilshahapps.FMAdapters.Genre;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class HomeFeaturedStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The shown list; rows, click positions and edits index into it.
     */
    public List<Object> mStationDataList;
    private final Context context;
    public SearchedItemClickedListener mListener;
    public SearchedItemChildClickedListener mChildListener;
    /**
     * Complete set that searches filter from; null until setDataList runs.
     */
    private List<Object> fullDataList;

    /**
     * The given list is used as is, not copied, until setDataList replaces it.
     */
    public HomeFeaturedStationAdapter(Context context, List<Object> stationDataList) {
        this.mStationDataList = stationDataList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_custom_stations_search_row, parent, false);
        return new HomeStationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Other entry types are skipped and the row keeps the views of its previous bind.
            if (mStationDataList.get(position) instanceof StationModel) {
                StationModel data = (StationModel) mStationDataList.get(position);
                HomeStationViewHolder viewholder = (HomeStationViewHolder) holder;
                if (data != null) {
                    viewholder.nameText.setText(data.getStationName());
                    viewholder.genreText.setText(getGenreRegionText(data));
                    viewholder.regionText.setText(data.getStationCountryName());
                    viewholder.moreOptionButton.setTag(data);
                    // An empty or null image string shows the default drawable directly; Glide
                    // uses the same drawable as placeholder and on failure, after CenterCrop and
                    // 12-pixel RoundedCorners.
                    if (TextUtils.isEmpty(data.getStationImage())) {
                        viewholder.iconImage.setImageResource(R.drawable.ic_station_default);
                    } else {
                        Glide.with(context).load(data.getStationImage()).dontAnimate()
                                .transform(new CenterCrop(), new RoundedCorners(12))
                                .apply(new RequestOptions().error(R.drawable.ic_station_default).placeholder(R.drawable.ic_station_default))
                                .into(viewholder.iconImage);
                    }
                    // With nothing playing every row gets the plain background, so a recycled row
                    // loses an earlier highlight.
                    if (AppApplication.getInstance().getCurrentModel() != null) {
                        // A null id on this row throws; the catch prints it and the background and
                        // heart keep their earlier values.
                        if (data.getStationId().equalsIgnoreCase(AppApplication.getInstance().getCurrentModel().getStationId())) {
                            viewholder.parentLayout.setBackgroundResource(R.drawable.selected_bg);
                        } else {
                            viewholder.parentLayout.setBackgroundResource(R.drawable.all_bg);
                        }
                    } else {
                        viewholder.parentLayout.setBackgroundResource(R.drawable.all_bg);
                    }
                    // The heart is read from favourite state at each bind, which is why the
                    // favourite click only needs notifyItemChanged to update it.
                    if (AppApplication.getInstance().isStationInFavorite(data)) {
                        viewholder.favoriteButton.setImageResource(R.drawable.ic_heart_filled_24dp);
                    } else {
                        viewholder.favoriteButton.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                    }
                    // Holds the position as of this bind; moves and insertions do not rebind, so
                    // it is not updated until the next bind.
                    viewholder.parentLayout.setTag(position);
                }
            }
        } catch (Exception ex) {
            // Binding errors are printed and not rethrown.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mStationDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same view type for every position; onCreateViewHolder ignores viewType.
        return 11102;
    }

    /**
     * Copies into two new lists so search edits of mStationDataList leave fullDataList and the
     * caller's list untouched.
     */
    public void setDataList(List<Object> stationList) {
        mStationDataList = new ArrayList<Object>();
        fullDataList = new ArrayList<Object>();
        mStationDataList.addAll(stationList);
        fullDataList.addAll(stationList);
        notifyDataSetChanged();
    }

    private class HomeStationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout parentLayout;
        public TextView nameText;
        public TextView genreText;
        public TextView regionText;
        public ImageView iconImage;
        public ImageButton favoriteButton;
        public ImageView moreOptionButton;

        public HomeStationViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parent);
            nameText = itemView.findViewById(R.id.station_name_tv);
            genreText = itemView.findViewById(R.id.station_genre_tv);
            regionText = itemView.findViewById(R.id.station_region_tv);
            iconImage = itemView.findViewById(R.id.station_icon_iv);
            favoriteButton = itemView.findViewById(R.id.favorite_ib);
            moreOptionButton = itemView.findViewById(R.id.more_option_ib);
            // The colour filter is applied once per holder, not per bind.
            moreOptionButton.setColorFilter(Color.parseColor("#656565"));
            moreOptionButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // pos is NO_POSITION while the row is being removed or rebound; the favorite branch
            // then does nothing.
            final int pos = getAdapterPosition();
            // Dispatch is by view id: more-options, favourite, and any other view, such as the row
            // itself.
            switch (v.getId()) {
                case R.id.more_option_ib:
                    if (mChildListener != null) {
                        // This branch and the row branch pass the position on unchecked, so
                        // listeners can receive NO_POSITION.
                        mChildListener.onSearchedItemChildClicked(v, getAdapterPosition());
                    }
                    break;
                case R.id.favorite_ib:
                    if (pos != RecyclerView.NO_POSITION && mStationDataList.get(pos) instanceof StationModel) {
                        StationModel data = (StationModel) mStationDataList.get(pos);
                        // Toggles: a station not in favourites is added, and one already there is
                        // removed.
                        if (!AppApplication.getInstance().isStationInFavorite(data)) {
                            AppApplication.getInstance().addToFavorite(data);
                        } else {
                            AppApplication.getInstance().removeStationFromFavorite(data);
                        }
                        // Rebinds just this row so onBindViewHolder redraws the heart from the new
                        // state.
                        notifyItemChanged(pos);
                    }
                    break;
                default:
                    if (mListener != null) {
                        // The row listener gets no StationModel, only the view and position, and
                        // must read the entry from mStationDataList itself.
                        mListener.onSearchedItemClicked(v, getAdapterPosition());
                    }
                    break;
            }
        }
    }

    public interface SearchedItemClickedListener {
        void onSearchedItemClicked(View v, int position);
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
     * Each edit changes mStationDataList and sends the matching notify so RecyclerView animates
     * it; positions out of range make the list throw IndexOutOfBoundsException.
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
     * Removes first so additions land at their new indices, then moves fix the order: [A, B]
     * toward [B, C] removes A to give [B], adds C at 1 to give [B, C], and needs no move.
     */
    public void animateTo(List<Object> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Object> newModels) {
        // Backward so each removal does not shift indices still to be checked.
        for (int i = mStationDataList.size() - 1; i >= 0; i--) {
            final Object model = mStationDataList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Object> newModels) {
        // contains() and indexOf() match by equals(), so an equal object already shown is kept
        // rather than replaced.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!mStationDataList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Object> newModels) {
        // From the last target back, each item found elsewhere is moved to its index in the new
        // list.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = mStationDataList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public void searchFor(String query) {
        final List<Object> filteredModelList = filterByQuery(query);
        animateTo(filteredModelList);
    }

    /**
     * Null, empty or blank queries return all of fullDataList; otherwise only StationModel entries
     * whose name or genre and region text contains the trimmed, lowercased query are kept, so
     * "rock" keeps a station named "Classic Rock FM".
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
        // Genre comes before region, and a region equal to the genre appears once: "News" and
        // "Asia" give "News, Asia", and neither gives "".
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
