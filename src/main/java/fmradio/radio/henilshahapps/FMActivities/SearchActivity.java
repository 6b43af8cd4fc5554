/*
 * Lets the user search stations by words typed in the search box, or by tapping one of the trending
 * tags fetched on create. GetSearchedListTask posts the words and its JSON reply is parsed into
 * StationModel objects, which SearchStationAdapter lists. mSearchedData is the list that the
 * adapter shows and the MediaDataHelper playlist indexes into. A tap plays the station, and the
 * more button opens the favourite and share popup. EventBus delivers refresh events only between
 * onStart and onStop.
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
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMAdapters.SearchStationAdapter;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;
import fmradio.radio.henilshahapps.remote.asynctask.GetSearchedListTask;
import fmradio.radio.henilshahapps.remote.asynctask.GetTrendingSearchTagsTask;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapter listeners, so row taps and more-button taps arrive here with the adapter
 * position, which is then used as an index into mSearchedData.
 */
public class SearchActivity extends MediaBaseActivity implements
        SearchStationAdapter.SearchedItemChildClickedListener, SearchStationAdapter.SearchedItemClickedListener {

    /**
     * Holds the words that are searched; a tapped tag writes its own name here so the box always
     * shows what was last searched.
     */
    private EditText searchEditText;
    /**
     * Set by searchStations and kept in a field so that a new search or the progress dialog's
     * back-key handler can cancel the running request.
     */
    public GetSearchedListTask mSearchTask;
    public GetTrendingSearchTagsTask mTrendingTagsTask;
    /**
     * Backing list for the results and the playlist; each parsed reply replaces it with a new list.
     */
    public List<Object> mSearchedData;
    /**
     * Created in onCreate over the initial empty list; each later result list is handed to it with
     * setDataList.
     */
    public SearchStationAdapter mAdapter;
    /**
     * Empty-result message view; it is shown only while mStations_rv is hidden.
     */
    public TextView mNoResult_tv;
    public RecyclerView mStations_rv;
    /**
     * The trending heading and the tag row are made visible together, and only after at least one
     * tag view has been added.
     */
    public TextView mTrendingHeading_tv;
    public LinearLayout mTrendingTags_lyt;
    /**
     * A new dialog is made for each request in the task's onStart; dismissProgressDialog checks it
     * for null and isShowing before closing it.
     */
    public ProgressDialog mProgressDialog;
    Toolbar toolbar;

    /**
     * Sends the trimmed words to the server. Blank words are not sent and only show a hint toast;
     * without a network the no-network toast is shown instead.
     */
    public void searchStations(String words) {
        // A null argument is treated like empty text. For example, "  rock " becomes "rock", while
        // "   " becomes "" and stops at the hint toast below.
        String query = words == null ? "" : words.trim();
        if (query.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.search_empty_words), Toast.LENGTH_SHORT).show();
            return;
        }
        // The network check comes after the blank check, so blank words show the hint toast even
        // when offline.
        if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is closed only once a search is accepted; a rejected search leaves it open
        // so the words can be edited.
        hideKeyboard();
        // Only the latest search may fill the list.
        if (mSearchTask != null) {
            mSearchTask.cancelAsync();
        }
        // The task reports back only through the four callback methods below, and these are what
        // show the dialog and switch between the grid and the empty message.
        mSearchTask = new GetSearchedListTask(query, new GetSearchedListTask.CallBack() {
            @Override
            public void onStart() {
                // Turning off cancel-on-touch-outside leaves the back key, handled below, as the
                // only way to stop waiting for the reply.
                mProgressDialog = new ProgressDialog(SearchActivity.this, R.style.MyAlertDialogStyle);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // Back cancels the running request, which then ends in onCancel.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mSearchTask != null) {
                                mSearchTask.cancelAsync();
                            }
                        } catch (Exception e) {
                        }
                        // Returning false does not consume the key, so the dialog still gets its
                        // own back handling after the request has been cancelled.
                        return false;
                    }
                });
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onError() {
                // The dialog is dismissed when onComplete follows.
            }

            @Override
            public void onCancel() {
                // A cancelled search closes the dialog but leaves the grid or the empty message
                // exactly as the previous search left them.
                dismissProgressDialog();
            }

            @Override
            public void onComplete(String s) {
                // The dialog is closed first, so every outcome below, whether a list or the empty
                // message, is seen without it.
                dismissProgressDialog();

                // A null or empty body is handled like an empty result.
                if (s == null || s.length() == 0) {
                    showNoResult();
                    return;
                }
                try {
                    JSONObject mainObject = new JSONObject(s);
                    // getInt throws a JSONException when success is missing or not a number, and
                    // the catch then shows the empty message.
                    int successFlag = mainObject.getInt("success");
                    // The value is not used, but a reply with no message key throws here and is
                    // shown as an empty result.
                    mainObject.getString("message");
                    // Checking has before get keeps a reply without a data key from throwing; such
                    // a reply, or one whose data is not an array, falls through to showNoResult.
                    if (successFlag == 1 && mainObject.has("data") && mainObject.get("data") instanceof JSONArray) {
                        JSONArray dataArray = mainObject.getJSONArray("data");
                        if (dataArray.length() > 0) {
                            // A fresh list is built instead of clearing the old one, so the list
                            // object given earlier to the adapter or the playlist is not modified
                            // here.
                            mSearchedData = new ArrayList<Object>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Every entry must carry all seven string keys; a single missing
                                // key throws, and the whole reply is shown as no result even if
                                // earlier entries parsed.
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                StationModel stationModel = new StationModel();
                                stationModel.setStationId(jsonObject.getString("st_id"));
                                stationModel.setStationName(jsonObject.getString("name"));
                                stationModel.setStationImage(jsonObject.getString("image"));
                                stationModel.setStationGenre(jsonObject.getString("genre"));
                                stationModel.setStationRegion(jsonObject.getString("region"));
                                stationModel.setStationStreamLink(jsonObject.getString("st_link"));
                                stationModel.setStationCountryName(jsonObject.getString("country_name"));
                                mSearchedData.add(stationModel);
                            }
                            // The adapter gets the list just stored in mSearchedData, and the
                            // click handlers look up positions in that same field.
                            mAdapter.setDataList(mSearchedData);
                            // Scrolling to the top keeps a new result set from opening at the
                            // scroll offset left by the previous one.
                            mStations_rv.scrollToPosition(0);
                            mNoResult_tv.setVisibility(View.GONE);
                            mStations_rv.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // success 0, a "" data string or an empty array: nothing matched.
                    showNoResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNoResult();
                }
            }
        });
    }

    /**
     * Fetches the trending tags; each one becomes a clickable view that searches for its own name.
     * The heading stays hidden when there are no tags.
     */
    public void getTrendingTags() {
        // Start, cancel and error do nothing, so a failed or empty fetch leaves the tag area as it
        // already was.
        mTrendingTagsTask = new GetTrendingSearchTagsTask(new GetTrendingSearchTagsTask.CallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(String result) {
                if (result == null || result.length() == 0) {
                    return;
                }
                try {
                    JSONObject mainObject = new JSONObject(result);
                    // Unlike the search reply, data is read here with no has check, so a missing
                    // key throws and is only logged.
                    if (mainObject.getInt("success") == 1 && mainObject.get("data") instanceof JSONArray) {
                        JSONArray dataArray = mainObject.getJSONArray("data");
                        // Old tag views are removed first, so a second reply replaces the row
                        // instead of adding to it; names that are blank after trimming, such as "
                        // ", add no view.
                        mTrendingTags_lyt.removeAllViews();
                        for (int i = 0; i < dataArray.length(); i++) {
                            String tagName = dataArray.getJSONObject(i).getString("name");
                            if (tagName.trim().length() > 0) {
                                addTrendingTag(tagName);
                            }
                        }
                        if (mTrendingTags_lyt.getChildCount() > 0) {
                            mTrendingHeading_tv.setVisibility(View.VISIBLE);
                            mTrendingTags_lyt.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    private void addTrendingTag(final String tagName) {
        // Inflating with attachToRoot false applies the tag row's layout params without adding the
        // view, so addView below adds it exactly once.
        TextView tagView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_search_tag_item, mTrendingTags_lyt, false);
        tagView.setText(tagName);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is placed after the last character so the tag text can be edited;
                // searchStations gets the untrimmed name and trims it itself.
                searchEditText.setText(tagName);
                searchEditText.setSelection(tagName.length());
                searchStations(tagName);
            }
        });
        mTrendingTags_lyt.addView(tagView);
    }

    private void showNoResult() {
        // The grid and the message are switched as a pair, so exactly one of them is visible after
        // an empty result.
        mStations_rv.setVisibility(View.GONE);
        mNoResult_tv.setVisibility(View.VISIBLE);
    }

    private void dismissProgressDialog() {
        try {
            // The null and isShowing checks let this run when no dialog was ever created, or when
            // the back key has already closed it.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The search box's window token tells the input method which window's keyboard to
            // close.
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true while the active network is connected or still connecting; the share and rate
     * actions check it first.
     */
    public boolean isOnline() {
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // Back closes the search screen; the toolbar's up arrow and the home menu item both come
        // through here.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        searchEditText = findViewById(R.id.search_edit_text);
        ImageView searchButton = findViewById(R.id.search_button_iv);
        mStations_rv = findViewById(R.id.search_recycler_view);
        mNoResult_tv = findViewById(R.id.id_empty_message_iv);
        mTrendingHeading_tv = findViewById(R.id.trending_heading_tv);
        mTrendingTags_lyt = findViewById(R.id.trending_tags_lyt);

        // Results are laid out in two columns, and the adapter starts on the same empty list that
        // mSearchedData holds.
        mStations_rv.setLayoutManager(new GridLayoutManager(this, 2));
        mSearchedData = new ArrayList<>();
        mAdapter = new SearchStationAdapter(getApplicationContext(), mSearchedData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchStations(searchEditText.getText().toString());
            }
        });
        // The keyboard's search key (or enter) runs the same search as the button.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The enter branch reacts only to the key-down event, so one press does not search
                // twice; event can be null for editor actions, so it is checked first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    searchStations(searchEditText.getText().toString());
                    // Returning true consumes the action, so the editor's default handling does
                    // not run as well.
                    return true;
                }
                return false;
            }
        });

        // Trending tags are requested only here at creation; if the device is offline at that
        // moment, they are not fetched again while this activity lives.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getTrendingTags();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the overflow menu whose items are handled in onOptionsItemSelected below.
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    /**
     * Event type 2200 only redraws the rows so the playing station is highlighted.
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType message) {
        if (message.getEventType() == 2200) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.change_consent:
                Intent intent1 = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                // CLEAR_TOP brings back an existing consent screen, closing what is above it,
                // instead of opening a second copy.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                return true;
            case R.id.contact:
                // The message/rfc822 type asks for apps that handle mail; if none can take the
                // chooser intent, ActivityNotFoundException is caught and nothing opens.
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
                // Sharing and rating both need a connection; when offline, a centred toast is
                // shown instead and the item still counts as handled.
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
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_ACTIVITY_NEW_TASK lets the store page open in a task of its own.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(shareIntent);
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
     * A click on the more button of a row opens the favourite and share menu for that position.
     */
    @Override
    public void onSearchedItemChildClicked(View v, int position) {
        showStationPopupMenu(v, position);
    }

    @Override
    public void onSearchedItemClicked(View v, StationModel stationModel, int position) {
        // A position of -1 or one past the end of mSearchedData is ignored, so the playlist index
        // handed over below always lies inside the list.
        if (position == -1 || position >= mSearchedData.size()) return;

        try {
            if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {

                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                // The current model and the playlist are set before play() is sent; the player
                // screen opens afterwards.
                if (isMediaControllerConnected()) {
                    // A null model is skipped as well, and when the controller is not connected,
                    // the tap neither plays nor opens the player.
                    if (stationModel != null) {
                        AppApplication.getInstance().setCurrentModel(stationModel);
                        MediaDataHelper.getInstance().setCurrentPlaylist(mSearchedData, position);
                        // The transport controls come from the controller attached to this
                        // activity, which isMediaControllerConnected has just checked.
                        MediaControllerCompat.getMediaController(this).getTransportControls().play();
                        Intent playerIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                        startActivity(playerIntent);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception on this path is only logged, so a failed tap leaves the screen as it
            // was.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // register and unregister must stay paired here and in onStop, since EventBus rejects
        // registering the same subscriber twice.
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

    /**
     * Builds the favourite and share popup for the station at position, returning early when the
     * position is out of range or the entry is not a StationModel.
     */
    private void showStationPopupMenu(View view, int position) {

        if (position == -1 || mSearchedData.size() <= position || !(mSearchedData.get(position) instanceof StationModel))
            return;
        final StationModel stationModel = (StationModel) mSearchedData.get(position);
        if (stationModel == null)
            return;
        PopupMenu popup = new PopupMenu(SearchActivity.this, view);
        popup.inflate(R.menu.stations_add_favourite_menu);
        // The first item's title follows the current favourite state, reading as remove for a
        // station already saved and as add otherwise.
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
                                // The favourite state is read again at click time, so the toggle
                                // acts on the state as it is now, not as it was when the menu was
                                // built.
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
                                // Sharing is handed to the application object; any failure there
                                // is only logged, and the popup still closes.
                                AppApplication.getInstance().shareStation(stationModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                    }
                } catch (Exception e) {

                }
                // Returning false leaves the click unconsumed after the chosen action has run.
                return false;
            }
        });
        popup.show();
    }
}
