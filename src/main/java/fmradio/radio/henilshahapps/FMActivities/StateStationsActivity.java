/*
 * Shows the radio stations of one state in a two-column grid. The state arrives in the launching
 * Intent as a serializable StatesListModel under "stateData". When a network is available,
 * onCreate calls getStationsData, which fetches page 1 through GetStateStationListTask, builds
 * StationModel objects from the JSON, refills cachedStationList with them and applies the saved
 * sort. Scrolling to the bottom advances currentPage, and getMoreStationList then appends later
 * pages. The adapter, the comparators, the popup menu and playback all read stationList, so the
 * positions the adapter reports are used as indexes into it. Search text is passed to the adapter,
 * and a tapped station starts playback and opens the player screen.
 */
package fmradio.radio.henilshahapps.FMActivities;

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
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMAdapters.country.CountryStationAdapter;
import fmradio.radio.henilshahapps.FMDialogs.ListSortingDialog;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;
import fmradio.radio.henilshahapps.remote.asynctask.GetStateStationListTask;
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
 * The activity is its own text watcher, adapter click listener, swipe-refresh listener and sort
 * dialog listener, so each of those callbacks arrives as a method on this class.
 */
public class StateStationsActivity extends MediaBaseActivity implements TextWatcher,
        CountryStationAdapter.SearchedItemClickedListener, CountryStationAdapter.SearchedItemChildClickedListener, SwipeRefreshLayout.OnRefreshListener
        , ListSortingDialog.ItemClickListener {
    TextView titleText;
    Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Rows handed to the adapter. The type is Object, which is why each comparator checks for
     * StationModel. getStationsData swaps in a new list, and the adapter only sees that list
     * through setDataList.
     */
    private List<Object> stationList;
    /**
     * Order that sort type 0 restores. getStationsData refills it and getMoreStationList
     * appends each later page to it.
     */
    private List<Object> cachedStationList;
    private EditText searchEditText;
    private ImageView clearIcon;
    private CountryStationAdapter adapter;
    private TextView emptyMessageView;
    private LinearLayout loadMoreLayout;
    /**
     * Page number sent with each request. It starts at 1, is reset to 1 by getStationsData, and
     * is overwritten by the server's curentpage value after each parsed response.
     */
    private int currentPage = 1;
    /**
     * Page count from the first-page response. It stays 0 until that response arrives, so the
     * scroll listener fetches no further pages before then, because currentPage is already at
     * least 2 when it is compared.
     */
    private int totalPages;
    /**
     * Sort option: 0 is fetched order, 1 is name ascending, 2 is name descending and 3 is genre
     * descending. It is read from PreferenceHelper after each page-1 load.
     */
    private int sortType = 0;
    /**
     * Read once in onCreate; every request uses its state code and name. If the extra is absent
     * the field stays null.
     */
    private StatesListModel stateData;
    /**
     * Most recent task, kept so the progress dialog's key listener can cancel it and the scroll
     * listener asks for no page while it runs.
     */
    private GetStateStationListTask stationListTask;
    ImageView sortIcon;

    /**
     * Orders stations by upper-cased name, so case is ignored, for example "abc" sorts before
     * "Bcd". Any pair that includes a non-StationModel returns 1.
     */
    private static Comparator<Object> stationNameComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof StationModel && o2 instanceof StationModel) {
                return ((StationModel) o1).getStationName().toUpperCase().compareTo(((StationModel) o2).getStationName().toUpperCase());
            }
            return 1;
        }
    };

    /**
     * Compares o2's genre with o1's, so genres come out in descending order, for example "Rock"
     * before "Pop". An exception thrown while comparing, such as one from a null genre, is printed
     * and the pair returns 1.
     */
    private static Comparator<Object> genreComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            try {
                if (o1 instanceof StationModel && o2 instanceof StationModel) {
                    return ((StationModel) o2).getStationGenre().toUpperCase().compareTo(((StationModel) o1).getStationGenre().toUpperCase());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        }
    };

    /**
     * Same as stationNameComparator with the operands swapped, which gives names from Z to A.
     */
    private static Comparator<Object> reverseStationNameComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof StationModel && o2 instanceof StationModel) {
                return ((StationModel) o2).getStationName().toUpperCase().compareTo(((StationModel) o1).getStationName().toUpperCase());
            }
            return 1;

        }
    };


    /**
     * Refills stationList in place from the cache instead of replacing it, so the adapter's
     * reference to the list stays the same object.
     */
    private void resetStationList() {
        try {
            stationList.clear();
            stationList.addAll(cachedStationList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show the menu on the view here below
     * @param v
     * @param position
     */

    private void showStationMenu(View v, final int position) {
        // Rejects -1, positions beyond the current list size, and rows that are not stations.
        if (position != RecyclerView.NO_POSITION && this.adapter.mStationDataList.size() > position && this.adapter.mStationDataList.get(position) instanceof StationModel) {
            final StationModel station = (StationModel) this.adapter.mStationDataList.get(position);
            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.inflate(R.menu.stations_add_favourite_menu);
            // The first menu item toggles between two actions. Its title reads remove when the
            // station is already a favorite and add otherwise.
            if (AppApplication.getInstance().isStationInFavorite(station)) {
                popupMenu.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
            } else {
                popupMenu.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case R.id.id_station_menu_add_favorite: {
                                try {
                                    // Membership is checked again at click time, so the action
                                    // follows the current favorite state rather than the title
                                    // chosen when the menu opened.
                                    if (AppApplication.getInstance().isStationInFavorite(station)) {
                                        /**
                                         * here remove the favourite functionality
                                         */
                                        AppApplication.getInstance().removeStationFromFavorite(station);

                                    } else {
                                        /**
                                         * here add the favourite functionality
                                         */
                                        AppApplication.getInstance().addToFavorite(station);

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case R.id.id_station_menu_share: {
                                try {
                                    AppApplication.getInstance().shareStation(station);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                    } catch (Exception e) {
                    }
                    // Returning false reports the click as not consumed.
                    return false;
                }
            });

            popupMenu.show();
        }
    }

    /**
     * get next Page of here load more functionality
     */
    private void getMoreStationList() {
        // Builds a task for page currentPage of this state; the scroll listener has already
        // advanced currentPage before calling here. Its callbacks only toggle the footer spinner
        // and append rows; they never touch the progress dialog.
        this.stationListTask = new GetStateStationListTask(stateData.getStateCode(), stateData.getStateName(), currentPage, new GetStateStationListTask.CallBack() {
            public void onCancel() {
                try {
                    loadMoreLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            // On an empty reply, the grid is swapped for the empty message only when the network
            // is down; otherwise the rows already shown stay visible.
            public void onComplete(String result) {
                loadMoreLayout.setVisibility(View.GONE);
                if (result == null || result.length() == 0) {
                    if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                        recyclerView.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        JSONObject response = new JSONObject(result);
                        int success = response.getInt("success");
                        String message = response.getString("message");
                        // The server's curentpage replaces the local counter, so the next
                        // bottom-of-list scroll continues from the page that was actually
                        // returned.
                        currentPage = response.getInt("curentpage");

                        if (success == 1) {
                            //Update Data Here
                            if (response.has("data")) {
                                JSONArray stationListArray = response.getJSONArray("data");

                                // Each entry becomes a StationModel. A missing key throws
                                // JSONException, which drops the whole page, because tempList is
                                // appended to stationList only after the loop finishes.
                                if (stationListArray.length() > 0) {
                                    List<Object> tempList = new ArrayList<>();
                                    for (int i = 0; i < stationListArray.length(); i++) {
                                        JSONObject jsonObject = stationListArray.getJSONObject(i);

                                        StationModel stationModel = new StationModel();
                                        stationModel.setStationId(jsonObject.getString("st_id"));
                                        stationModel.setStationName(jsonObject.getString("name"));
                                        stationModel.setStationImage(jsonObject.getString("image"));
                                        stationModel.setStationGenre(jsonObject.getString("genre"));
                                        stationModel.setStationRegion(jsonObject.getString("region"));
                                        stationModel.setStationStreamLink(jsonObject.getString("st_link"));
                                        stationModel.setStationCountryName(jsonObject.getString("country_name"));
                                        stationModel.setPaidStation(jsonObject.getString("paid_station"));
                                        stationModel.setSubscriptionType(jsonObject.getString("subscribe_type"));
                                        tempList.add(stationModel);
                                    }

                                    // New rows are appended unsorted after the current ones and
                                    // to cachedStationList.
                                    stationList.addAll(tempList);
                                    cachedStationList.addAll(tempList);
                                    if (adapter != null) {
                                        adapter.setDataList(stationList);
                                    }

                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyMessageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }

            public void onError() {
                try {
                    loadMoreLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            // Shows the footer loader; completion, error and cancel all hide it again.
            public void onStart() {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Post-increment helper: it returns the old page and stores the next one, so a currentPage of
     * 3 returns 3 and leaves 4 behind. The scroll listener ignores the returned value.
     */
    static int incrementCurrentPage(StateStationsActivity activity) {
        int page = activity.currentPage;
        activity.currentPage = page + 1;
        return page;
    }


    /**
     * The {@link androidx.swiperefreshlayout.widget.SwipeRefreshLayout} should use the listener to receive the updates.
     */
    public void onRefresh() {
        // When online, a pull-to-refresh reloads page 1; offline it stops the spinner and swaps
        // the grid for the empty message.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            setRefreshing(false);
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the swipe refresh indicator after a short delay.
     */
    private void setRefreshing(final boolean refreshing) {
        // Posts the change 30 ms later on a Handler bound to the calling thread's looper. The null
        // check covers the case where the layout has not been found yet.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);
    }

    /**
     * Sorts stationList in place and then pushes it to the adapter. Type 0 does no sorting and
     * restores the cached order instead. Any value outside 0 to 3 changes nothing.
     */
    private void setStationsDataAdapter(int sortType) {
        if (sortType == 0) {
            resetStationList();
            adapter.setDataList(stationList);
        } else if (sortType == 1) {
            Collections.sort(stationList, stationNameComparator);
            adapter.setDataList(stationList);
        } else if (sortType == 2) {
            Collections.sort(stationList, reverseStationNameComparator);
            adapter.setDataList(stationList);
        } else if (sortType == 3) {
            Collections.sort(stationList, genreComparator);
            adapter.setDataList(stationList);
        }
    }

    /**
     * The normal dispatch runs first. Then, if a text field had focus before the touch, the method
     * tests whether the touch fell outside the view that has focus now.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the view's parent coordinates by adding the
            // view's left edge and subtracting its screen x. For example, rawX 500 with screen x
            // 100 and left 40 gives 440, which is then checked against left and right.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // hide the keyboard when a touch ends outside the focused text field
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Loads page 1 from scratch: it resets currentPage, shows a blocking progress dialog from
     * onStart, and on success replaces stationList with a new list before applying the saved sort.
     */
    public void getStationsData() {
        this.currentPage = 1;

        this.stationListTask = new GetStateStationListTask(stateData.getStateCode(), stateData.getStateName(), currentPage, new GetStateStationListTask.CallBack() {

            public void onCancel() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            // The dialog and the refresh spinner are cleared before the body is parsed, so both
            // close whatever the response contains.
            public void onComplete(String result) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null || result.length() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyMessageView.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject response = new JSONObject(result);
                        int success = response.getInt("success");
                        String message = response.getString("message");
                        currentPage = response.getInt("curentpage");
                        // totalpages is read only here, and it bounds how far the scroll listener
                        // will page.
                        totalPages = response.getInt("totalpages");

                        if (success == 1) {
                            //Update Data Here
                            if (response.has("data")) {
                                // data may be an array of stations or a string. An empty string
                                // means there are no stations and shows the empty message.
                                Object dataObject = response.get("data");
                                if (dataObject instanceof JSONArray) {
                                    JSONArray stationListArray = response.getJSONArray("data");

                                    // An empty array leaves the previous list and the current view
                                    // state untouched.
                                    if (stationListArray.length() > 0) {
                                        stationList = new ArrayList<>();
                                        for (int i = 0; i < stationListArray.length(); i++) {
                                            JSONObject jsonObject = stationListArray.getJSONObject(i);

                                            StationModel stationModel = new StationModel();
                                            stationModel.setStationId(jsonObject.getString("st_id"));
                                            stationModel.setStationName(jsonObject.getString("name"));
                                            stationModel.setStationImage(jsonObject.getString("image"));
                                            stationModel.setStationGenre(jsonObject.getString("genre"));
                                            stationModel.setStationRegion(jsonObject.getString("region"));
                                            stationModel.setStationStreamLink(jsonObject.getString("st_link"));
                                            stationModel.setStationCountryName(jsonObject.getString("country_name"));
                                            stationModel.setPaidStation(jsonObject.getString("paid_station"));
                                            stationModel.setSubscriptionType(jsonObject.getString("subscribe_type"));
                                            stationList.add(stationModel);
                                        }

                                        // The fetched stations replace the cache that sort
                                        // type 0 restores from.
                                        if (stationList != null && stationList.size() > 0) {
                                            cachedStationList.clear();
                                            cachedStationList.addAll(stationList);
                                        }

                                        if (adapter != null) {
                                            // Applies the stored sort preference, so a reload
                                            // keeps the order that was last saved.
                                            sortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                            setStationsDataAdapter(sortType);
                                        }

                                        emptyMessageView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                } else if (dataObject instanceof String) {
                                    if (response.getString("data").length() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyMessageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        } else if (success == 0) {
                            // A success value of 0 hides the grid. Other values besides 1 change
                            // nothing.
                            recyclerView.setVisibility(View.GONE);
                            emptyMessageView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            public void onError() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            // A new dialog is created for every page-1 load, and touches outside it do not dismiss
            // it. The key listener cancels the running task for the back key and always returns
            // false, so the key is never consumed by the listener.
            public void onStart() {
                progressDialog = new ProgressDialog(StateStationsActivity.this, R.style.MyAlertDialogStyle);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            if (stationListTask == null) {
                                return false;
                            }
                            stationListTask.cancelAsync();
                            return false;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                });
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    /**
     * True while a network is connected or connecting. A null active network counts as offline.
     */
    public boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Views and both lists are set up before getStationsData runs, because its callbacks use
     * the adapter, the grid and the empty message.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_stations);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The title falls back to the default string when the extra is missing or its state name
        // is empty.
        stateData = (StatesListModel) getIntent().getSerializableExtra("stateData");
        titleText = findViewById(R.id.text_data);
        if (stateData == null) {
            titleText.setText(R.string.station_toolbar_default_title);
        } else if (!TextUtils.isEmpty(stateData.getStateName())) {
            titleText.setText(stateData.getStateName());
        } else {
            titleText.setText(R.string.station_toolbar_default_title);
        }

        sortIcon = findViewById(R.id.sort_icon);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });

        this.swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        this.recyclerView = findViewById(R.id.country_recycler_view);
        this.searchEditText = findViewById(R.id.country_edit_text);
        this.emptyMessageView = findViewById(R.id.id_empty_message_iv);
        this.loadMoreLayout = findViewById(R.id.id_load_more_lyt);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        this.stationList = new ArrayList();
        this.cachedStationList = new ArrayList();
        // The adapter starts with the same list object as stationList, so in-place sorting is
        // visible to it until a reload replaces the list.
        this.adapter = new CountryStationAdapter(this, this.stationList);
        this.adapter.setSearchedItemChildClickListener(this);
        this.adapter.setSearchedItemClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
        this.searchEditText.addTextChangedListener(this);
        this.clearIcon = findViewById(R.id.clear_icon_iv);

        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        /**
         * Add listener to RecyclerView
         */
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on each scroll state change while the grid cannot scroll further down and no
                // load is running. It advances the page and then compares it with totalPages; with
                // totalPages 3 and page 3 loaded, the counter moves to 4 and nothing is fetched.
                if (!recyclerView.canScrollVertically(1) && (stationListTask == null || stationListTask.isFinished())) {
                    incrementCurrentPage(StateStationsActivity.this);
                    if (currentPage <= totalPages) {
                        getMoreStationList();
                    }
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged with an empty query, which resets the
                // adapter search and scrolls to the top. After that, the list is loaded again from
                // the first page.
                searchEditText.setText("");
                getStationsData();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    /**
     * Receives posts only between onStart and onStop. Event type 2200 redraws every row, and other
     * types are ignored.
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        switch (event.getEventType()) {
            case EventBusMessageType.EVENT_TYPE_IS_PLAYING: {
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Called by ListSortingDialog with the chosen type. The type is applied at once, but this
     * method does not store it in sortType.
     */
    public void onItemClick(int sortType) {
        setStationsDataAdapter(sortType);
    }

    /**
     * Every item handled here returns true; items not listed go to the superclass. The contact
     * branch opens a mail chooser and returns true even when no app can send mail. The rate and
     * share branches run only when isOnline is true and show a toast otherwise.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent emailIntent;
        switch (item.getItemId()) {
            case R.id.contact:
                emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return true;
                }
            case R.id.rate:
                if (isOnline()) {
                    // Opens the store page built from this app's package name.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.share:
                if (isOnline()) {
                    emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:http://play.google.com/store/apps/details?id=" + getPackageName());
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(emailIntent, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.change_consent:
                Intent consent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                consent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(consent);
                return true;
            case R.id.privacy:
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The clear icon is shown only while the field has text. Filtering is handed to the adapter
     * only after stations have loaded, and an emptied query scrolls back to the top.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
        if (this.adapter != null && this.stationList.size() > 0) {
            this.adapter.searchFor(s.toString());
            if (s.length() == 0) {
                this.recyclerView.scrollToPosition(0);
            }
        }
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Needs a valid position, a network and a connected media controller; otherwise it shows a
     * toast or returns without doing anything. The whole stationList becomes the playlist,
     * starting at the tapped station, before playback begins and the player screen opens.
     */
    public void onSearchedItemClicked(View view, StationModel stationModel, int position) {
        if (position != RecyclerView.NO_POSITION && position < stationList.size()) {
            try {
                if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    if (!isMediaControllerConnected() || stationModel == null) {
                        return;
                    }
                    AppApplication.getInstance().setCurrentModel(stationModel);
                    MediaDataHelper.getInstance().setCurrentPlaylist(stationList, stationList.indexOf(stationModel));
                    MediaControllerCompat.getMediaController(StateStationsActivity.this).getTransportControls().play();
                    Intent playerIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                    startActivity(playerIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A tap on a row's child view opens the favorite-and-share menu for that row.
     */
    public void onSearchedItemChildClicked(View view, int position) {
        showStationMenu(view, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the sort choices; the selection comes back through onItemClick.
     */
    public void showBottomSheet() {
        ListSortingDialog dialog = ListSortingDialog.newInstance("Station");
        dialog.show(getSupportFragmentManager(),"TAG");
    }

}
