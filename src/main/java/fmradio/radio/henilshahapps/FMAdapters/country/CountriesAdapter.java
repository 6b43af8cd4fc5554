/*
 * Shows countries with a flag, a name and a station count in parentheses, and narrows them by
 * typed text. The filter's worker step scans the full list mDataList, and publishResults swaps in
 * the new shown list before redrawing. The item count, binding and clicks read only mShownList, so
 * a click hands over the country object at its shown position. setDataList resets both lists to
 * copies of new data, which also clears any filter. A flag is loaded through the image helper when
 * a flag string is present, and the built-in default flag is used otherwise.
 */
package fmradio.radio.henilshahapps.FMAdapters.country;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.FMModel.CountryListData;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.helper.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the country list that filters by name. mDataList holds the full list and mShownList
 * the rows currently shown.
 */
public class CountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public List<CountryListData> mDataList;

    public List<CountryListData> mShownList;
    private final Context context;

    /**
     * Both lists start as the same object, so the caller's later changes to countryList appear in
     * both until setDataList or a filter result replaces a reference.
     */
    public CountriesAdapter(Context context, List<CountryListData> countryList) {
        this.context = context;
        mDataList = countryList;
        mShownList = countryList;
    }

    /**
     * Holds one row's flag, name and count views, found once at inflation; the whole row takes
     * clicks.
     */
    private class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView flagImage;
        public TextView countryNameText;
        public TextView stationCountText;

        public CountryViewHolder(View itemView) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.id_country_flag_iv);
            countryNameText = itemView.findViewById(R.id.id_country_name_tv);
            stationCountText = itemView.findViewById(R.id.id_country_station_count_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // NO_POSITION happens while the row is detached or being
            // removed. Skipping it keeps mShownList.get from getting an invalid index.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The listener receives the item as a plain Object, so the receiver has to cast it
                // back to CountryListData.
                if (mClickListener != null)
                    mClickListener.onItemClicked(mShownList.get(getAdapterPosition()));
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // The name and the constraint are both lowercased, so case does not matter. An
                // empty constraint restores the full list.
                String charString = charSequence.toString().toLowerCase();
                List<CountryListData> shownList;
                if (charString.isEmpty()) {
                    // mShownList, which the list reads, is set only in publishResults on the main
                    // thread.
                    shownList = mDataList;
                } else {
                    // A new list is built for each search, so the full list keeps its order and
                    // contents. A search for "ind" keeps "India" and "Indonesia" in their
                    // full-list order.
                    ArrayList<CountryListData> filteredList = new ArrayList<>();
                    for (int i = 0; i < mDataList.size(); i++) {
                        CountryListData countryData = mDataList.get(i);
                        if (countryData.getCountryName().toLowerCase().contains(charString)) {
                            filteredList.add(countryData);
                        }

                    }
                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Setting a new reference instead of changing the old list keeps mDataList whole
                // for the next search.
                mShownList = (ArrayList<CountryListData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so a single CountryViewHolder layout serves all
        // rows.
        return 11102;
    }

    @Override
    public int getItemCount() {
        return mShownList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding is printed and swallowed, and views not yet set keep the
        // recycled row's earlier contents.
        try {
            CountryListData countryListData = mShownList.get(position);
            final CountryViewHolder countryHolder = (CountryViewHolder) holder;
            if (countryListData != null) {

                // A null or empty flag string uses the default flag at once. Otherwise the helper
                // receives the string together with the default flag drawable.
                if (TextUtils.isEmpty(countryListData.getCountryFlagImage())) {
                    countryHolder.flagImage.setImageResource(R.drawable.ic_flag_default);
                } else {
                    ImageHelper.getInstance().displayImage(countryListData.getCountryFlagImage(), R.drawable.ic_flag_default, countryHolder.flagImage);
                }
                countryHolder.countryNameText.setText(countryListData.getCountryName());
                // A count of 12 shows as "(12)".
                countryHolder.stationCountText.setText("(" + countryListData.getCountryStationCount() + ")");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_country_list_item,
                parent, false);
        return new CountryViewHolder(v);
    }

    /**
     * Both lists become fresh copies, which ends any active filter and shows every given country.
     */
    public void setDataList(List<CountryListData> countryList) {
        mDataList = new ArrayList<>();
        mShownList = new ArrayList<>();
        mDataList.addAll(countryList);
        mShownList.addAll(countryList);
        notifyDataSetChanged();
    }

    /**
     * Callback invoked when a country item is clicked.
     */
    public interface ItemClickedListener {
        /**
         * The adapter passes the clicked CountryListData from mShownList as this Object.
         */
        void onItemClicked(Object object);
    }

    public ItemClickedListener mClickListener;

    /**
     * A null listener turns clicks off, since onClick checks for it.
     */
    public void setClickListener(ItemClickedListener itemClickListener) {
        mClickListener = itemClickListener;
    }
}
