/*
 * Shows the radio stations of one country in a searchable two-column grid and loads them page by
 * page through a remote list task. onCreate reads the country from the launching intent, sets up
 * the list and its adapter, and starts the first-page load. getStationsData replaces the list
 * and saves an unsorted copy of it, while getMoreStationList appends later pages when scrolling
 * reaches the bottom. mStationsData is the shared list that the adapter shows and that the
 * sort, search, favorite and playback handlers index into; mDefaultStationsData keeps server
 * order so that sort type 0 can restore it. Tapping a station hands the list and its position to
 * the media controller and opens the player, and an event bus subscription active between onStart
 * and onStop refreshes the grid.
 */
package fmradio.radio.henilshahapps.FMActivities.Country;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.MediaBaseActivity;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMAdapters.country.CountryStationAdapter;
import fmradio.radio.henilshahapps.FMDialogs.ListSortingDialog;
import fmradio.radio.henilshahapps.FMModel.CountryListData;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;
import fmradio.radio.henilshahapps.remote.asynctask.GetCountryStationListTask;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;
import fmradio.radio.henilshahapps.remote.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own search text watcher, adapter click listeners, pull-to-refresh listener and
 * sort dialog listener, so all of those callbacks land on this one instance.
 */
public class CountryStationsActivity extends MediaBaseActivity implements TextWatcher, CountryStationAdapter.SearchedItemClickedListener, CountryStationAdapter.SearchedItemChildClickedListener, SwipeRefreshLayout.OnRefreshListener, ListSortingDialog.ItemClickListener {
    Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    private CountryListData countryListData;
    public TextView mNoConnection_iv;
    /**
     * Stations currently shown, held as StationModel items typed as Object. Each full load
     * replaces it with a new list and later pages grow it in place, and positions from adapter
     * callbacks index into it.
     */
    public List<Object> mStationsData;
    /**
     * Copy of the loaded pages in server order, refilled by a non-empty full load; sort type 0
     * copies it back into mStationsData.
     */
    public List<Object> mDefaultStationsData;
    public CountryStationAdapter mAdapter;
    public RecyclerView mStations_rv;
    public LinearLayout mLoadMore_lyt;
    public ProgressDialog mProgressDialog;
    /**
     * Most recent list task, kept so the progress dialog's back key can cancel it and the scroll
     * listener asks for no page while it runs; each new load overwrites it.
     */
    public GetCountryStationListTask mGetStationsTask;
    /**
     * Page count reported by the full load; the scroll listener requests more pages only while
     * mPageIndex does not exceed it.
     */
    public int mTotalPages;
    TextView titleTv;
    /**
     * Sort choice: 0 is server order, 1 is name A to Z, 2 is name Z to A, 3 is genre Z to A.
     */
    public int currentSortType = 0;
    /**
     * 1-based page number; a full load resets it to 1, and each response then replaces it with the
     * server's "curentpage" value.
     */
    public int mPageIndex = 1;

