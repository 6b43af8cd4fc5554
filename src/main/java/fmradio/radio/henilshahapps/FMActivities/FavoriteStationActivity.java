/*
 * Shows the user's favourite stations from the local database in a two-column grid. A tap plays
 * the station; the more button opens the favourite and share popup, through which a station is
 * removed. The list is read again each time the screen starts and whenever EventBus reports a
 * favourite update (2100), so removals made here or elsewhere show at once. mFavoriteData is the
 * list that the adapter shows and the MediaDataHelper playlist indexes into.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMAdapters.FavoriteStationAdapter;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavoriteStationActivity extends MediaBaseActivity implements
        FavoriteStationAdapter.SearchedItemChildClickedListener, FavoriteStationAdapter.SearchedItemClickedListener {

    /**
     * Backing list for the grid and the playlist; loadFavoriteStations replaces it with a new list.
     */
    public List<Object> mFavoriteData;
    public FavoriteStationAdapter mAdapter;
    /**
     * Empty message view; it is shown only while mStations_rv is hidden.
     */
    public TextView mEmptyMessage_tv;
    public RecyclerView mStations_rv;
    private DataSource dataSource;
    Toolbar toolbar;

    /**
     * Reads all favourites, newest first, and shows the grid or the empty message.
     */
    public void loadFavoriteStations() {
        mFavoriteData = new ArrayList<Object>();
        try {
            if (dataSource == null) {
                dataSource = new DataSource(getApplicationContext());
            }
            dataSource.open();
            List<StationModel> favoriteList = dataSource.getFavoriteList();
            dataSource.close();
            mFavoriteData.addAll(favoriteList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.setDataList(mFavoriteData);
        if (mFavoriteData.size() > 0) {
            mEmptyMessage_tv.setVisibility(View.GONE);
            mStations_rv.setVisibility(View.VISIBLE);
        } else {
            mStations_rv.setVisibility(View.GONE);
            mEmptyMessage_tv.setVisibility(View.VISIBLE);
        }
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_favorite_stations);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mStations_rv = findViewById(R.id.favorite_recycler_view);
        mEmptyMessage_tv = findViewById(R.id.id_empty_message_iv);

        mStations_rv.setLayoutManager(new GridLayoutManager(this, 2));
        mFavoriteData = new ArrayList<>();
        mAdapter = new FavoriteStationAdapter(getApplicationContext(), mFavoriteData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);
        // The list itself is read in onStart.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    /**
     * Event type 2100 (a favourite was added or removed) reloads the list; 2200 only redraws the
     * rows so the playing station is highlighted.
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType message) {
        if (message.getEventType() == 2100) {
            loadFavoriteStations();
        } else if (message.getEventType() == 2200) {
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
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                return true;
            case R.id.contact:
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
    public void onSearchedItemClicked(View v, int position) {
        if (position == -1 || position >= mFavoriteData.size() || !(mFavoriteData.get(position) instanceof StationModel))
            return;
        StationModel stationModel = (StationModel) mFavoriteData.get(position);

        try {
            if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {

                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                // The current model and the playlist are set before play() is sent; the player
                // screen opens afterwards.
                if (isMediaControllerConnected()) {
                    if (stationModel != null) {
                        AppApplication.getInstance().setCurrentModel(stationModel);
                        MediaDataHelper.getInstance().setCurrentPlaylist(mFavoriteData, position);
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

    /**
     * Registers for events and reads the list each time the screen becomes visible, so changes
     * made while it was stopped are shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        loadFavoriteStations();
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
     * position is out of range or the entry is not a StationModel. Removing posts 2100, which
     * reloads the list.
     */
    private void showStationPopupMenu(View view, int position) {

        if (position == -1 || mFavoriteData.size() <= position || !(mFavoriteData.get(position) instanceof StationModel))
            return;
        final StationModel stationModel = (StationModel) mFavoriteData.get(position);
        if (stationModel == null)
            return;
        PopupMenu popup = new PopupMenu(FavoriteStationActivity.this, view);
        popup.inflate(R.menu.stations_add_favourite_menu);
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
                return false;
            }
        });
        popup.show();
    }
}
