/*
 * Shows recently played stations as rows from the layout_item_recent_stations layout, each with a
 * name, a genre-and-region subtitle, a country, an image and a favorite heart. The rows come from
 * the list given to the constructor, used by reference, or from the copy made by setDataList.
 * Binding reads AppApplication for the favorite state and for the current station, which decides
 * the row's background; any exception raised while binding is caught and printed. Tapping the
 * heart toggles the favorite in AppApplication and rebinds the row. Tapping elsewhere passes the
 * view, the position and the station to the ItemClickedListener.
 */
package fmradio.radio.henilshahapps.FMAdapters;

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

public class RecentStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Object> mStationDataList;
    public Context context;
    public ItemClickedListener mListener;

    /**
     * Keeps the caller's list itself, so changes the caller makes to it appear once the adapter is
     * notified.
     */
    public RecentStationsAdapter(Context context, List<Object> dataList) {
        this.mStationDataList = dataList;
        this.context = context;

    }

    public interface ItemClickedListener {

        void onItemClicked(View clickedView, int position, StationModel genreStation);

    }


    public void setItemClickListener(ItemClickedListener clickListener) {
        mListener = clickListener;
    }


    /**
     * Builds the subtitle from genre then region, skipping null or empty parts and dropping a
     * region identical to the genre; the comparison is case-sensitive, so "Jazz" and "jazz" are
     * both kept. Genre "Jazz" with region "Ohio" prints as "[Jazz, Ohio]", and cutting the
     * brackets gives "Jazz, Ohio". "Jazz" with an empty region gives "Jazz", and with neither part
     * the result is an empty string.
     */
    private String formatGenreAndRegion(StationModel model) {
        LinkedHashSet<String> genreList = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(model.getStationGenre())) {
            genreList.add(model.getStationGenre());
        }
        if (!TextUtils.isEmpty(model.getStationRegion())) {
            genreList.add(model.getStationRegion());
        }
        if (genreList.isEmpty()) {
            return "";
        }
        // strip the brackets of the set's string form
        String text = genreList.toString();
        return text.substring(1, text.length() - 1);
    }

    @Override
    public int getItemCount() {
        return mStationDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentViewHolder
                (LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_recent_stations, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every position, so the check in onBindViewHolder always passes.
        return 11102;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed rather than ending the app. A row
        // whose binding fails keeps the fields set before the failure, and the rest from its
        // previous binding.
        try {

            if (getItemViewType(position) == 11102) {
                if (mStationDataList.get(position) instanceof StationModel) {
                    final StationModel model = (StationModel) mStationDataList.get(position);
                    final RecentViewHolder recentViewHolder = (RecentViewHolder) holder;
                    if (model != null) {
                        recentViewHolder.nameText.setText(model.getStationName());
                        recentViewHolder.genreText.setText(formatGenreAndRegion(model));
                        recentViewHolder.regionText.setText(model.getStationCountryName());

                        if (AppApplication.getInstance().isStationInFavorite(model)) {
                            recentViewHolder.favoriteImage.setImageResource(R.drawable.ic_heart_filled_24dp);
                        } else {
                            recentViewHolder.favoriteImage.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                        }
                        // The heart carries the bound station as its tag, replaced on each bind.
                        recentViewHolder.favoriteImage.setTag(model);


                        // An empty URL sets the default icon directly. Otherwise Glide
                        // center-crops the image, rounds its corners with a 12 pixel radius and
                        // shows the default icon while loading or on failure.
                        if (TextUtils.isEmpty(model.getStationImage())) {
                            recentViewHolder.iconImage.setImageResource(R.drawable.ic_station_default);
                        } else {
                            Glide.with(context)
                                    .load(model.getStationImage())
                                    .dontAnimate()
                                    .transform(new CenterCrop(), new RoundedCorners(12))
                                    .apply(new RequestOptions().error(R.drawable.ic_station_default)
                                            .placeholder(R.drawable.ic_station_default))
                                    .into(recentViewHolder.iconImage);
                        }

                        // Backgrounds change only while AppApplication has a current station; ids
                        // are compared ignoring case.
                        if (AppApplication.getInstance().getCurrentModel() != null) {
                            if (model.getStationId().equalsIgnoreCase(AppApplication.getInstance().getCurrentModel().getStationId())) {
                                recentViewHolder.parentLayout.setBackgroundResource(R.drawable.selected_bg);
                            } else {
                                recentViewHolder.parentLayout.setBackgroundResource(R.drawable.all_bg);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Replaces the rows with a copy of list, cutting the link to the caller's list, and redraws
     * all rows.
     */
    public void setDataList(List<Object> list) {
        mStationDataList = new ArrayList<>();
        mStationDataList.addAll(list);
        notifyDataSetChanged();
    }


    private class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public TextView genreText;
        public TextView regionText;

        public LinearLayout parentLayout;
        public ImageView iconImage;
        public ImageView favoriteImage;


        public RecentViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
            nameText = itemView.findViewById(R.id.station_name_tv);
            genreText = itemView.findViewById(R.id.station_genre_tv);
            regionText = itemView.findViewById(R.id.station_region_tv);
            iconImage = itemView.findViewById(R.id.station_icon_iv);
            favoriteImage = itemView.findViewById(R.id.favorite_ib);

            itemView.setOnClickListener(this);
            favoriteImage.setOnClickListener(this);

        }

        @Override
        public void onClick(View clickedView) {

            // The position is read once and checked, because a click can arrive while the row has
            // no adapter position or the list has just shrunk.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || mStationDataList.size() <= pos) {
                return;
            }

            if (clickedView.getId() == R.id.favorite_ib) {
                if (mStationDataList.get(pos) instanceof StationModel) {
                    StationModel model = (StationModel) mStationDataList.get(pos);
                    if (AppApplication.getInstance().isStationInFavorite(model)) {
                        AppApplication.getInstance().removeStationFromFavorite(model);
                    } else {
                        AppApplication.getInstance().addToFavorite(model);
                    }
                    // Rebinds this row so onBindViewHolder redraws the heart from the updated
                    // favorites.
                    notifyItemChanged(pos);
                }
            } else {
                if (mStationDataList.get(pos) instanceof StationModel) {
                    StationModel model = (StationModel) mStationDataList.get(pos);
                    if (mListener != null) {
                        mListener.onItemClicked(clickedView, getAdapterPosition(), model);
                    }
                }
            }


        }

    }
}