    /**
     * Orders by genre from Z to A, ignoring case, by comparing item2 against item1; for "pop" and
     * "Jazz", "POP" sorts ahead of "JAZZ". A pair that includes a non-StationModel returns 1, and
     * so does any exception, such as a null genre.
     */
    private static final Comparator<Object> genreDescComparator = new Comparator<Object>() {
        @Override
        public int compare(Object item1, Object item2) {
            try {
                if (item1 instanceof StationModel && item2 instanceof StationModel) {
                    return ((StationModel) item2).getStationGenre().toUpperCase().compareTo(((StationModel) item1).getStationGenre().toUpperCase());
                } else {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
        }
    };
    /**
     * Orders station names A to Z, ignoring case: "rock" and "Jazz" compare as "ROCK" and "JAZZ",
     * so Jazz comes first. A pair that includes a non-StationModel returns 1.
     */
    private static final Comparator<Object> nameAscComparator = new Comparator<Object>() {
        @Override
        public int compare(Object item1, Object item2) {
            if (item1 instanceof StationModel && item2 instanceof StationModel) {
                return ((StationModel) item1).getStationName().toUpperCase().compareTo(((StationModel) item2).getStationName().toUpperCase());
            } else {
                return 1;
            }
        }
    };
    /**
     * Same comparison as the A to Z order but with the operands swapped, which gives Z to A.
     */
    private static final Comparator<Object> nameDescComparator = new Comparator<Object>() {
        @Override
        public int compare(Object item1, Object item2) {
            if (item1 instanceof StationModel && item2 instanceof StationModel) {
                return ((StationModel) item2).getStationName().toUpperCase().compareTo(((StationModel) item1).getStationName().toUpperCase());
            } else {
                return 1;
            }
        }
    };
    private EditText searchEditText;


    private ImageView clearIconIv;


    /**
     * Hides the soft keyboard when a finger lifts outside the EditText that has focus. Focus is
     * read before super so the check uses the field that was focused when the event arrived; the
     * event is still dispatched first, and its result is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the field's parent coordinates. With the field at
            // screen x 40 and left 16, a raw x of 500 gives 500 + 16 - 40 = 476, which is then
            // tested against left and right.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only ACTION_UP counts, so a gesture that ends inside the field keeps the keyboard
            // open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }


    /**
     * Loads page 1 and rebuilds the list from it. The callback shows a blocking progress dialog on
     * start, closes it and the refresh spinner in every end state, and on success parses the JSON
     * into StationModel items, saves them as the default order and reapplies the saved sort.
     */
    public void getStationsData() {
        // Resets paging so that a pull-to-refresh starts again from the first page.
        mPageIndex = 1;
        mGetStationsTask = new GetCountryStationListTask(countryListData.getCountryCode(), mPageIndex, new GetCountryStationListTask.CallBack() {
            @Override
            public void onStart() {
                mProgressDialog = new ProgressDialog(CountryStationsActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(CountryStationsActivity.this.getString(R.string.please_wait));
                // The back key cancels the running task while it loads; returning false still lets
                // the dialog handle the key itself.
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetStationsTask != null) {
                                    mGetStationsTask.cancelAsync();
                                }
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });

                // Outside touches can't close the dialog, so back is the only way to cancel the
                // load.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Every end state also clears the spinner, because this load can be started by
                    // pull-to-refresh.
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete(String param) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty body is treated as no data and shows the empty message instead
                // of the grid.
                if (param != null && param.length() != 0) {
                    try {
                        JSONObject object = new JSONObject(param);
                        int success = object.getInt("success");
                        String message = object.getString("message");
                        // Paging state comes from the response. A missing key throws
                        // JSONException, which is only logged and leaves the list unchanged.
                        mPageIndex = object.getInt("curentpage");
                        mTotalPages = object.getInt("totalpages");
                        // Success 1 with a non-empty JSON array fills the list. Success 1 with an
                        // empty string, or success 0, shows the empty message. Any other value
                        // changes nothing.
                        if (success == 1) {
                            if (object.has("data")) {
                                Object dataObject = object.get("data");
                                if (dataObject instanceof JSONArray) {
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    // An empty array leaves the previous list and both views
                                    // untouched.
                                    if (jsonArray.length() > 0) {

                                        // This is a fresh list object, so the adapter sees it only
                                        // after setStationsDataAdapter hands it over below.
                                        mStationsData = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject data = jsonArray.getJSONObject(i);
                                            StationModel model = new StationModel();
                                            // Every station must carry all seven keys; a single
                                            // missing key throws and drops the whole page.
                                            model.setStationId(data.getString("st_id"));
                                            model.setStationName(data.getString("name"));
                                            model.setStationImage(data.getString("image"));
                                            model.setStationGenre(data.getString("genre"));
                                            model.setStationRegion(data.getString("region"));
                                            model.setStationStreamLink(data.getString("st_link"));
                                            model.setStationCountryName(data.getString("country_name"));
                                            mStationsData.add(model);
                                        }
                                        if (mStationsData != null && mStationsData.size() > 0) {
                                            // Keeps an unsorted copy so that choosing sort type 0
                                            // later can restore server order.
                                            mDefaultStationsData.clear();
                                            mDefaultStationsData.addAll(mStationsData);
                                        }

                                        if (mAdapter != null) {
                                            // Reapplies the sort type stored in preferences to
                                            // each newly loaded list.
                                            currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                            setStationsDataAdapter(currentSortType);
                                        }
                                        mNoConnection_iv.setVisibility(View.GONE);
                                        mStations_rv.setVisibility(View.VISIBLE);
                                    }
                                } else if (dataObject instanceof String) {
                                    String valueString = object.getString("data");
                                    if (valueString != null && valueString.length() == 0) {
                                        //Empty Response
                                        mStations_rv.setVisibility(View.GONE);
                                        mNoConnection_iv.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else if (success == 0) {
                            mStations_rv.setVisibility(View.GONE);
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mStations_rv.setVisibility(View.GONE);
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches page mPageIndex and appends its stations to the list on screen, using only the
     * footer layout as a loading indicator. mTotalPages keeps the value the full load set.
     */
    public void getMoreStationList() {
        mGetStationsTask = new GetCountryStationListTask(countryListData.getCountryCode(), mPageIndex, new GetCountryStationListTask.CallBack() {
            @Override
            public void onStart() {
                // The footer is hidden again in every end state, including a successful response.
                mLoadMore_lyt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                try {
                    mLoadMore_lyt.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError() {
                try {
                    mLoadMore_lyt.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete(String param) {
                mLoadMore_lyt.setVisibility(View.GONE);
                if (param != null && param.length() != 0) {
                    try {
                        JSONObject object = new JSONObject(param);
                        int success = object.getInt("success");
                        String message = object.getString("message");
                        // The server's page number replaces the one the scroll listener
                        // incremented.
                        mPageIndex = object.getInt("curentpage");
                        if (success == 1) {
                            if (object.has("data")) {
                                // Here the data must be an array; a string value throws
                                // JSONException, which is only logged.
                                JSONArray jsonArray = object.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    List<Object> tempList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);
                                        StationModel model = new StationModel();
                                        model.setStationId(data.getString("st_id"));
                                        model.setStationName(data.getString("name"));
                                        model.setStationImage(data.getString("image"));
                                        model.setStationGenre(data.getString("genre"));
                                        model.setStationRegion(data.getString("region"));
                                        model.setStationStreamLink(data.getString("st_link"));
                                        model.setStationCountryName(data.getString("country_name"));
                                        tempList.add(model);
                                    }
                                    // Appends in place and passes the same list to the adapter, so
                                    // new items appear after the existing ones.
                                    mStationsData.addAll(tempList);
                                    mDefaultStationsData.addAll(tempList);
                                    if (mAdapter != null) {
                                        mAdapter.setDataList(mStationsData);
                                    }
                                    mStations_rv.setVisibility(View.VISIBLE);
                                    mNoConnection_iv.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null or empty body switches to the empty message only when the network is
                    // also down; otherwise the current list stays.
                    if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                        mStations_rv.setVisibility(View.GONE);
                        mNoConnection_iv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * True when the active network is connected or connecting; no active network gives false. The
     * share and rate menu items use it.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Reads the country from the intent, wires views and listeners, and creates the shared lists
     * and adapter before any load can finish. It then fetches the first page, or shows the empty
     * message when offline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // The country arrives as a Serializable CountryListData under this extra key. The title
        // falls back to a default string when the extra is absent or its name is empty.
        countryListData = (CountryListData) getIntent().getSerializableExtra("country_station_country_name");

        titleTv = findViewById(R.id.text_data);

        if (countryListData == null) {
            titleTv.setText(R.string.station_toolbar_default_title);
        } else {
            if (!TextUtils.isEmpty(countryListData.getCountryName())){
                titleTv.setText(countryListData.getCountryName());
            } else {
                titleTv.setText(R.string.station_toolbar_default_title);
            }
        }

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);

        mStations_rv = findViewById(R.id.country_recycler_view);
        searchEditText = findViewById(R.id.country_edit_text);


        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        mLoadMore_lyt = findViewById(R.id.id_load_more_lyt);
        clearIconIv = findViewById(R.id.clear_icon_iv);

        ImageView sortIcon = findViewById(R.id.sort_icon);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet();
            }
        });

        mStations_rv.setLayoutManager(new GridLayoutManager(this, 2));
        // The lists and adapter must exist before getStationsData runs, because its callback
        // writes into them.
        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();
        mAdapter = new CountryStationAdapter(this, mStationsData);
        mAdapter.setSearchedItemChildClickListener(this);
        mAdapter.setSearchedItemClickListener(this);
        mStations_rv.setAdapter(mAdapter);
        // Registered after the adapter exists, because onTextChanged filters through it.
        searchEditText.addTextChangedListener(this);

        // Load the station list when online

        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }

        mStations_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Reached the bottom with no load running: load the next page if there is one
                if (!recyclerView.canScrollVertically(1) && (mGetStationsTask == null || mGetStationsTask.isFinished())) {
                    mPageIndex++;
                    if (mPageIndex <= mTotalPages) {
                        getMoreStationList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        searchEditText.setHint("Search Station");

        clearIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // icon, resets the adapter's filter and scrolls back to the top.
                searchEditText.setText("");
                getStationsData();
            }
        });
    }


    /**
     * The items of the inflated menu are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Shows the clear icon only while there is text, and filters through the adapter only once
     * stations are loaded. An empty query also scrolls back to the first item.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence.length() > 0) {
            clearIconIv.setVisibility(View.VISIBLE);
        } else {
            clearIconIv.setVisibility(View.GONE);
        }
        if (mAdapter != null && mStationsData.size() > 0) {
            mAdapter.searchFor(charSequence.toString());
            if (charSequence.length() == 0) {
                mStations_rv.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onSearchedItemChildClicked(View view, int position) {
        showFavoritePopupMenu(view, position);
    }

    /**
     * Guards against a position of -1 or past the end, and against non-station items, before
     * reading the station. The first menu item's title shows the station's current favorite state,
     * and choosing it toggles that state through AppApplication; share also goes through
     * AppApplication. Returning false leaves the click unconsumed.
     */
    private void showFavoritePopupMenu(View view, final int position) {
        if (position == RecyclerView.NO_POSITION || mAdapter.mStationDataList.size() <= position) {
            return;
        }
        if (!(mAdapter.mStationDataList.get(position) instanceof StationModel)) {
            return;
        }
        final StationModel station = (StationModel) mAdapter.mStationDataList.get(position);
        if (station == null) {
            return;
        }

        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.stations_add_favourite_menu);
        if (AppApplication.getInstance().isStationInFavorite(station)) {
            popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
        } else {
            popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    switch (item.getItemId()) {
                        case R.id.id_station_menu_add_favorite:
                            try {
                                if (AppApplication.getInstance().isStationInFavorite(station)) {
                                    AppApplication.getInstance().removeStationFromFavorite(station);
                                } else {
                                    AppApplication.getInstance().addToFavorite(station);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.id_station_menu_share:
                            try {
                                AppApplication.getInstance().shareStation(station);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        popup.show();

    }

    /**
     * Plays the tapped station. Without a network it shows a toast and returns, and without a
     * connected media controller it does nothing. Otherwise the whole current list, in its present
     * order, and the station's index in it become the playlist, playback starts, and the player
     * screen opens.
     */
    @Override
    public void onSearchedItemClicked(View view, final StationModel model, final int position) {
        if (position == RecyclerView.NO_POSITION || position >= mStationsData.size()) {
            return;
        }
        try {
            if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            if (isMediaControllerConnected() && model != null) {

                AppApplication.getInstance().setCurrentModel(model);
                MediaDataHelper.getInstance().setCurrentPlaylist(mStationsData, mStationsData.indexOf(model));
                MediaControllerCompat.getMediaController(CountryStationsActivity.this).getTransportControls().play();
                Intent intent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh reloads from page 1 when online; offline it stops the spinner and shows the
     * empty message.
     */
    @Override
    public void onRefresh() {
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            setRefreshing(false);
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the spinner state 30 ms later through a Handler on the calling thread's looper; the
     * null check covers a layout that is not set yet.
     */
    public void setRefreshing(final boolean refreshing) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);
    }


    /**
     * Handles the overflow menu. Contact opens an email chooser, share and rate need isOnline and
     * otherwise show a centered toast, privacy and consent open their screens, and home acts as
     * back. Unhandled ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.contact:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;
            case R.id.share:
                if (isOnline()) {


                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Hi! I'm using a FM Radio Application. Check it out:" +
                            "http://play.google.com/store/apps/details?id=" + this.getPackageName();
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sharingIntent, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                return true;
            case R.id.rate:
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.privacy:
                Intent privacyPolicy = new Intent(getApplicationContext(), PrivacyPolicy.class);
                privacyPolicy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacyPolicy);
                return true;
            case R.id.change_consent:
                Intent changeConsent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                changeConsent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(changeConsent);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Up navigation follows the same path as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Registering here and unregistering in onStop limits the event subscription to the visible
     * period. The two calls must stay paired, because EventBus rejects registering the same
     * subscriber twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Handles only event type 2200, by redrawing the whole grid from the data it already holds.
     */
    @Subscribe
    public void onEventReceived(final EventBusMessageType message) {
        if (message.getEventType() == EventBusMessageType.EVENT_TYPE_IS_PLAYING) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Applies a sort type to mStationsData in place and hands the list to the adapter. Type 0
     * restores server order from the saved copy, and types 1 to 3 sort the current list. Any other
     * value leaves both the list and the adapter as they are.
     */
    public void setStationsDataAdapter(int sortType) {
        if (sortType == 0) {
            restoreDefaultData();
            mAdapter.setDataList(mStationsData);
        } else if (sortType == 1) {
            Collections.sort(mStationsData, nameAscComparator);
            mAdapter.setDataList(mStationsData);
        } else if (sortType == 2) {
            Collections.sort(mStationsData, nameDescComparator);
            mAdapter.setDataList(mStationsData);
        } else if (sortType == 3) {
            Collections.sort(mStationsData, genreDescComparator);
            mAdapter.setDataList(mStationsData);
        }
    }

    /**
     * Clears and refills the same list object, so the reference the adapter holds stays valid; any
     * exception is only logged.
     */
    private void restoreDefaultData() {
        try {
            mStationsData.clear();
            mStationsData.addAll(mDefaultStationsData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sorting dialog's chosen id is used directly as the sort type, so dialog ids must match 0
     * to 3.
     */
    @Override
    public void onItemClick(int sortType) {
        setStationsDataAdapter(sortType);
    }

    /**
     * Opens the sorting dialog; its choice comes back through onItemClick.
     */
    public void showBottomSheet() {
        ListSortingDialog dialog = ListSortingDialog.newInstance("Station");
        dialog.show(getSupportFragmentManager(), "TAG");
    }
}
