/*
 * Shows a searchable list of countries in a RecyclerView, each row with a flag image, the country
 * name and its station count in parentheses. The adapter keeps the full list beside a filtered
 * view of it. The Filter builds a new view off the main thread, and publishResults swaps it in.
 * Counting, binding and clicks all read the filtered view, and a tap passes that row's
 * CountryListData to the registered ItemClickedListener.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.content.Context;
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
import fmradio.radio.henilshahapps.remote.helper.Constants;

import java.util.ArrayList;
import java.util.List;

public class HomeCountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private ItemClickedListener clickListener;
    private Context context;
    /**
     * Full source list; every search runs against this, not against the current filtered result.
     */
    private List<CountryListData> countries;
    /**
     * What the list shows; it starts as the same list object as countries and is replaced by each
     * filter result or by setDataList.
     */
    private List<CountryListData> filteredCountries;
    /**
     * Flag drawable resource ids, looked up by the row's position in the shown list.
     */
    private List<Integer> gradientDrawables = Constants.getCountryFlagDrawables();
    private boolean compact;

    public HomeCountriesAdapter(Context context, List<CountryListData> dataList, boolean compact) {
        this.context = context;
        this.countries = dataList;
        this.filteredCountries = dataList;
        this.compact = compact;

    }

    @Override
    public int getItemViewType(int position) {
        // Only one row layout is used, so every position returns the same value and
        // onCreateViewHolder ignores it.
        return 11102;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String queryString = charSequence.toString();
                List<CountryListData> shownList;
                // An empty query restores the full list instead of scanning it.
                if (queryString.isEmpty()) {
                    shownList = countries;
                } else {
                    List<CountryListData> filteredList = new ArrayList<>();
                    for (int i = 0; i < countries.size(); i++) {
                        CountryListData countryData = countries.get(i);
                        // Only the country name is lowercased, then tested with contains against
                        // the query as typed; for example "ind" matches "India" and "Indonesia".
                        String countryName = countryData.getCountryName().toLowerCase();
                        if (countryName.contains(queryString)) {
                            filteredList.add(countryData);
                        }
                    }

                    shownList = filteredList;
                }

                // filteredCountries, which the list reads, is set only in publishResults on the
                // main thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredCountries = (ArrayList<CountryListData>) filterResults.values;
                // The whole list was replaced, so every row is redrawn against the new result.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredCountries.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Positions index the filtered list, which keeps binding in step with getItemCount.
            CountryListData countryListData = filteredCountries.get(position);
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
            if (countryListData != null) {
                countryViewHolder.flagImage.setImageResource(gradientDrawables.get(position));
                countryViewHolder.countryNameText.setText(countryListData.getCountryName());
                countryViewHolder.stationCountText.setText("(" + countryListData.getCountryStationCount() + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_home_country_list_item, viewGroup, false));
    }

    public void setClickListener(ItemClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDataList(List<CountryListData> countries) {
        // Copies into fresh lists, so later changes to the caller's list are not seen, and any
        // active filter is dropped until the next search.
        this.countries = new ArrayList<CountryListData>();
        this.filteredCountries = new ArrayList<>();
        this.countries.addAll(countries);
        this.filteredCountries.addAll(countries);
        notifyDataSetChanged();

    }

    public interface ItemClickedListener {
        void onItemClicked(Object country);
    }

    private class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView flagImage;
        private TextView countryNameText;
        private TextView stationCountText;

        public CountryViewHolder(View itemView) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.id_country_flag_iv);
            countryNameText = itemView.findViewById(R.id.id_country_name_tv);
            stationCountText = itemView.findViewById(R.id.id_country_station_count_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that is being removed or not yet laid out reports NO_POSITION, and skipping it
            // avoids indexing the list with -1; nothing happens when no listener is set.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && clickListener != null)
                clickListener.onItemClicked(filteredCountries.get(getAdapterPosition()));
        }
    }
}
