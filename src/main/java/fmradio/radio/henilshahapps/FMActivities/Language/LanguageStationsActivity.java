/*
 * Shows the radio stations for one language, passed in by the launching Intent as a code and a
 * display name, in a two-column grid that can be searched, sorted and refreshed.
 * getStationsData parses the JSON response into StationModel objects and stores them in two
 * lists: mDefaultStationsData keeps the server order, and mStationsData is the working list
 * that gets sorted, filtered and handed to the adapter. setStationsDataAdapter applies a sort code
 * from saved preferences or from ListSortingDialog. Tapping a station makes mStationsData the
 * current playlist, starts playback through the media controller and opens the player screen. The
 * overflow button on each card opens a favourite/share popup.
 */
package fmradio.radio.henilshahapps.FMActivities.Language;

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
import fmradio.radio.henilshahapps.remote.asynctask.GetLanguageStationsListTask;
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

public class LanguageStationsActivity extends MediaBaseActivity implements  TextWatcher, FeaturedStationAdapter
        .SearchedItemChildClickedListener, FeaturedStationAdapter.SearchedItemClickedListener, SwipeRefreshLayout
        .OnRefreshListener ,ListSortingDialog.ItemClickListener{

    /**
     * Typing here drives onTextChanged, which filters the adapter and shows or hides clearIcon.
     */
    private EditText searchEditText;
    /**
     * Starts hidden in onCreate and is shown only after a non-empty station array has been parsed.
     */
    public RecyclerView mStations_rv;
    /**
     * The working list the adapter displays, sorted in place and also passed to MediaDataHelper as
     * the playlist. getStationsData replaces it with a new list, so code that holds the old
     * reference keeps the old contents.
     */
    public List<Object> mStationsData;
    /**
     * Server order from the last successful load. Sort type 0 copies it back into mStationsData,
     * so this list is never sorted in place.
     */
    public List<Object> mDefaultStationsData;
    public FeaturedStationAdapter mAdapter;
    /**
     * Despite its type and name, this is the empty/no-connection message view, shown whenever the
     * station grid is hidden.
     */
    public TextView mNoConnection_iv;
    private ImageView clearIcon;
    Toolbar toolbar;
    TextView titleText;

    private String languageName;


    public ProgressDialog mProgressDialog;
    /**
     * Held so the progress dialog's back-key handler can cancel the request that is in flight.
     */
    public GetLanguageStationsListTask mGetLanguageStationTask;
    private String languageCode;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sort code: 0 is server order, 1 is name ascending, 2 is name descending, 3 is genre
     * descending. On each load it is refreshed from the saved preference.
     */
    public int currentSortType = 0;

    /**
     * Restores server order by refilling the same mStationsData instance, so references to that
     * list see the change. Any exception is printed and ignored.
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
     * Works only for a valid position that holds a StationModel, so a stale or -1 position from
     * the adapter does nothing. The first menu entry is retitled to add or remove, depending on
     * the station's current favourite state, so one menu id toggles both ways.
     */
    private void showStationPopupMenu(View view, final int position) {

        if (position != RecyclerView.NO_POSITION && mAdapter.mStationDataList.size() > position && mAdapter.mStationDataList.get(position) instanceof StationModel) {
            final StationModel station = (StationModel) mAdapter.mStationDataList.get(position);
            if (station == null) {
                return;
            }
            PopupMenu popup = new PopupMenu(LanguageStationsActivity.this, view);
            popup.inflate(R.menu.stations_add_favourite_menu);

            if (AppApplication.getInstance().isStationInFavorite(station)) {
                popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));

            }else{
                popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));

            }


            // Returns false in every case. Failures in the favourite or share calls are printed,
            // and anything else is swallowed, so a menu tap never crashes the screen.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                    }catch (Exception e){

                    }

                    return false;
                }
            });

            popup.show();
        }
    }

    /**
     * The focused view is captured before dispatch, because dispatch can move focus. If it was an
     * EditText and an ACTION_UP lands outside it, the soft keyboard is hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View innerView = getCurrentFocus();
            int scrcoords[] = new int[2];
            innerView.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the parent's coordinate space. With rawX 500, view
            // left 20 and on-screen x 40, x = 500 + 20 - 40 = 480, which is then checked against
            // left..right.
            float x = event.getRawX() + innerView.getLeft() - scrcoords[0];
            float y = event.getRawY() + innerView.getTop() - scrcoords[1];
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < innerView.getLeft() || x >= innerView.getRight() || y < innerView.getTop() || y > innerView
                    .getBottom())) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the window's current focus token, which is the view that received focus
                // during this dispatch.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Builds the language request for languageCode. onStart opens a progress dialog, and
     * onComplete, onError and onCancel each dismiss it and stop the swipe spinner, so every
     * outcome clears both indicators.
     */
    public void getStationsData() {
        mGetLanguageStationTask = new GetLanguageStationsListTask(new GetLanguageStationsListTask.CallBack() {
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
            public void onComplete(String output) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty response is treated like a failure, and the empty message
                // replaces the grid.
                if (output != null && output.length() != 0) {

                    try {
                        JSONObject jObject = new JSONObject(output);
                        int successCode = jObject.getInt("success");
                        // The message text is not used, but reading it means a response without a
                        // "message" key throws JSONException and nothing else is parsed.
                        jObject.getString("message");

                        // Only success 1 with a non-empty "data" array fills the list. Success 0,
                        // or "data" as an empty string, shows the empty message instead. Any other
                        // code, or an empty array, leaves the screen as it was.
                        if (successCode == 1) {
                            if (jObject.has("data")) {
                                Object resObject = jObject.get("data");
                                if (resObject instanceof JSONArray) {
                                    JSONArray resArray = jObject.getJSONArray("data");
                                    if (resArray.length() > 0) {
                                        // A fresh list is assigned before parsing. If any entry
                                        // lacks one of the keys read below, getString throws, the
                                        // catch at the end ends parsing, and mStationsData holds
                                        // only the entries before it, while the default list is
                                        // left unchanged.
                                        mStationsData = new ArrayList<>();
                                        for (int i = 0; i < resArray.length(); i++) {
                                            JSONObject jsonStationObj = resArray.getJSONObject(i);
                                            StationModel stationModel = new StationModel();
                                            stationModel.setStationId(jsonStationObj.getString("st_id"));
                                            stationModel.setStationName(jsonStationObj.getString("name"));
                                            stationModel.setStationImage(jsonStationObj.getString("image"));
                                            stationModel.setStationGenre(jsonStationObj.getString("genre"));
                                            stationModel.setStationRegion(jsonStationObj.getString("region"));
                                            stationModel.setStationStreamLink(jsonStationObj.getString("st_link"));
                                            stationModel.setStationCountryName(jsonStationObj.getString("country_name"));
                                            mStationsData.add(stationModel);
                                        }
                                        if (mStationsData != null && mStationsData.size() > 0) {
                                            // a reload replaces the previous default order instead of appending to it
                                            mDefaultStationsData.clear();
                                            mDefaultStationsData.addAll(mStationsData);
                                        }
                                        if (mAdapter != null) {
                                            // The saved sort preference is applied to each new
                                            // load. Type 0 copies the default list back into
                                            // mStationsData, and other types sort the freshly
                                            // parsed list.
                                            currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext
                                                    ());
                                            setStationsDataAdapter(currentSortType);
                                        }

                                        mNoConnection_iv.setVisibility(View.GONE);
                                        mStations_rv.setVisibility(View.VISIBLE);

                                    }

                                } else if (resObject instanceof String) {
                                    String msgStr = jObject.getString("data");
                                    if (msgStr.length() == 0) {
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

                } else {
                    mStations_rv.setVisibility(View.GONE);
                    mNoConnection_iv.setVisibility(View.VISIBLE);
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
            public void onStart() {
                // A new dialog is created on every request, and mProgressDialog always points to
                // the latest one, which is the one the completion callbacks dismiss.
                mProgressDialog = new ProgressDialog(LanguageStationsActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // Back cancels the request through cancelAsync. Returning false lets
                            // the dialog handle the key as usual too.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetLanguageStationTask != null) {
                                    mGetLanguageStationTask.cancelAsync();

                                }
                            }
                        } catch (Exception e) {

                        }
                        return false;
                    }
                });
                // Only back can close the dialog, because outside touches are ignored.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        }, languageCode, 1);
    }

    /**
     * Checks the active network, counting one that is connected or still connecting. Only the rate
     * and share menu items use it; loading and playback use NetworkAPIHandler.isNetworkAvailable
     * instead.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is also called after the default back handling.
        finish();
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

        // Both extras may be absent; a null languageCode is passed as is to the request, and a
        // null name leaves the title empty.
        languageCode = getIntent().getStringExtra("languageCode");
        languageName=getIntent().getStringExtra("languageName");

        titleText = findViewById(R.id.text_data);
        titleText.setText(languageName);

        ImageView sort_button = findViewById(R.id.sort_icon);
        sort_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });


        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.black);



        clearIcon = findViewById(R.id.clear_icon_iv);
        mStations_rv = findViewById(R.id.country_recycler_view);
        searchEditText = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);

        // Two columns of station cards.
        mStations_rv.setLayoutManager(new GridLayoutManager(this, 2));

        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();

        // The adapter gets the same list instance that resetStationsData refills, so the first
        // load can reach it directly.
        mAdapter = new FeaturedStationAdapter(getApplicationContext(), mStationsData);
        mAdapter.setSearchedItemClickListener(LanguageStationsActivity.this);
        mAdapter.setSearchedItemChildClickListener(LanguageStationsActivity.this);
        mStations_rv.setAdapter(mAdapter);

        searchEditText.addTextChangedListener(this);

        // With no network, nothing is requested and the empty message set below stays until a
        // swipe refresh succeeds.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        }

        // These run right after the request is started, so the grid starts hidden and onComplete
        // reveals it once data has been parsed.
        mNoConnection_iv.setVisibility(View.VISIBLE);
        mStations_rv.setVisibility(View.GONE);

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter and hides this icon. After that, the list is reloaded from the server.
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
     * Delivered only between onStart and onStop, while the activity is registered. Event type 2200
     * just redraws the cards so their current state is shown again.
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType message) {
        if (message.getEventType() == EventBusMessageType.EVENT_TYPE_IS_PLAYING) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called with the row picked in the sorting dialog, which is used directly as the sort code
     * for setStationsDataAdapter.
     */
    @Override
    public void onItemClick(int sortType) {
        setStationsDataAdapter(sortType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Rate and share need a network; without one, a centered short toast is shown and the
            // item still counts as handled.
            case R.id.rate:
                if (isOnline()) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this
                            .getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast mToast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast
                            .LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                return true;
            case R.id.privacy:
                intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.contact:
                // Opens a mail chooser with a preset recipient and an empty subject and body. If
                // no app can handle it, the item is still reported as handled.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "support@mail.example"
                });
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {

                }
                return true;

            case R.id.share:
                if (isOnline()) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application." + " Check it out:" +
                            "http://play.google.com/store/apps/details?id=" + this.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, "Share with Friends"));
                } else {
                    Toast mToast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast
                            .LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                return true;
            case R.id.change_consent:
                intent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Swipe-to-refresh reloads when the network is available. Otherwise it stops the spinner and
     * shows the empty message.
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

    @Override
    public void onSearchedItemChildClicked(View view, int position) {
        showStationPopupMenu(view, position);
    }

    /**
     * The position is checked against mStationsData, so playback matches what is listed. Without a
     * network, a toast is shown. If the media controller is not connected or the model is null,
     * nothing happens.
     */
    @Override
    public void onSearchedItemClicked(View view, StationModel model, int position) {
        if (position == RecyclerView.NO_POSITION || position >= mStationsData.size()) {
            return;
        }
        try {
            if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT
                ).show();
                return;
            } else {


                if (!isMediaControllerConnected()) {
                    return;
                }
                if (model == null) {
                    return;
                }

                // Order matters: the current model and playlist are set before play, so playback
                // starts from this station within mStationsData. The player screen opens after
                // play has been requested.
                AppApplication.getInstance().setCurrentModel(model);
                MediaDataHelper.getInstance().setCurrentPlaylist(mStationsData, mStationsData.indexOf(model));
                MediaControllerCompat.getMediaController(LanguageStationsActivity.this).getTransportControls().play
                        ();

                Intent intent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus registration follows visibility, and onStop removes it, so hidden screens do
        // not receive events.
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
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon appears only while there is text.
        if (s.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
        // Filtering happens only once stations have loaded. When the query becomes empty, the grid
        // scrolls back to the first item.
        if (mAdapter != null && mStationsData.size() > 0) {
            mAdapter.searchFor(s.toString());
            if (s.length() == 0) {
                mStations_rv.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs 30 ms later on a Handler bound to the calling thread's looper, so the spinner state is
     * applied after the current work finishes. It does nothing if the layout is null.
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
     * Compares names in upper case, so "abc" and "Bcd" become "ABC" < "BCD" and "abc" sorts first.
     * If either item is not a StationModel it returns 1.
     */
    private static final Comparator<Object> nameAscComparator = new Comparator<Object>() {

        public int compare(Object pGiven, Object pAnother) {
            if (pGiven instanceof StationModel && pAnother instanceof StationModel) {
                String first = ((StationModel) pGiven).getStationName().toUpperCase();
                String second = ((StationModel) pAnother).getStationName().toUpperCase();
                return first.compareTo(second);
            } else {
                return 1;
            }
        }
    };

    /**
     * Swaps the operands to sort by genre in descending order, so "Rock" comes before "Pop". A
     * failure such as a null genre is printed and counted as 1, the same as a non-StationModel
     * pair.
     */
    private static final Comparator<Object> genreDescComparator = new Comparator<Object>() {
        public int compare(Object pGiven, Object pAnother) {
            try {
                if (pGiven instanceof StationModel && pAnother instanceof StationModel) {
                    String first = ((StationModel) pAnother).getStationGenre().toUpperCase();
                    String second = ((StationModel) pGiven).getStationGenre().toUpperCase();
                    return first.compareTo(second);
                } else {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        }
    };

    /**
     * Same upper-case name comparison as the ascending comparator, with the operands swapped, so
     * "Bcd" comes before "abc".
     */
    private static final Comparator<Object> nameDescComparator = new Comparator<Object>() {

        public int compare(Object pGiven, Object pAnother) {
            if (pGiven instanceof StationModel && pAnother instanceof StationModel) {
                String first = ((StationModel) pAnother).getStationName().toUpperCase();
                String second = ((StationModel) pGiven).getStationName().toUpperCase();
                return first.compareTo(second);
            } else {
                return 1;
            }
        }
    };

    /**
     * Sorts mStationsData in place, or for type 0 refills it from the default list, then hands it
     * to the adapter. Codes other than 0 to 3 leave the list and adapter as they are.
     */
    public void setStationsDataAdapter(final int sortType) {
        if (sortType == 0) {
            resetStationsData();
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
     * Opens the sorting dialog with the label "Station". The activity implements the dialog's
     * ItemClickListener, and its onItemClick applies the chosen sort.
     */
    public void showBottomSheet() {

        ListSortingDialog sortingDialog =
                ListSortingDialog.newInstance( "Station");
        sortingDialog.show(getSupportFragmentManager(),
                "TAG");
    }
}
