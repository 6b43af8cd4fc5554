/*
 * Shows station search results as rows from the layout_recommended_list_item layout and reports
 * taps through two listener interfaces. The rows come from the constructor's list, used by
 * reference, or from setDataList, which copies the given list into both the displayed list and
 * backupList. Binding fills the name, a genre-and-region subtitle and the country, and loads the
 * image with Glide. It then picks the background by comparing the station id with AppApplication's
 * current model. A tap on the more button reaches the child listener with the position only, and a
 * tap elsewhere reaches the item listener with the station as well.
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

public class SearchStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Object> mStationDataList;
    public SearchedItemClickedListener mListener;
    public SearchedItemChildClickedListener mChildListener;
    public Context context;
    /**
     * Stays null until setDataList runs, after which it holds a second copy of the same rows.
     */
    private List<Object> backupList;

    public SearchStationAdapter(Context context, List<Object> dataList) {
        this.mStationDataList = dataList;
        this.context = context;

    }


    /**
     * Builds the subtitle from genre and region in that order, skipping null or empty values. The
     * set drops a region identical to the genre, compared case-sensitively. "News" and "Delhi"
     * print as "[News, Delhi]" and become "News, Delhi", while "News" for both becomes "News".
     * With both missing the result is an empty string.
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
        return new RecommendedViewHolder
                (LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommended_list_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share this view type, so onCreateViewHolder never uses viewType to choose
        // a layout.
        return 11102;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Entries that are not StationModel are skipped, leaving their row with whatever a
        // recycled holder last showed.
        if (getItemViewType(position) == 11102) {
            if (mStationDataList.get(position) instanceof StationModel) {
                final StationModel model = (StationModel) mStationDataList.get(position);
                final RecommendedViewHolder recommendedViewHolder = (RecommendedViewHolder) holder;
                if (model != null) {
                    recommendedViewHolder.nameText.setText(model.getStationName());
                    recommendedViewHolder.subtitleText.setText(formatGenreAndRegion(model));
                    recommendedViewHolder.countryText.setText(model.getStationCountryName());
                    recommendedViewHolder.moreButton.setTag(model);

                    // Glide loads the image even when the URL is empty, with no separate branch.
                    // The default icon shows while loading and on error, and corners are rounded
                    // at 12 pixels after center-cropping.
                    Glide.with(context)
                            .load(model.getStationImage())
                            .dontAnimate()
                            .transform(new CenterCrop(), new RoundedCorners(12))
                            .apply(new RequestOptions().error(R.drawable.ic_station_default)
                                    .placeholder(R.drawable.ic_station_default))
                            .into(recommendedViewHolder.iconImage);

                    // When no station is current the background is left as is; otherwise ids are
                    // compared ignoring case.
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

    }

    /**
     * Copies list into new lists for display and backup, so the caller's list can change
     * afterwards without affecting the rows, then redraws everything.
     */
    public void setDataList(List<Object> list) {
        mStationDataList = new ArrayList<>();
        backupList = new ArrayList<>();
        mStationDataList.addAll(list);
        backupList.addAll(list);
        notifyDataSetChanged();
    }


    public interface SearchedItemClickedListener {

        void onSearchedItemClicked(View clickedView, StationModel station, int position);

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

        @Override
        public void onClick(View clickedView) {

            // Clicks with no adapter position, such as on a row being removed, are dropped before
            // either listener runs.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // The more-button path reports the position alone, so the child listener must look up
            // the station itself.
            if (clickedView.getId() == R.id.id_more_option_ib) {
                if (mChildListener != null) {
                    mChildListener.onSearchedItemChildClicked(clickedView, getAdapterPosition());
                }

            } else {
                // The size check covers a click that arrives after setDataList installed a shorter
                // list. Only StationModel entries reach the listener, together with their
                // position.
                if (mStationDataList.size() > position) {
                    if (mStationDataList.get(getAdapterPosition()) instanceof StationModel) {
                        StationModel model = (StationModel) mStationDataList.get(getAdapterPosition());
                        if (mListener != null) {
                            mListener.onSearchedItemClicked(clickedView, model, getAdapterPosition());
                        }
                    }
                }
            }

        }

    }
}
