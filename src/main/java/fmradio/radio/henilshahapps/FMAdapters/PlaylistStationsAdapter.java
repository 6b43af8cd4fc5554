/*
 * Shows a playlist of stations as rows from the layout_item_recent_stations layout, highlighting
 * the one station whose id the adapter keeps in currentStationId. That id is read from
 * AppApplication's current model at construction and afterwards changes only through
 * setCurrentStationId, while addList replaces the rows; both redraw the whole list. Each bind
 * fills the texts, loads the image with Glide and shows a filled or outline heart based on
 * AppApplication's favorites. Tapping the heart toggles the favorite in AppApplication and rebinds
 * that row, and tapping elsewhere hands the station to the OnListItemClickListener.
 */
package fmradio.radio.henilshahapps.FMAdapters;

import android.content.Context;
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
import java.util.List;

public class PlaylistStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String currentStationId;
    public Context mContext;
    public OnListItemClickListener onListItemClickListener;

    public interface OnListItemClickListener {
        void onListItemClick(StationModel item, int position);
    }


    /**
     * Starts empty, so the list shows no rows until addList is called.
     */
    public List<Object> mList = new ArrayList<>();

    /**
     * AppApplication must already have a current station when this runs, because its id is read at
     * once through getCurrentModel() with no null check.
     */
    public PlaylistStationsAdapter(Context context, OnListItemClickListener listItemClickListener) {
        onListItemClickListener = listItemClickListener;
        mContext = context;
        currentStationId = AppApplication.getInstance().getCurrentModel().getStationId();


    }

    /**
     * Changes only which station is highlighted; the items come from addList.
     */
    public void setCurrentStationId(String stationId) {
        currentStationId = stationId;

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 11102;
    }


    /**
     * Clears and refills the same list object rather than swapping it. For that reason data must
     * not be mList itself: clearing first would leave nothing to copy.
     */
    public void addList(List<Object> data) {
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StationsListVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_recent_stations, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is constant, so only the NO_POSITION check can ever return here.
        if (position == RecyclerView.NO_POSITION || getItemViewType(position) != 11102) {
            return;
        }

        if (mList.get(position) instanceof StationModel) {
            StationModel item = (StationModel) mList.get(position);
            StationsListVH vh = (StationsListVH) holder;
            if (item != null) {
                vh.mStationName_tv.setText(item.getStationName());
                vh.mStationGenre_tv.setText(item.getStationGenre());
                vh.mStationCountry_tv.setText(item.getStationCountryName());
                // Glide is asked to load every station image, with no check for an empty URL. It
                // shows the default icon while loading and on error, and rounds corners at 8
                // pixels after center-cropping.
                Glide.with(mContext)
                        .load(item.getStationImage())
                        .dontAnimate()
                        .transform(new CenterCrop(), new RoundedCorners(8))
                        .apply(new RequestOptions().error(R.drawable.ic_station_default)
                                .placeholder(R.drawable.ic_station_default))
                        .into(vh.mStationImage_iv);
                if (AppApplication.getInstance().isStationInFavorite(item)) {
                    vh.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_filled_24dp);
                } else {
                    vh.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                }

                // The highlight follows the stored currentStationId, not AppApplication's current
                // model, so it moves only through setCurrentStationId. The comparison ignores
                // case.
                if (item.getStationId().equalsIgnoreCase(currentStationId)) {
                    vh.mParent_cl.setBackgroundResource(R.drawable.selected_bg);
                } else {
                    vh.mParent_cl.setBackgroundResource(R.drawable.all_bg);
                }
                // Records the bound position on the row as its tag; it is rewritten on every bind.
                vh.mParent_cl.setTag(position);
            }
        }
    }

    public class StationsListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mStationName_tv;
        public TextView mStationGenre_tv;
        public TextView mStationCountry_tv;
        public ImageView mStationImage_iv;
        public ImageView mStationFavourite_iv;
        public LinearLayout mParent_cl;

        public StationsListVH(View itemView) {
            super(itemView);
            mParent_cl = itemView.findViewById(R.id.parent);
            mStationName_tv = itemView.findViewById(R.id.station_name_tv);

            mStationGenre_tv = itemView.findViewById(R.id.station_genre_tv);
            mStationCountry_tv = itemView.findViewById(R.id.station_region_tv);
            mStationImage_iv = itemView.findViewById(R.id.station_icon_iv);
            mStationFavourite_iv = itemView.findViewById(R.id.favorite_ib);
            mStationFavourite_iv.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is checked against NO_POSITION and the list size because a click can
            // arrive while the list has just been replaced by a shorter one and the row is not yet
            // rebound.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || mList.size() <= position) {
                return;
            }

            if (v.getId() == R.id.favorite_ib) {
                if (mList.get(position) instanceof StationModel) {
                    StationModel item = (StationModel) mList.get(position);
                    if (AppApplication.getInstance().isStationInFavorite(item)) {
                        AppApplication.getInstance().removeStationFromFavorite(item);
                    } else {
                        AppApplication.getInstance().addToFavorite(item);
                    }
                    // Rebinds only this row so its heart reflects the favorite state just toggled
                    // in AppApplication.
                    notifyItemChanged(position);
                }


            } else {
                if (mList.get(position) instanceof StationModel) {
                    StationModel item = (StationModel) mList.get(position);
                    if (onListItemClickListener != null) {
                        onListItemClickListener.onListItemClick(item, position);
                    }
                }
            }
        }
    }


}
