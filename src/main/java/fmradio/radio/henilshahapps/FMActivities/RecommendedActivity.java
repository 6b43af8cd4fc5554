/*
 * Shows a two-column grid of recommended radio stations that the user can search, sort, favourite,
 * share and play. On create, the grid is filled from the ApiDataHelper cache when that cache holds
 * recommended stations. Otherwise a GetRecommendedListTask callback parses a JSON response into
 * StationModel objects, stores them back in the cache and applies the saved sort. mRecommendedData
 * is the list that the adapter shows, the comparators reorder and the MediaDataHelper playlist
 * indexes into. A ListSortingDialog reports the chosen order through onItemClick, and EventBus
 * delivers refresh events only between onStart and onStop.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMAdapters.Genre.FeaturedStationAdapter;
import fmradio.radio.henilshahapps.FMDialogs.ListSortingDialog;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;
import fmradio.radio.henilshahapps.remote.asynctask.GetRecommendedListTask;
import fmradio.radio.henilshahapps.remote.helper.ApiDataHelper;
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

public class RecommendedActivity extends MediaBaseActivity implements TextWatcher,
        FeaturedStationAdapter.SearchedItemChildClickedListener, FeaturedStationAdapter.SearchedItemClickedListener,
        SwipeRefreshLayout.OnRefreshListener, ListSortingDialog.ItemClickListener {

    private EditText searchEditText;
    private ImageView clearIconView;
    /**
     * Set by getRecommendedData and kept in a field so that the progress dialog's back-key handler
     * can cancel the running request.
     */
    public GetRecommendedListTask mGetRecommendedTask;
    /**
     * Backing list for the grid and the playlist; a parsed response replaces it with a new list,
     * while loadRecommendedFromCache clears and refills it in place.
     */
    public List<Object> mRecommendedData;
    public FeaturedStationAdapter mAdapter;
    /**
     * Empty or offline message view; every path sets it to the opposite visibility of
     * mStations_rv, so only one of the two shows.
     */
    public TextView mNoConnection_iv;
    public RecyclerView mStations_rv;
    public ProgressDialog mProgressDialog;
    public SwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;
    /**
     * Sort code for setStationsDataAdapter: 0 keeps cache order, 1 sorts names A-Z, 2 sorts names
     * Z-A and 3 sorts genres descending.
     */
    public int currentSortType = 0;

    /**
     * Builds a task whose callbacks drive the UI: onStart opens a progress dialog, and onError,
     * onCancel and onComplete all dismiss it and stop the swipe spinner; only onComplete then
     * parses the body.
     */
    public void getRecommendedData() {
        mGetRecommendedTask = new GetRecommendedListTask(new GetRecommendedListTask.CallBack() {
            @Override
            public void onStart() {
                // A new dialog is made for each request and overwrites the previous reference, so
                // the callbacks dismiss only the latest one.
                mProgressDialog = new ProgressDialog(RecommendedActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // Back cancels the running request, which then ends in onCancel;
                            // returning false still lets the dialog handle the key itself.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mGetRecommendedTask != null) {
                                mGetRecommendedTask.cancelAsync();
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
                // Touches outside cannot close the dialog, so the back key is the one way out, and
                // it also cancels the task.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onError() {
                // Exceptions are swallowed here so that dismissing a dialog or posting the spinner
                // change cannot crash the callback.
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete(String s) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty body is handled like no connection: the grid is hidden and the
                // message is shown.
                if (s == null || s.length() == 0) {
                    mStations_rv.setVisibility(View.GONE);
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                } else {
                    JSONObject mainObject;
                    try {
                        mainObject = new JSONObject(s);
                        // getInt and getString throw JSONException when a key is missing, so a
                        // response lacking success or message falls to the catch with the views
                        // unchanged.
                        int successFlag = mainObject.getInt("success");
                        mainObject.getString("message");
                        // Only success 1 can fill the list and success 0 shows the message; any
                        // other flag leaves the views as they are.
                        if (successFlag == 1) {
                            if (mainObject.has("data")) {
                                Object object = mainObject.get("data");
                                // data can arrive as an array of stations or as a string; an empty
                                // string means there is nothing to show.
                                if (object instanceof JSONArray) {
                                    JSONArray dataArray = mainObject.getJSONArray("data");
                                    // An empty array changes nothing, so the previous list and
                                    // view state stay on screen.
                                    if (dataArray.length() > 0) {
                                        mRecommendedData = new ArrayList<Object>();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            // Every station object must carry all seven keys; one
                                            // missing key throws, and the remaining items are
                                            // never read.
                                            JSONObject jsonObject = dataArray.getJSONObject(i);
                                            StationModel stationModel = new StationModel();
                                            stationModel.setStationId(jsonObject.getString("st_id"));
                                            stationModel.setStationName(jsonObject.getString("name"));
                                            stationModel.setStationImage(jsonObject.getString("image"));
                                            stationModel.setStationGenre(jsonObject.getString("genre"));
                                            stationModel.setStationRegion(jsonObject.getString("region"));
                                            stationModel.setStationStreamLink(jsonObject.getString("st_link"));
                                            stationModel.setStationCountryName(jsonObject.getString("country_name"));
                                            mRecommendedData.add(stationModel);
                                        }

                                        if (mRecommendedData != null) {
                                            mRecommendedData.size();
                                        }

                                        // Caches the parsed list so that a later visit, or a sort
                                        // back to code 0, can reload it without a request.
                                        ApiDataHelper.getInstance().setRecommendedStationList(mRecommendedData);
                                        if (mAdapter != null) {
                                            // Re-applies the saved order, which also hands the new
                                            // list object to the adapter through setDataList.
                                            currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                            setStationsDataAdapter(currentSortType);
                                        }

                                        // The message is hidden and the grid shown only after a
                                        // non-empty array was parsed.
                                        mNoConnection_iv.setVisibility(View.GONE);
                                        mStations_rv.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (object instanceof String) {
                                        String dataString = mainObject.getString("data");
                                        if (dataString.length() == 0) {
                                            mStations_rv.setVisibility(View.GONE);
                                            mNoConnection_iv.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        } else if (successFlag == 0) {
                            mStations_rv.setVisibility(View.GONE);
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns true while the active network is connected or still connecting; the share and rate
     * actions check it first.
     */
    public boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Wires the toolbar, pull-to-refresh, sort icon, grid and search box, then chooses between
     * cached data and a network request.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_recommended);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);

        clearIconView = findViewById(R.id.clear_icon_iv);
        mStations_rv = findViewById(R.id.country_recycler_view);
        searchEditText = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        ImageView sortIconIV = findViewById(R.id.sort_icon);

        sortIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });


        // The adapter is built over the empty mRecommendedData before any data arrives, so later
        // addAll and setDataList calls have a target.
        mStations_rv.setLayoutManager(new GridLayoutManager(this, 2));
        mRecommendedData = new ArrayList<>();
        mAdapter = new FeaturedStationAdapter(getApplicationContext(), mRecommendedData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);
        // The text listener is added after the adapter exists, so onTextChanged can filter it.
        searchEditText.addTextChangedListener(this);


        // A cached list skips the request, and its order is re-applied from the saved station sort
        // preference.
        if (ApiDataHelper.getInstance().isRecommendedStationListAvailable()) {
            mRecommendedData.addAll(ApiDataHelper.getInstance().getRecommendedStationsList());

            if (mAdapter != null) {
                currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                setStationsDataAdapter(currentSortType);
            } else {
                // Reached only when mAdapter is null, and puts a new adapter built with this
                // activity as its context on the grid.
                mStations_rv.setAdapter(new FeaturedStationAdapter(this, mRecommendedData));
            }
        } else {
            // With no cache and no network, the message is shown and nothing is requested; pulling
            // to refresh tries again.
            if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                getRecommendedData();
            } else {
                mNoConnection_iv.setVisibility(View.VISIBLE);
                mStations_rv.setVisibility(View.GONE);
            }
        }

        clearIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which resets the filter and hides this
                // icon, and then the list is requested again.
                searchEditText.setText("");
                getRecommendedData();
            }
        });

        searchEditText.setHint("Search Station");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }


    /**
     * Receives events only while registered between onStart and onStop, so events posted while
     * stopped never reach it.
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType message) {

        // Event type 2200 only redraws the existing rows through notifyDataSetChanged; the data
        // list itself is not touched.
        if (message.getEventType() == EventBusMessageType.EVENT_TYPE_IS_PLAYING) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * ListSortingDialog calls this with the chosen sort code; it applies the order without storing
     * it in currentSortType or the preferences.
     */
    @Override
    public void onItemClick(int value) {
        setStationsDataAdapter(value);
    }

    /**
     * Each handled item returns true to consume the selection, and unknown ids fall through to the
     * base activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.change_consent:
                Intent consentIntent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                consentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(consentIntent);
                return true;
            case R.id.contact:
                // Opens a mail chooser with an empty subject and body; if no app can take it, the
                // ActivityNotFoundException is ignored and nothing happens.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@fmradio-app.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException e) {

                }
                return true;

            case R.id.privacy:
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            case R.id.share:
                // Share and rate both check isOnline first; without a connection, a centred toast
                // is shown instead.
                if (isOnline()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:" +
                            "http://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(shareIntent, "Share with Friends"));
                } else {
                    Toast mToast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                return true;
            case R.id.rate:
                if (isOnline()) {
                    // FLAG_ACTIVITY_NEW_TASK lets the store page open in its own task.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateIntent);
                } else {
                    Toast mToast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pull-to-refresh runs the request again when a network is available; the task callbacks then
     * stop the spinner through setRefreshing. Offline it stops the spinner itself.
     */
    @Override
    public void onRefresh() {

        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {

            getRecommendedData();
        } else {
            setRefreshing(false);
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }
    }

    /**
     * A click on a child view of a grid item opens the favourite and share menu for that position.
     */
    @Override
    public void onSearchedItemChildClicked(View v, int position) {
        showStationPopupMenu(v, position);
    }

    @Override
    public void onSearchedItemClicked(View v, StationModel stationModel, int position) {
        // Drops positions of -1 or past the end before mRecommendedData is used as the playlist.
        if (position == RecyclerView.NO_POSITION || position >= mRecommendedData.size()) return;

        try {
            if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {

                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                // Playback starts only when the media controller is connected and the model is
                // non-null; otherwise the click does nothing.
                if (isMediaControllerConnected()) {
                    if (stationModel != null) {
                        // The current model and the playlist with its start position are set
                        // before play() is sent, so they are in place when the command arrives;
                        // the player screen opens afterwards.
                        AppApplication.getInstance().setCurrentModel(stationModel);
                        MediaDataHelper.getInstance().setCurrentPlaylist(mRecommendedData, mRecommendedData.indexOf(stationModel));
                        MediaControllerCompat.getMediaController(this).getTransportControls().play();
                        Intent playerIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                        startActivity(playerIntent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop; EventBus delivers to @Subscribe methods only
        // while the subscriber is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The clear icon shows only while the search box holds text.
        if (charSequence.length() > 0) {
            clearIconView.setVisibility(View.VISIBLE);
        } else {
            clearIconView.setVisibility(View.GONE);
        }
        if (mAdapter != null) {
            // Filtering is skipped while the list is empty, and clearing the text scrolls back to
            // the top of the full list.
            if (mRecommendedData.size() > 0) {
                mAdapter.searchFor(charSequence.toString());
                if (charSequence.length() == 0) {
                    mStations_rv.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Hides the soft keyboard when a tap ends outside the focused EditText; the touch is still
     * dispatched normally first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, so only touches made while an EditText already had focus
        // are checked.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns raw screen coordinates into the view's parent coordinates so they can be
            // compared with getLeft and getRight; for example, a view with left 20 placed at
            // screen x 40, tapped at raw x 100, gives 100 + 20 - 40 = 80.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }

        }
        return ret;
    }

    /**
     * Builds the favourite and share popup for the station at position, returning early when the
     * position is out of range or the entry is not a StationModel.
     */
    private void showStationPopupMenu(View view, int position) {

        if (position == RecyclerView.NO_POSITION || mAdapter.mStationDataList.size() <= position || !(mAdapter.mStationDataList.get(position) instanceof StationModel))
            return;
        StationModel stationModel = (StationModel) mAdapter.mStationDataList.get(position);
        if (stationModel == null)
            return;
        PopupMenu popup = new PopupMenu(RecommendedActivity.this, view);
        popup.inflate(R.menu.stations_add_favourite_menu);
        // The first item's title reads add or remove according to the current favourite state, and
        // the click handler below toggles the same way.
        if (AppApplication.getInstance().isStationInFavorite(stationModel)) {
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
                                if (AppApplication.getInstance().isStationInFavorite(stationModel)) {
                                    AppApplication.getInstance().removeStationFromFavorite(stationModel);
                                } else {
                                    AppApplication.getInstance().addToFavorite(stationModel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.id_station_menu_share:
                            try {
                                AppApplication.getInstance().shareStation(stationModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                    }
                } catch (Exception e) {

                }
                // Returns false for every item, including the handled ones.
                return false;
            }
        });
        // Showing the popup menu
        popup.show();
    }

    /**
     * Sets the swipe spinner after a 30 ms delay on a Handler bound to the calling thread's
     * Looper, and skips the change if the layout is null.
     */
    public void setRefreshing(final boolean refreshing) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);
    }

    /**
     * Orders stations by name ignoring case through toUpperCase, so "alpha" comes before "Beta";
     * any pair that is not two StationModel objects compares as 1.
     */
    private static final Comparator<Object> stationNameAscComparator = new Comparator<Object>() {
        @Override
        public int compare(Object e1, Object e2) {
            if (e1 instanceof StationModel && e2 instanceof StationModel)
                return ((StationModel) e1).getStationName().toUpperCase().compareTo(((StationModel) e2).getStationName().toUpperCase());
            else
                return 1;
        }
    };

    /**
     * Uses the same name key as the ascending comparator with the operands swapped, which gives Z
     * to A.
     */
    private static final Comparator<Object> stationNameDescComparator = new Comparator<Object>() {
        @Override
        public int compare(Object e1, Object e2) {
            if (e1 instanceof StationModel && e2 instanceof StationModel)
                return ((StationModel) e2).getStationName().toUpperCase().compareTo(((StationModel) e1).getStationName().toUpperCase());
            else
                return 1;
        }
    };

    /**
     * Orders by genre descending, ignoring case; if reading a genre throws, for example on a null
     * genre, the exception is printed and the pair compares as 1.
     */
    private static final Comparator<Object> stationGenreDescComparator = new Comparator<Object>() {
        @Override
        public int compare(Object e1, Object e2) {
            try {
                if (e1 instanceof StationModel && e2 instanceof StationModel)
                    return ((StationModel) e2).getStationGenre().toUpperCase().compareTo(((StationModel) e1).getStationGenre().toUpperCase());
                else
                    return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
        }
    };

    /**
     * Code 0 restores cache order by reloading from ApiDataHelper, while codes 1 to 3 sort
     * mRecommendedData in place; each branch passes the list to the adapter, and any other code
     * leaves the grid unchanged.
     */
    public void setStationsDataAdapter(int value) {
        //0 - Default, 1- A-Z, 2- Z-A, 3- Genre

        if (value == 0) {
            loadRecommendedFromCache();
            mAdapter.setDataList(mRecommendedData);
        } else if (value == 1) {
            Collections.sort(mRecommendedData, stationNameAscComparator);
            mAdapter.setDataList(mRecommendedData);
        } else if (value == 2) {
            Collections.sort(mRecommendedData, stationNameDescComparator);
            mAdapter.setDataList(mRecommendedData);
        } else if (value == 3) {
            Collections.sort(mRecommendedData, stationGenreDescComparator);
            mAdapter.setDataList(mRecommendedData);
        }
    }


    /**
     * Clears and refills the same list object, so the adapter and playlist that hold it see the
     * cached order; an exception is printed and can leave the list empty.
     */
    private void loadRecommendedFromCache() {
        try {
            mRecommendedData.clear();
            mRecommendedData.addAll(ApiDataHelper.getInstance().getRecommendedStationsList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the sort sheet, whose choice comes back through onItemClick.
     */
    public void showBottomSheet() {
        ListSortingDialog sortingDialog =
                ListSortingDialog.newInstance("Station");
        sortingDialog.show(getSupportFragmentManager(),
                "TAG");
    }
}
