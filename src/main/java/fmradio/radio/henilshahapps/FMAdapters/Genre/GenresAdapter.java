/*
 * Binds GenreListData rows to a layout showing the name, its first letter and a badge tinted with
 * the genre's colour string, and reports taps to mListener with the shown position and item.
 * getFilter's performFiltering picks entries of mGenreDataList whose names contain the lowercased
 * query, and publishResults swaps mShownList and redraws; binding, counting and clicks all read
 * mShownList.
 */
package fmradio.radio.henilshahapps.FMAdapters.Genre;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.FMModel.GenreListData;
import fmradio.radio.henilshahapps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows genres with an initial letter badge, and can be filtered by name through getFilter().
 * mGenreDataList holds the full set and mShownList holds what is shown.
 */
public class GenresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public List<GenreListData> mGenreDataList;
    public List<GenreListData> mShownList;
    public GenreClickListener mListener;

    /**
     * The Context argument is not kept.
     */
    public GenresAdapter(Context context, List<GenreListData> genreList) {
        this.mGenreDataList = genreList;
        // Both fields point to the same list until setDataList() or a filter replaces mShownList.
        this.mShownList = mGenreDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_genre_list_item, parent, false);
        return new GenreViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            GenreListData data = mShownList.get(position);
            GenreViewHolder viewholder = (GenreViewHolder) holder;
            if (data != null) {
                viewholder.nameText.setText(data.getName());
                // An empty name makes substring throw; the catch below prints it and the letter
                // and badge keep their earlier values.
                viewholder.letterText.setText(data.getName().substring(0, 1));
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse, which the catch also swallows.
                viewholder.letterBackground.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(data.getGenreColor())));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mShownList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row, so all rows share one layout and holder pool.
        return 11102;
    }

    /**
     * Fresh copies end the sharing of one list between mGenreDataList, mShownList and the caller.
     */
    public void setDataList(List<GenreListData> genreList) {
        mGenreDataList = new ArrayList<GenreListData>();
        mShownList = new ArrayList<GenreListData>();
        mGenreDataList.addAll(genreList);
        mShownList.addAll(genreList);
        notifyDataSetChanged();
    }

    private class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText, letterText;
        public RelativeLayout letterBackground;

        public GenreViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.id_genre_name_tv);
            letterBackground = itemView.findViewById(R.id.chardata);
            letterText = itemView.findViewById(R.id.letterfirst);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap while the list changes has no position (NO_POSITION) and is skipped.
            if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position indexes mShownList, so after filtering it is the place in the
                // filtered list, not in the full list.
                mListener.onGenreClicked(v, getAdapterPosition(), mShownList.get(getAdapterPosition()));
            }
        }
    }

    public interface GenreClickListener {
        void onGenreClicked(View v, int position, GenreListData model);
    }

    public void setGenreClickListener(GenreClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; its only shared state is the adapter's two lists.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // The query is lowercased like the names, so case does not matter.
                String charString = charSequence.toString().toLowerCase();
                List<GenreListData> shownList;
                if (charString.isEmpty()) {
                    // performFiltering runs off the main thread, so mShownList is set only in
                    // publishResults on the main thread.
                    shownList = mGenreDataList;
                } else {
                    ArrayList<GenreListData> filteredList = new ArrayList<>();
                    // Matching is a substring test on the lowercased name, so the query "oc" keeps
                    // "Rock".
                    for (int i = 0; i < mGenreDataList.size(); i++) {
                        GenreListData row = mGenreDataList.get(i);
                        if (row.getName().toLowerCase().contains(charString)) {
                            filteredList.add(row);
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
                // When the query was empty this sets mShownList to mGenreDataList itself, so both
                // fields again point to one list.
                mShownList = (ArrayList<GenreListData>) results.values;
                // The filter yields no per-item changes, so every row is redrawn.
                notifyDataSetChanged();
            }
        };
    }
}
