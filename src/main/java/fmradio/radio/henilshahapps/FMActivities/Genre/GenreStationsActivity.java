/*
 * Shows the radio stations of one genre, passed in as the "genre" intent extra, in a two-column
 * grid that can be searched and sorted, and starts playback when a station is tapped. onCreate
 * wires the views and, when a network is available, calls getStationsData. The callback of that
 * request parses the JSON reply into StationModel objects, keeps a copy in server order and
 * applies the saved sort. Sorting, searching, the favourite and share popup, and playback all work
 * on the shared list mStationsData, while mDefaultStationsData keeps the unsorted order.
 * EventBus registration is tied to onStart and onStop, so adapter refresh events only arrive while
 * the screen is started.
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
import fmradio.radio.henilshahapps.remote.asynctask.GetGenreStationListTask;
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
 * The activity is its own listener for search text, grid item clicks, child clicks,
 * pull-to-refresh and the sort dialog's choice, so those callbacks are the entry points below.
 */
public class GenreStationsActivity extends MediaBaseActivity implements TextWatcher,
        FeaturedStationAdapter.SearchedItemChildClickedListener, FeaturedStationAdapter.SearchedItemClickedListener,
        SwipeRefreshLayout.OnRefreshListener, ListSortingDialog.ItemClickListener {
    TextView genreTextView;
    Toolbar toolbar;
    private ImageView clearIcon;
    /**
     * Kept in a field so the progress dialog's back key handler can ask the latest request to
     * cancel.
     */
    public GetGenreStationListTask mGetStationsTask;
    public RecyclerView mStations_rv;
    public FeaturedStationAdapter mAdapter;
    private EditText searchEditText;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created anew in each task onStart and dismissed in onComplete, onError or onCancel.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Despite its name and suffix, this is a text view holding the empty-state message, shown
     * whenever the grid is hidden.
     */
    public TextView mNoConnection_iv;
    /**
     * Stations currently displayed; sorted in place, and replaced by a new list on each successful
     * load.
     */
    public List<Object> mStationsData;
    /**
     * Snapshot of the last non-empty load in server order, used by sort code 0 to undo sorting.
     */
    public List<Object> mDefaultStationsData;
    private String genre;
    /**
     * Sort codes follow setStationsDataAdapter: 0 server order, 1 name ascending, 2 name
     * descending, 3 genre descending. It is overwritten from preferences after each load.
     */
    public int currentSortType = 0;



    /**
     * Refills the displayed list from the snapshot. The sorts reorder mStationsData in place
     * and leave no other record of the server order. Exceptions are printed and ignored.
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
     * Applies a sort code and hands the list to the adapter; codes outside 0 to 3 leave both the
     * list and the adapter untouched. For example, code 1 with "Rock FM" and "jazz 24" compares
     * "ROCK FM" with "JAZZ 24" and places "jazz 24" first.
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
     * Case-insensitive because both names are upper-cased first; any pair that is not two
     * StationModel objects compares as 1.
     */
    private static final Comparator<Object> nameAscComparator = new Comparator<Object>() {

        @Override
        public int compare(Object object1, Object object2) {

            if (object1 instanceof StationModel && object2 instanceof StationModel) {
                return ((StationModel) object1).getStationName().toUpperCase().compareTo(((StationModel) object2).getStationName().toUpperCase());
            }
            return 1;
        }
    };
    /**
     * Swapping the operands gives Z-to-A genre order; if reading a genre throws, the exception is
     * printed and 1 is returned.
     */
    private static final Comparator<Object> genreDescComparator = new Comparator<Object>() {

        @Override
        public int compare(Object object1, Object object2) {
            try {
                if (object1 instanceof StationModel && object2 instanceof StationModel) {
                    return ((StationModel) object2).getStationGenre().toUpperCase().compareTo(((StationModel) object1).getStationGenre().toUpperCase());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        }
    };

    /**
     * Same as the ascending name comparator with the operands swapped, so "B" sorts before "A".
     */
    private static final Comparator<Object> nameDescComparator = new Comparator<Object>() {

        @Override
        public int compare(Object object1, Object object2) {

            if (object1 instanceof StationModel && object2 instanceof StationModel) {
                return ((StationModel) object2).getStationName().toUpperCase().compareTo(((StationModel) object1).getStationName().toUpperCase());
            }
            return 1;
        }
    };


    /**
     * The chosen sort code comes back through onItemClick, which passes it to
     * setStationsDataAdapter.
     */
    public void showBottomSheet() {
        ListSortingDialog dialogFragment = ListSortingDialog.newInstance("Station");
        dialogFragment.show(getSupportFragmentManager(), "TAG");
    }

    /**
     * Builds the per-station popup menu. The first item's title reflects the current favourite
     * state, and choosing it toggles that state through AppApplication; sharing is delegated there
     * as well.
     */
    private void showStationPopupMenu(View view, int adapterPosition) {

        if (adapterPosition == RecyclerView.NO_POSITION || mAdapter.mStationDataList.size() <= adapterPosition || !(mAdapter.mStationDataList.get(adapterPosition) instanceof StationModel))
            return;

        final StationModel station = (StationModel) mAdapter.mStationDataList.get(adapterPosition);
        if (station == null)
            return;
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.stations_add_favourite_menu);
        // Item 0 is taken to be the favourite entry, and its title is rewritten each time the menu
        // opens.
        if (AppApplication.getInstance().isStationInFavorite(station))
            popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
        else
            popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    switch (item.getItemId()) {
                        case R.id.id_station_menu_add_favorite:
                            try {
                                // The favourite state is checked again on click rather than reused
                                // from when the menu was built, so the toggle matches the state at
                                // that moment.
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
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        popup.show();

    }

    /**
     * Hides the soft keyboard when a touch ends outside the EditText that had focus. Focus is read
     * before the touch is dispatched, so a tap that moves focus elsewhere still counts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the view's parent coordinates so it can be
            // compared with getLeft, getRight, getTop and getBottom. Example: a field at screen x
            // 100 with left 20, touched at raw x 50, gives 50 + 20 - 100 = -30, which is left of
            // 20, so the keyboard hides.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];


            // Only the finger-up event triggers hiding, so the initial down and any moves do not.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The genre extra is both the heading text and the argument given to
        // GetGenreStationListTask.
        Intent intent = getIntent();
        genre = intent.getStringExtra("genre");
        genreTextView = findViewById(R.id.text_data);
        genreTextView.setText(genre);
        ImageView sort_icon = findViewById(R.id.sort_icon);
        sort_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet();
            }
        });
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);

        // Configure the refreshing colors
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);
        clearIcon = findViewById(R.id.clear_icon_iv);
        mStations_rv = findViewById(R.id.country_recycler_view);
        searchEditText = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        // The adapter is bound to the same list object the activity sorts, and the activity
        // receives its item and child clicks.
        mStations_rv.setLayoutManager(new GridLayoutManager(this, 2));
        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();
        mAdapter = new FeaturedStationAdapter(getApplicationContext(), mStationsData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);
        searchEditText.addTextChangedListener(this);
        // Without a network no request is made, and the empty message stays until a
        // pull-to-refresh loads data.
        if(NetworkAPIHandler.isNetworkAvailable(getApplicationContext()))
        {
            getStationsData();
        }
        // These lines run in both cases; a successful load in onComplete is what shows the grid
        // and hides the message.
        mNoConnection_iv.setVisibility(View.VISIBLE);
        mStations_rv.setVisibility(View.GONE);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // icon, before the stations are requested again.
                searchEditText.setText("");
                getStationsData();
            }
        });
        searchEditText.setHint("Search Stations");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    /**
     * Events of type 2200 only redraw the grid from the adapter's current data; other types are
     * ignored.
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType eventMessage) {
        if (eventMessage.getEventType() == EventBusMessageType.EVENT_TYPE_IS_PLAYING) {
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int sortType) {
        setStationsDataAdapter(sortType);
    }

    /**
     * Handles the toolbar home button and the options menu; every handled item returns true, and
     * others fall back to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.change_consent:
                Intent consentIntent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                // CLEAR_TOP brings an existing instance of the target screen in the back stack to
                // the front instead of stacking a second copy.
                consentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(consentIntent);
                return true;
            case R.id.privacy:
                Intent privacyIntent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                privacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacyIntent);
                return true;

            case R.id.contact:
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL,
                        new String[] { "support@example.com" });
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");
                // If no app can handle the mail intent, the ActivityNotFoundException is swallowed
                // and nothing is shown.
                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                }
                return true;
            case R.id.share:
                // Sharing and rating require isOnline to report a connection; otherwise a centred
                // toast is shown.
                if (isOnline()) {
                    Intent myIntent = new Intent(Intent.ACTION_SEND);
                    myIntent.setType("text/plain");
                    String subjects = "Hi! I'm using a FM Radio Application. Check it out:";
                    String body = subjects
                            + "http://play.google.com/store/apps/details?id="
                            + getPackageName();
                    myIntent.putExtra(Intent.EXTRA_TEXT, body);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(myIntent, "Share with Friends"));
                } else {
                    Toast noInternetToast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    noInternetToast.setGravity(Gravity.CENTER, 0, 0);
                    noInternetToast.show();
                }
                return true;

            case R.id.rate:
                if (isOnline()) {
                    Intent shopIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName()));
                    shopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(shopIntent);
                } else {
                    Toast noInternetToast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    noInternetToast.setGravity(Gravity.CENTER, 0, 0);
                    noInternetToast.show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * API call to get the stations of the selected genre.
     */
    public void getStationsData() {
        // Builds the genre request with callbacks. onStart shows a progress dialog, and
        // onComplete, onError and onCancel each dismiss it and stop the refresh spinner. Each call
        // replaces the stored task, so the back key can only cancel the newest one.
        mGetStationsTask = new GetGenreStationListTask(new GetGenreStationListTask.CallBack() {
            @Override
            public void onStart() {
                mProgressDialog = new ProgressDialog(GenreStationsActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Pressing back while the dialog is up asks the task to cancel. Returning
                        // false leaves the key to the dialog's own handling; any exception is
                        // ignored.
                        try {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mGetStationsTask != null)
                                mGetStationsTask.cancelAsync();
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
                // Touches outside the dialog cannot dismiss it, so the back key is the only way to
                // cancel from it.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();

            }

            @Override
            public void onComplete(String response) {

                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty reply is treated as no stations: the grid is hidden and the
                // message is shown.
                if (response == null || response.length() == 0) {
                    mStations_rv.setVisibility(View.GONE);
                    mNoConnection_iv.setVisibility(View.VISIBLE);

                    return;
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Both "success" and "message" are required; if either is missing, the
                        // JSONException is caught below and the visibility is left as it was.
                        int successCode = json.getInt("success");
                        json.getString("message");
                        if (successCode == 1) {
                            if (json.has("data")) {
                                Object data = json.get("data");
                                // The "data" field may be an array of stations or a string; an
                                // empty array changes nothing on screen.
                                if (data instanceof JSONArray) {
                                    JSONArray stationsArray = json.getJSONArray("data");
                                    if (stationsArray.length() > 0) {
                                        // A new list replaces the field, and the adapter sees it
                                        // only through setDataList in setStationsDataAdapter.
                                        // Every station field is read with getString, so one
                                        // missing key ends the loop with a JSONException.
                                        mStationsData = new ArrayList<>();
                                        for (int i = 0; i < stationsArray.length(); i++) {
                                            JSONObject jsonObject = stationsArray.getJSONObject(i);
                                            StationModel stationModel = new StationModel();
                                            stationModel.setStationId(jsonObject.getString("st_id"));
                                            stationModel.setStationName(jsonObject.getString("name"));
                                            stationModel.setStationImage(jsonObject.getString("image"));
                                            stationModel.setStationGenre(jsonObject.getString("genre"));
                                            stationModel.setStationRegion(jsonObject.getString("region"));
                                            stationModel.setStationStreamLink(jsonObject.getString("st_link"));
                                            stationModel.setStationCountryName(jsonObject.getString("country_name"));
                                            mStationsData.add(stationModel);
                                        }
                                        // The snapshot is taken before sorting so that sort code 0
                                        // can later restore the server order.
                                        if (mStationsData != null && mStationsData.size() > 0) {
                                            mDefaultStationsData.clear();
                                            mDefaultStationsData.addAll(mStationsData);
                                        }
                                        if (mAdapter != null) {
                                            // After every load, the order shown comes from the
                                            // preference read here.
                                            currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                            setStationsDataAdapter(currentSortType);
                                        }
                                        mNoConnection_iv.setVisibility(View.GONE);
                                        mStations_rv.setVisibility(View.VISIBLE);

                                    }
                                } else if (data instanceof String) {
                                    // A string "data" value hides the grid only when it is empty.
                                    if (json.getString("data").length() == 0) {
                                        mStations_rv.setVisibility(View.GONE);
                                        mNoConnection_iv.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else if (successCode == 0) {
                            mStations_rv.setVisibility(View.GONE);
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    setRefreshing(false);
                } catch (Exception e) {
                }

            }
        }, genre);
    }

    /**
     * Pull-to-refresh reloads only when a network is available; otherwise it stops the spinner,
     * shows the empty message and hides the grid at once.
     */
    @Override
    public void onRefresh() {
        if(NetworkAPIHandler.isNetworkAvailable(getApplicationContext()))
        {
            getStationsData();
        }
        else{

            setRefreshing(false);
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }
    }

    /**
     * A separate check from NetworkAPIHandler, used only by share and rate; a network that is
     * still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the clear icon only while there is text. Filtering through the adapter happens only
     * once stations are loaded, so typing before a load just toggles the icon. Emptying the field
     * scrolls back to the first item.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);

        }

        if (mAdapter != null && mStationsData.size() > 0) {
            mAdapter.searchFor(s.toString());
            if (s.length() == 0) {
                mStations_rv.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Plays the tapped station, using the whole displayed list as the playlist with the tapped
     * station as the current entry, then opens the player. Nothing happens if the media
     * controller is not connected or the model is null; without a network a toast is shown.
     */
    @Override
    public void onSearchedItemClicked(View view, StationModel stationModel, int position) {
        // Rejects a position that no longer fits the displayed list, for example after it was
        // replaced by a shorter load.
        if (position == RecyclerView.NO_POSITION || position >= mStationsData.size()) return;
        try {
            if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                if (isMediaControllerConnected() && stationModel != null) {
                    AppApplication.getInstance().setCurrentModel(stationModel);
                    MediaDataHelper.getInstance().setCurrentPlaylist(mStationsData, mStationsData.indexOf(stationModel));
                    MediaControllerCompat.getMediaController(this).getTransportControls().play();
                    startActivity(new Intent(getApplicationContext(), NewPlayerActivity.class));
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSearchedItemChildClicked(View view, int position) {
        showStationPopupMenu(view, position);
    }

    /**
     * Registering here and unregistering in onStop keep the EventBus subscription balanced, so
     * onEventReceived is only called between the two.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates the swipe refresh indicator after a short delay.
     *
     * @param refreshing it may be {@link Boolean} true or false
     */
    public void setRefreshing(final boolean refreshing) {
        // The Handler is bound to the looper of the calling thread and applies the state after 30
        // ms; if the layout is null, the update is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);
    }
}
