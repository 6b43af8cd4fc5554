/*
 * Shows a bottom sheet where the user picks one sort option from a string-array list and saves
 * that choice to preferences. newInstance passes a sort type string, which onCreate reads back.
 * That type selects the title, the stored index the sheet starts from, and the preference setter
 * that Apply writes to. Taps on rows only record the index in selectedSort through onItemClicked.
 * Only the Apply button saves the index, tells the host activity (which onAttach requires to
 * implement ItemClickListener) and closes the sheet.
 */
package fmradio.radio.henilshahapps.FMDialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import fmradio.radio.henilshahapps.FMAdapters.SortingListAdapter;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.media.models.SortingModel;
import fmradio.radio.henilshahapps.remote.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ListSortingDialog extends BottomSheetDialogFragment implements View.OnClickListener,
        SortingListAdapter.ItemClickedListener{

    private TextView titleView;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private Button applyButton;
    private SortingListAdapter adapter;
    /**
     * Index of the chosen row. It starts at 0, is replaced in onViewCreated by the stored
     * preference, and then by each tap.
     */
    private int selectedSort = 0;
    private List<SortingModel> sortingItems;
    private String sortType;

    private static final String ARG_SORT_TYPE = "arg_sort";

    private ItemClickListener itemClickListener;

    /**
     * The sort type goes into the arguments bundle so onCreate can read it back, including when
     * the system recreates the fragment.
     */
    public static ListSortingDialog newInstance(String sortType) {
        ListSortingDialog f = new ListSortingDialog();
        Bundle b = new Bundle();
        b.putString(ARG_SORT_TYPE, sortType);
        f.setArguments(b);
        return f;
    }


    /**
     * Implemented by the host activity, which receives the row index confirmed with Apply.
     */
    public interface ItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Fills sortingItems from the string array that matches sortType: "Country" uses the country
     * array and any other value uses the station array. Each entry starts unselected. It must run
     * after onViewCreated has created sortingItems and adapter, because it adds to the one and
     * hands the list to the other.
     */
    private void loadSortingItems() {
        String[] items;
        if (sortType.equals("Country"))
            items = getResources().getStringArray(R.array.sort_dialog_items_countries);
        else if (sortType.equals("Station"))
            items = getResources().getStringArray(R.array.sort_dialog_items_stations);
        else
            items = getResources().getStringArray(R.array.sort_dialog_items_stations);
        for (String s : items) {
            sortingItems.add(new SortingModel(s, false));
        }
        adapter.setDataList(sortingItems);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here, at attach time, lets onClick call itemClickListener without a null check
        // while the dialog is attached.
        if (context instanceof ItemClickListener) {
            itemClickListener = (ItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ItemClickListener");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnApply) {
            // "Country" writes the country sort preference, and every other type writes the shared
            // country-station preference. For example, with sortType "Favorites" and row 2 tapped
            // last, index 2 is saved as the country-station preference.
            if(sortType.equals("Country"))
                PreferenceHelper.setCountrySortPref(getActivity(), selectedSort);
            else if(sortType.equals("CountryStation"))
                PreferenceHelper.setCountryStationSortPref(getActivity(), selectedSort);
            else if(sortType.equals("Recommended"))
                PreferenceHelper.setCountryStationSortPref(getActivity(), selectedSort);
            else if(sortType.equals("Favorites"))
                PreferenceHelper.setCountryStationSortPref(getActivity(), selectedSort);
            else if(sortType.equals("Recent"))
                PreferenceHelper.setCountryStationSortPref(getActivity(), selectedSort);
            else
                PreferenceHelper.setCountryStationSortPref(getActivity(), selectedSort);

            // The listener is called after the preference is written, so a host that reads the
            // preference in its callback sees the new value. dismissAllowingStateLoss does not
            // throw if the state has already been saved.
            itemClickListener.onItemClick(selectedSort);
            dismissAllowingStateLoss();
        } else if (id == R.id.ivClose) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sortType = getArguments().getString(ARG_SORT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_sorting_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached dialog no longer refers to the activity.
        itemClickListener = null;
    }

    @Override
    public void onItemClicked(int index) {
        // Only remembers the tap; nothing is saved or reported until Apply is pressed.
        selectedSort = index;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.tvTitle);
        closeButton = view.findViewById(R.id.ivClose);
        recyclerView = view.findViewById(R.id.rvList);
        applyButton = view.findViewById(R.id.btnApply);

        closeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new list each time the view is created, so a recreated view does not get duplicate
        // rows from loadSortingItems.
        sortingItems = new ArrayList<>();
        // Title and starting index follow the same type mapping as onClick, so the sheet opens on
        // the index Apply last saved for that type.
        if (sortType.equals("Country")) {
            titleView.setText(getString(R.string.sort_country_dialog_title));
            selectedSort = PreferenceHelper.getCountrySortPref(getActivity());
        } else if(sortType.equals("CountryStation")){
            titleView.setText(getString(R.string.sort_station_dialog_title));
            selectedSort = PreferenceHelper.getCountryStationSortPref(getActivity());
        } else if(sortType.equals("Recommended")){
            titleView.setText(getString(R.string.sort_station_dialog_title));
            selectedSort = PreferenceHelper.getCountryStationSortPref(getActivity());
        } else if(sortType.equals("Favorites")){
            titleView.setText(getString(R.string.sort_station_dialog_title));
            selectedSort = PreferenceHelper.getCountryStationSortPref(getActivity());
        } else if(sortType.equals("Recent")){
            titleView.setText(getString(R.string.sort_station_dialog_title));
            selectedSort = PreferenceHelper.getCountryStationSortPref(getActivity());
        } else {
            titleView.setText(getString(R.string.sort_station_dialog_title));
            selectedSort = PreferenceHelper.getCountryStationSortPref(getActivity());
        }

        // The adapter gets the starting index and the list while the list is still empty;
        // loadSortingItems fills the list afterwards and passes it on through setDataList.
        adapter = new SortingListAdapter(getActivity(), selectedSort, sortingItems);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        loadSortingItems();
    }
}
