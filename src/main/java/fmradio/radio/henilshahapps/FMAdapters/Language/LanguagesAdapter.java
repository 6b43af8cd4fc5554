/*
 * Shows a list of LanguageListData rows, each with a name, its first letter and a colored tile,
 * and narrows the rows by typed text. The filter from getFilter builds its result from the full
 * list on a worker thread. publishResults then swaps mShownList and redraws. getItemCount,
 * onBindViewHolder and clicks all read mShownList, so every position refers to a shown row.
 * setDataList replaces both lists with fresh copies of the given data, and taps go to the
 * LanguageClickListener that was last set.
 */
package fmradio.radio.henilshahapps.FMAdapters.Language;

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

import fmradio.radio.henilshahapps.FMModel.LanguageListData;
import fmradio.radio.henilshahapps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the language list that filters by name. mLanguageDataList holds the full list and
 * mShownList the rows currently shown.
 */
public class LanguagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public List<LanguageListData> mLanguageDataList;

    public List<LanguageListData> mShownList;

    /**
     * Both fields hold the same list object here, so until setDataList or a filter result replaces
     * a reference, the caller's later changes to languageList appear in both.
     */
    public LanguagesAdapter(Context context, List<LanguageListData> languageList) {
        mLanguageDataList = languageList;
        mShownList = languageList;
    }

    /**
     * Holds one row's three views, looked up once when the row is inflated; the whole row is the
     * click target.
     */
    private class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public RelativeLayout colorLayout;
        public TextView letterText;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.id_genre_name_tv);
            colorLayout = itemView.findViewById(R.id.chardata);
            letterText = itemView.findViewById(R.id.letterfirst);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap during a removal animation has no position (NO_POSITION) and is skipped.
            if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position indexes mShownList, so after filtering it is the position among the
                // shown rows, not in the full list.
                mListener.onLanguageClicked(v, getAdapterPosition(),
                        mShownList.get(getAdapterPosition()));
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // Rows are kept when the lowercased name contains the lowercased constraint, so
                // "Hin" and "hin" both match "Hindi".
                String charString = charSequence.toString().toLowerCase();
                List<LanguageListData> shownList;
                if (charString.isEmpty()) {
                    // This runs on the filter worker thread; mShownList is assigned only in
                    // publishResults on the main thread.
                    shownList = mLanguageDataList;
                } else {
                    ArrayList<LanguageListData> filteredList = new ArrayList<>();
                    for (int i = 0; i < mLanguageDataList.size(); i++) {
                        LanguageListData languageListData = mLanguageDataList.get(i);
                        if (languageListData.getLanguageName().toLowerCase().contains(charString)) {
                            filteredList.add(languageListData);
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
                // Replacing the reference instead of editing a list leaves the full list
                // untouched, so a later empty search brings every row back.
                mShownList = (ArrayList<LanguageListData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Every position reports the same type, so onCreateViewHolder ignores viewType and one holder
     * class serves all rows.
     */
    @Override
    public int getItemViewType(int position) {
        return 11102;
    }

    @Override
    public int getItemCount() {
        return mShownList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding is printed and swallowed. Examples are an empty name that
        // makes substring(0, 1) throw, or a color string that Color.parseColor rejects. Views not
        // yet set keep what the recycled row showed before.
        try {
            LanguageListData languageListData = mShownList.get(position);
            final LanguageViewHolder languagesViewHolder = (LanguageViewHolder) holder;
            if (languageListData != null) {
                languagesViewHolder.nameText.setText(languageListData.getLanguageName());
                // The letter tile shows the first character, so "Hindi" gives "H".
                languagesViewHolder.letterText.setText(languageListData.getLanguageName().substring(0, 1));
                // The color string goes through Color.parseColor, which takes forms such as
                // "#RRGGBB". It is applied as a tint, so the layout's own background drawable is
                // recolored rather than replaced.
                languagesViewHolder.colorLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(languageListData.getLanguageColor())));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_genre_list_item,
                parent, false);
        return new LanguageViewHolder(view);
    }

    /**
     * Both lists get their own copies, so later edits to the passed list do not reach the adapter.
     * Any active filter is dropped and every row is shown again.
     */
    public void setDataList(List<LanguageListData> languageList) {
        mLanguageDataList = new ArrayList<>();
        mShownList = new ArrayList<>();
        mLanguageDataList.addAll(languageList);
        mShownList.addAll(languageList);
        notifyDataSetChanged();
    }

    public LanguageClickListener mListener;

    public interface LanguageClickListener {
        void onLanguageClicked(View view, int itemPosition, LanguageListData language);
    }

    /**
     * Passing null stops click delivery, since onClick checks for null.
     */
    public void setLanguageClickListener(LanguageClickListener listener) {
        mListener = listener;
    }
}
