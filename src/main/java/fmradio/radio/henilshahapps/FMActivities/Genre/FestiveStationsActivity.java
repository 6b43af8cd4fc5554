/*
 * Shows a two-column grid of festive radio stations fetched from a remote list, and lets the user
 * search, sort, favourite, share and play them. getStationsData builds a
 * GetFestiveStationsListTask whose callbacks show a progress dialog, parse the JSON reply into
 * StationModel objects and hand them to FeaturedStationAdapter through setStationsDataAdapter. Two
 * lists are shared across these steps: mStationsData is the working list that gets sorted and
 * displayed, and mDefaultStationsData keeps the fetched order so sort option 0 can restore it.
 * Tapping a station makes the whole working list the media playlist and opens the player screen,
 * while the overflow menu opens consent, rating, contact, privacy and share screens.
 */
package fmradio.radio.henilshahapps.FMActivities.Genre;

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

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.MediaBaseActivity;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMAdapters.Genre.FeaturedStationAdapter;
import fmradio.radio.henilshahapps.FMDialogs.ListSortingDialog;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;
import fmradio.radio.henilshahapps.remote.asynctask.GetFestiveStationsListTask;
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

public class FestiveStationsActivity extends MediaBaseActivity implements TextWatcher, FeaturedStationAdapter.SearchedItemChildClickedListener,
        FeaturedStationAdapter.SearchedItemClickedListener, SwipeRefreshLayout.OnRefreshListener, ListSortingDialog.ItemClickListener {

    /**
     * Adapter for the grid; it is given mStationsData in onCreate and then receives the working
     * list again on every setStationsDataAdapter call.
     */
    public FeaturedStationAdapter mAdapter;
    /**
     * Last sort option applied from the stored preference: 0 keeps fetched order, 1 name
     * ascending, 2 name descending, 3 genre descending.
     */
    public int currentSortType = 0;
    public RecyclerView mStations_rv;
    /**
     * Working list shown in the grid; Collections.sort reorders it in place, so it cannot be used
     * to recover the fetched order.
     */
    public List<Object> mStationsData;
    TextView titleTextView;
    /**
     * Stations in the order the server sent them, copied back into the working list when sort
     * option 0 is chosen.
     */
    public List<Object> mDefaultStationsData;
    public TextView mNoConnection_iv;
    /**
     * Held in a field so the progress dialog's back-key handler can cancel the running request.
     */
    public GetFestiveStationsListTask mGetStationsTask;
    Toolbar toolbar;
    public ProgressDialog mProgressDialog;
    public SwipeRefreshLayout swipeRefreshLayout;
    private EditText searchEditText;
    private ImageView clearIconView;
    /**
     * Compares upper-cased names so case does not affect order, e.g. "abc" and "Abd" become "ABC"
     * and "ABD", giving a negative result and putting "abc" first; any non-StationModel pair
     * compares as 1.
     */
    private static final Comparator<Object> stationNameAscComparator = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (lhs instanceof StationModel && rhs instanceof StationModel)
                return ((StationModel) lhs).getStationName().toUpperCase().compareTo(((StationModel) rhs).getStationName().toUpperCase());

            return 1;
        }
    };

    /**
     * Swaps the arguments to sort genres from Z to A, ignoring case; if a genre is null,
     * toUpperCase throws and the catch returns 1 instead of letting the sort fail.
     */
    private static final Comparator<Object> stationGenreDescComparator = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            try {


                if (lhs instanceof StationModel && rhs instanceof StationModel)
                    return ((StationModel) rhs).getStationGenre().toUpperCase().compareTo(((StationModel) lhs).getStationGenre().toUpperCase());

                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
        }
    };
    /**
     * Same case-insensitive name comparison as the ascending comparator, with the arguments
     * swapped so names run from Z to A.
     */
    private static final Comparator<Object> stationNameDescComparator = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (lhs instanceof StationModel && rhs instanceof StationModel)
                return ((StationModel) rhs).getStationName().toUpperCase().compareTo(((StationModel) lhs).getStationName().toUpperCase());

            return 1;
        }
    };


    /**
     * Restores the fetched order by clearing the working list and refilling it from
     * mDefaultStationsData; any exception is only logged.
     */
    private void resetStationsData() {
        try {
            mStationsData.clear();
            mStationsData.addAll(mDefaultStationsData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the per-station popup for the grid position whose child view was tapped, titling item
     * 0 "remove" or "add" depending on whether the station is already a favourite.
     */
    private void showStationPopupMenu(View view, final int currentPosition) {

        if (currentPosition == RecyclerView.NO_POSITION)
            return;

        if (mAdapter.mStationDataList.size() <= currentPosition || !(mAdapter.mStationDataList.get(currentPosition) instanceof StationModel))
            return;

        final StationModel selectedStation = (StationModel) mAdapter.mStationDataList.get(currentPosition);

        if (selectedStation == null)
            return;


        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.stations_add_favourite_menu);
        if (AppApplication.getInstance().isStationInFavorite(selectedStation))
            popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
        else
            popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));

        // The favourite item toggles membership through AppApplication, and the share item passes
        // the station to AppApplication.shareStation; errors in either branch are logged and do
        // not close the screen.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                try {
                    switch (menuItem.getItemId()) {

                        case R.id.id_station_menu_add_favorite:
                            try {

                                if (AppApplication.getInstance().isStationInFavorite(selectedStation))
                                    AppApplication.getInstance().removeStationFromFavorite(selectedStation);
                                //Remove it from Favorite
                                else
                                    AppApplication.getInstance().addToFavorite(selectedStation);//Add it to Favorite

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case R.id.id_station_menu_share:

                            try {

                                AppApplication.getInstance().shareStation(selectedStation);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                    }

                } catch (Exception e) {

                }

                // Returning false reports the click as unhandled to the popup.
                return false;
            }
        });

        popup.show();
    }

    /**
     * Hides the soft keyboard when a touch ends outside the focused EditText, while always
     * returning the normal dispatch result so touch handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before super dispatches the event, so the check applies only when the
        // EditText was focused before this touch.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts screen coordinates into the view's parent space: with the view at screen x
            // 100, left 20 and right 220, a tap at raw x 350 gives 350 + 20 - 100 = 270, which is
            // at or past 220, so it counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Builds the fetch task and wires its callbacks; all UI changes from a fetch happen in these
     * callbacks, not in this method.
     */
    public void getStationsData() {
        mGetStationsTask = new GetFestiveStationsListTask(new GetFestiveStationsListTask.CallBack() {
            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        setRefreshing(false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete(String result) {

                try {
                    if (mProgressDialog != null) {
                        {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty or null reply is treated like no connection: the grid is hidden and the
                // empty message shown.
                if (result == null || result.length() == 0) {
                    mStations_rv.setVisibility(View.GONE);
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    return;
                }
                try {

                    JSONObject mainObject = new JSONObject(result);

                    int success = mainObject.getInt("success");
                    String message = mainObject.getString("message");

                    if (success == 1) {
                        if (mainObject.has("data")) {
                            Object data = mainObject.get("data");
                            if (data instanceof JSONArray) {
                                JSONArray stationsArray = mainObject.getJSONArray("data");

                                // An empty data array changes nothing, so the grid and empty
                                // message keep whatever visibility they had.
                                if (stationsArray.length() > 0) {


                                    // A new list replaces the working list here, so the adapter
                                    // only sees the new stations once setStationsDataAdapter
                                    // passes it in.
                                    mStationsData = new ArrayList<>();

                                    JSONObject iterateJsonObject;
                                    // Each array element becomes one StationModel, read by the
                                    // keys st_id, name, image, genre, region, st_link and
                                    // country_name.
                                    for (int i = 0; i < stationsArray.length(); i++) {
                                        iterateJsonObject = stationsArray.getJSONObject(i);
                                        StationModel stationModel = new StationModel();
                                        stationModel.setStationId(iterateJsonObject.getString("st_id"));
                                        stationModel.setStationName(iterateJsonObject.getString("name"));
                                        stationModel.setStationImage(iterateJsonObject.getString("image"));
                                        stationModel.setStationGenre(iterateJsonObject.getString("genre"));
                                        stationModel.setStationRegion(iterateJsonObject.getString("region"));
                                        stationModel.setStationStreamLink(iterateJsonObject.getString("st_link"));
                                        stationModel.setStationCountryName(iterateJsonObject.getString("country_name"));
                                        mStationsData.add(stationModel);
                                    }

                                    if (mStationsData != null && mStationsData.size() > 0) {
                                        mDefaultStationsData.clear();
                                        mDefaultStationsData.addAll(mStationsData);
                                    }

                                    if (mAdapter != null) {
                                        //set station data to Adapter
                                        currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                        setStationsDataAdapter(currentSortType);
                                    }

                                    mNoConnection_iv.setVisibility(View.GONE);
                                    mStations_rv.setVisibility(View.VISIBLE);

                                }
                            } else if (data instanceof String) {

                                // A data value that is an empty string means no stations, so the
                                // empty message replaces the grid.
                                if (mainObject.getString("data").length() == 0) {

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

            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null) {
                        {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStart() {

                mProgressDialog = new ProgressDialog(FestiveStationsActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        try {
                            // The back key cancels the request; returning false lets the dialog
                            // also handle back itself.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetStationsTask != null)
                                    mGetStationsTask.cancelAsync();
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });

                // Touches outside the dialog do not dismiss it, so back is the only way to abandon
                // a fetch.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();

            }
        });
    }

    /**
     * Returns true when there is an active network that is connected or connecting, and false when
     * there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Wires the toolbar, sort icon, swipe refresh, search box and grid before any fetch, because
     * the fetch callbacks write to these views.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleTextView = findViewById(R.id.text_data);
        titleTextView.setText("Festive");

        ImageView sortImageView = findViewById(R.id.sort_icon);
        sortImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);

        clearIconView = findViewById(R.id.clear_icon_iv);

        mStations_rv = findViewById(R.id.country_recycler_view);
        searchEditText = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        // The grid has two columns; the adapter starts with the empty working list created on the
        // next line.
        mStations_rv.setLayoutManager(new GridLayoutManager(this, 2));
        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();
        mAdapter = new FeaturedStationAdapter(getApplicationContext(), mStationsData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);
        searchEditText.addTextChangedListener(this);
        // A fetch starts only when a network is available; otherwise the empty message stays until
        // a refresh succeeds.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext()))
            getStationsData();

        // The grid stays hidden here, and a successful onComplete is what makes it visible again.
        mNoConnection_iv.setVisibility(View.VISIBLE);
        mStations_rv.setVisibility(View.GONE);

        // Clearing the text triggers onTextChanged with an empty query, which resets the adapter
        // search; a refetch then follows without any network check.
        clearIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                getStationsData();
            }
        });
        searchEditText.setHint("Search Station");
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    /**
     * For event type 2200 the adapter redraws every item; events are received only between onStart
     * and onStop, while the activity is registered.
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        if (event.getEventType() == EventBusMessageType.EVENT_TYPE_IS_PLAYING) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Called by ListSortingDialog with the chosen option; the choice is applied right away but not
     * stored in currentSortType.
     */
    public void onItemClick(int sortType) {

        setStationsDataAdapter(sortType);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Toast customToast;
        switch (item.getItemId()) {

            // Toolbar home behaves like the back button, which also finishes the activity.
            case android.R.id.home:

                onBackPressed();

                return true;

            case R.id.change_consent:

                intent = new Intent(this.getApplicationContext(), ChangeConsent_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;

            // Rating and sharing need a connection: offline, a short toast is shown instead of
            // launching anything.
            case R.id.rate:

                if (isOnline()) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("http://play.google.com/store/apps/details?id=").append(getPackageName()).toString()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    customToast = Toast.makeText(this.getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    customToast.setGravity(Gravity.CENTER, 0, 0);
                    customToast.show();
                }
                return true;
            case R.id.contact:
                // The message/rfc822 type limits the chooser to mail apps; if no app can handle
                // it, ActivityNotFoundException is ignored and nothing happens.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ignored) {
                }

                return true;
            case R.id.privacy:

                intent = new Intent(this.getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;

            case R.id.share:

                if (isOnline()) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:http://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, "Share with Friends"));
                } else {
                    customToast = Toast.makeText(this.getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    customToast.setGravity(Gravity.CENTER, 0, 0);
                    customToast.show();
                }
                return true;
        }


        // Any item not handled above falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swipe-to-refresh refetches when a network is available; otherwise it stops the spinner and
     * shows the empty message.
     */
    public void onRefresh() {
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext()))
            getStationsData();
        else {
            setRefreshing(false);
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Updates the swipe spinner after a 30 ms post on a Handler bound to the calling thread's
     * looper; the null check covers a layout that was never set.
     */
    public void setRefreshing(final boolean refreshing) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(refreshing);
            }
        }, 30);
    }

    /**
     * Applies a sort option to the working list and pushes that list to the adapter. Option 0
     * restores fetched order from mDefaultStationsData, 1 to 3 sort in place, and any other
     * value leaves both the list and the adapter untouched.
     */
    public void setStationsDataAdapter(int sortOption) {

        if (sortOption == 0/*Default*/) {
            resetStationsData();
            mAdapter.setDataList(mStationsData);
        } else if (sortOption == 1/*Sort Name Asc*/) {
            Collections.sort(mStationsData, stationNameAscComparator);
            mAdapter.setDataList(mStationsData);
        } else if (sortOption == 2/*Sort Name Desc*/) {
            Collections.sort(mStationsData, stationNameDescComparator);
            mAdapter.setDataList(mStationsData);
        } else if (sortOption == 3/*Sort Genre Desc*/) {
            Collections.sort(mStationsData, stationGenreDescComparator);
            mAdapter.setDataList(mStationsData);
        }
    }

    /**
     * Opens the sort dialog; its selection returns through onItemClick.
     */
    public void showBottomSheet() {

        ListSortingDialog fragment = ListSortingDialog.newInstance("Station");

        fragment.show(getSupportFragmentManager(), "TAG");
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The child view of a grid item, such as its menu icon, opens the favourite and share popup
     * for that position.
     */
    public void onSearchedItemChildClicked(View view, int position) {
        showStationPopupMenu(view, position);
    }

    /**
     * Plays a tapped station: it checks the position is in range, requires a network and a
     * connected media controller, then sets the current station and passes the whole working list
     * with this station's index as the playlist before starting playback and the player screen.
     */
    public void onSearchedItemClicked(View view, StationModel stationModel, int position) {
        if (position == RecyclerView.NO_POSITION || position >= mStationsData.size())
            return;
        // Any exception in starting playback is logged, and the user stays on this screen.
        try {
            if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext()))
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            else {
                if (!isMediaControllerConnected() || stationModel == null) {
                    return;
                }
                //Set Current Station
                AppApplication.getInstance().setCurrentModel(stationModel);

                MediaDataHelper.getInstance().setCurrentPlaylist(mStationsData, mStationsData.indexOf(stationModel));
                MediaControllerCompat.getMediaController(FestiveStationsActivity.this).getTransportControls().play();
                Intent playerScreenIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);


                startActivity(playerScreenIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration is tied to onStart and onStop so event delivery only reaches a visible activity
     * and stops before it goes away.
     */
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the clear icon only while there is text, and forwards the query to the adapter's
     * search only when stations are loaded.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0)
            clearIconView.setVisibility(View.VISIBLE);
        else
            clearIconView.setVisibility(View.GONE);
        if (mAdapter != null) {
            if (mStationsData.size() > 0) {
                mAdapter.searchFor(s.toString());

                // An empty query scrolls back to the top so the full list starts from its first
                // item.
                if (s.length() == 0)
                    mStations_rv.scrollToPosition(0);
            }
        }
    }
}
