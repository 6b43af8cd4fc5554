/*
 * Shows a list of stations as rows built from the layout_recommended_list_item layout and reports
 * taps back through two listener interfaces. The rows come from one of two places: the list handed
 * to the constructor, used by reference, or a copy made by setDataList, which also keeps a second
 * copy in backupList. Each bind fills a row's texts from a StationModel and loads its image with
 * Glide. It then picks the row background by comparing the station id with the current model held
 * by AppApplication. Taps on the more button go to the child listener, and taps anywhere else on
 * the row go to the item listener.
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

public class FavoriteStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SearchedItemClickedListener mListener;
    public SearchedItemChildClickedListener mChildListener;
    public Context context;
    /**
     * Holds the rows. Entries that are not StationModel are still counted by getItemCount, but
     * onBindViewHolder leaves their row unfilled, so it shows whatever a recycled holder last
     * displayed.
     */
    private List<Object> stationList;
    private List<Object> backupList;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up once the adapter
     * is notified. backupList stays null until setDataList runs.
     */
    public FavoriteStationAdapter(Context context, List<Object> dataList) {
        this.stationList = dataList;
        this.context = context;

    }



    /**
     * Joins genre and region into one subtitle. The LinkedHashSet keeps genre first and drops a
     * region exactly equal to the genre. Genre "Pop" and region "Texas" print as "[Pop, Texas]"
     * and become "Pop, Texas", while "Pop" for both gives just "Pop". Null or empty parts are
     * skipped, and with both missing the result is an empty string.
     */
    private String formatGenreAndRegion(StationModel model) {
        LinkedHashSet<String> genreList = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(model.getStationGenre())) {
            genreList.add(model.getStationGenre());
        }
        if (!TextUtils.isEmpty(model.getStationRegion())) {
            genreList.add(model.getStationRegion());
        }
        if(genreList.isEmpty()){
            return "";
        }
        // strip the brackets of the set's string form
        String text =  genreList.toString();
        return text.substring(1, text.length() - 1);
    }


    @Override
    public int getItemCount() {
        return stationList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendedViewHolder
                (LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommended_list_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so onCreateViewHolder ignores viewType and
        // always builds a RecommendedViewHolder.
        return 11102;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (stationList.get(position) instanceof StationModel) {
            final StationModel model = (StationModel) stationList.get(position);
            final RecommendedViewHolder recommendedViewHolder = (RecommendedViewHolder) holder;
            if (model != null) {
                recommendedViewHolder.nameText.setText(model.getStationName());
                recommendedViewHolder.subtitleText.setText(formatGenreAndRegion(model));
                recommendedViewHolder.countryText.setText(model.getStationCountryName());
                recommendedViewHolder.moreButton.setTag(model);
                // With no image URL the default icon is set directly. Otherwise Glide center-crops
                // the image and then rounds its corners with a 12 pixel radius, showing the
                // default icon while loading and if the load fails.
                if (TextUtils.isEmpty(model.getStationImage())) {
                    recommendedViewHolder.iconImage.setImageResource(R.drawable.ic_station_default);
                } else {
                    Glide.with(context)
                            .load(model.getStationImage())
                            .dontAnimate()
                            .transform(new CenterCrop(), new RoundedCorners(12))
                            .apply(new RequestOptions().error(R.drawable.ic_station_default)
                                    .placeholder(R.drawable.ic_station_default))
                            .into(recommendedViewHolder.iconImage);
                }

                // The background is only changed when AppApplication has a current station. Ids
                // are matched ignoring letter case, so "ab1" and "AB1" count as the same station.
                if (AppApplication.getInstance().getCurrentModel() != null) {
                    if (model.getStationId().equalsIgnoreCase(AppApplication.getInstance().getCurrentModel().getStationId())) {
                        recommendedViewHolder.parentLayout.setBackgroundResource(R.drawable.selected_bg);
                    } else {
                        recommendedViewHolder.parentLayout.setBackgroundResource(R.drawable.all_bg);
                    }
                }
            }
        }
    }

    /**
     * Replaces the rows with a fresh copy of list, so later changes to the caller's list no longer
     * reach the adapter, then redraws every row.
     */
    public void setDataList(List<Object> list) {
        stationList = new ArrayList<>();
        backupList = new ArrayList<>();
        stationList.addAll(list);
        backupList.addAll(list);
        notifyDataSetChanged();
    }


    public interface SearchedItemClickedListener {

        void onSearchedItemClicked(View clickedView, int position);

    }

    public interface SearchedItemChildClickedListener {

        void onSearchedItemChildClicked(View clickedView, int position);

    }

    public void setSearchedItemChildClickListener(SearchedItemChildClickedListener clickListener) {
        mChildListener = clickListener;
    }

    public void setSearchedItemClickListener(SearchedItemClickedListener clickListener) {
        mListener = clickListener;
    }


    private class RecommendedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public TextView subtitleText;
        public TextView countryText;

        public LinearLayout parentLayout;
        public ImageView iconImage;
        public ImageView moreButton;


        public RecommendedViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
            nameText = itemView.findViewById(R.id.id_genre_name_tv);
            subtitleText = itemView.findViewById(R.id.id_country_station_count_tv);
            countryText = itemView.findViewById(R.id.id_custom_layout_station_country);
            iconImage = itemView.findViewById(R.id.id_genre_icon_iv);
            moreButton = itemView.findViewById(R.id.id_more_option_ib);

            itemView.setOnClickListener(this);
            moreButton.setOnClickListener(this);

        }

        /**
         * Passes the adapter position exactly as getAdapterPosition returns it, with no check.
         * Listeners may therefore receive RecyclerView.NO_POSITION, for example for a row that is
         * being removed, and must handle it.
         */
        @Override
        public void onClick(View clickedView) {

            if (clickedView.getId() == R.id.id_more_option_ib) {
                if (mChildListener != null) {
                    mChildListener.onSearchedItemChildClicked(clickedView, getAdapterPosition());
                }

            } else {
                if (mListener != null) {
                    mListener.onSearchedItemClicked(clickedView, getAdapterPosition());
                }
            }

        }

    }
}
