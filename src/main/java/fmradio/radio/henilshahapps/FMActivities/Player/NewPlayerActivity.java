/*
 * Drives the full-screen player for the station held by the application singleton, turning
 * media-session metadata and playback-state callbacks into the play button icon, station name and
 * icon, favorite heart and a scrolling status line. Updates arrive through the listener set on the
 * base class in onStart and onResume, and through EventBus events while the activity is started.
 * Station details are always reread from AppApplication rather than taken from callback arguments.
 * Taps on the play button go to the media controller's transport controls, and the favorite button
 * toggles the current station in the app's favorites. A two-page pager shows a playlist fragment
 * and a recent-stations fragment, and the options menu launches the rate, share, consent, privacy
 * and contact screens.
 */
package fmradio.radio.henilshahapps.FMActivities.Player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import fmradio.radio.henilshahapps.FMActivities.Alarm.AlarmsActivity;
import fmradio.radio.henilshahapps.FMActivities.Alarm.SleepTimerActivity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.MediaBaseActivity;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMFragments.PlaylistStationsFragment;
import fmradio.radio.henilshahapps.FMFragments.RecentStationListFragment;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.interfaces.OnMediaUpdate;
import fmradio.radio.henilshahapps.media.service.PlaybackManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles clicks for its own buttons and implements OnMediaUpdate so the base class can push
 * metadata and state into it; the shared "playing" flag lives in AppApplication, not in this
 * activity.
 */
public class NewPlayerActivity extends MediaBaseActivity implements View.OnClickListener, OnMediaUpdate {

    public CardView mStationImage_cv;
    Toolbar toolbar;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private CategoryPagerAdapter pagerAdapter;


    /**
     * Created in onCreate only when still null; no other method in this class reads it.
     */
    private DataSource dataSource;

    private FloatingActionButton playActionFab;
    private TextView stationNameTv;
    private TextView metadataTv;
    private ImageView stationIcon;
    private ImageView favoriteButton, shareButton, equalizerButton;
    private ImageView alarmButton, sleepTimerButton;
    /**
     * Backing list for CategoryPagerAdapter. Its order fixes the page order (0 playlist, 1
     * recent), which must match the titles the tab mediator assigns by position.
     */
    public List<Fragment> mFragmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (dataSource == null) {
            dataSource = new DataSource(this);
        }

        stationNameTv = findViewById(R.id.station_name_tv);
        metadataTv = findViewById(R.id.station_metadata_tv);
        mStationImage_cv = findViewById(R.id.id_station_image_cv);
        stationIcon = findViewById(R.id.station_icon_iv);
        favoriteButton = findViewById(R.id.full_player_favorite_button);
        shareButton = findViewById(R.id.full_player_share_button);
        equalizerButton = findViewById(R.id.full_player_equalizer_button);

        playActionFab = findViewById(R.id.play_action_fab);


        // The list must be filled before setAdapter, because the adapter reads its size and items
        // straight from this field.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new PlaylistStationsFragment());
        mFragmentList.add(new RecentStationListFragment());

        pagerAdapter = new CategoryPagerAdapter(this);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tab_layout);

        // Titles are chosen only by position; a page at position 2 or later would get a tab with
        // no text.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(getString(R.string.player_current_playlist));
                } else if (position == 1) {
                    tab.setText(getString(R.string.tab_recent));
                }
            }
        });

        // Without attach the tab layout stays empty and does not follow page swipes.
        tabLayoutMediator.attach();

        playActionFab.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);

        // Fills the header from the current station as soon as its views exist, before any
        // playback callback arrives.
        refreshStationUi();


        alarmButton = findViewById(R.id.alarm_button);
        sleepTimerButton = findViewById(R.id.sleep_timer_button);

        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent alarmsActivity = new Intent(NewPlayerActivity.this, AlarmsActivity.class);
                // CLEAR_TOP reuses an alarms screen already in the task by clearing everything
                // above it instead of stacking another copy.
                alarmsActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(alarmsActivity);
            }
        });
        sleepTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sleepTimerActivity = new Intent(NewPlayerActivity.this, SleepTimerActivity.class);
                sleepTimerActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sleepTimerActivity);
            }
        });
    }

    /**
     * Rereads the current station from AppApplication and applies name, icon and favorite state;
     * it is called from onCreate, every metadata update and the EventBus refresh event. Any
     * exception is printed and the views keep their previous content.
     */
    private void refreshStationUi() {
        try {

            // A null model means no station is set, and the header is then left exactly as it was.
            StationModel stationModel = AppApplication.getInstance().getCurrentModel();
            if (stationModel != null) {
                stationNameTv.setText(stationModel.getStationName());
                // An empty image path sets the default icon first; when the activity is not
                // finishing, the Glide request below still targets the same view.
                if (TextUtils.isEmpty(stationModel.getStationImage())) {
                    stationIcon.setImageResource(R.drawable.ic_station_default);
                }
                // Glide is not started on a finishing activity; the default icon is used instead.
                if (!isFinishing()) {
                    Glide.with(this).load(stationModel.getStationImage()).placeholder(R.drawable.logo128).transform(new RoundedCorners(4)).into(stationIcon);
                } else {
                    stationIcon.setImageResource(R.drawable.ic_station_default);
                }
                // The heart shows filled or outlined depending on whether the current station is
                // in the favorites.
                if (AppApplication.getInstance().isStationInFavorite(stationModel)) {
                    favoriteButton.setImageResource(R.drawable.ic_heart_filled_24dp);
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the playback state cached in AppApplication, not one carried with the metadata.
     * Example: cached PLAYING with an artist key shows the artist; without that key it shows the
     * display subtitle. Other cached states overwrite the status line with a fixed message.
     */
    @Override
    public void onMetadataUpdate(MediaMetadataCompat metadata) {
        if (isFinishing()) {
            return;
        }

        // Both values are read once up front, so the switch below acts on one consistent snapshot.
        int playbackState = AppApplication.getInstance().getLastPlayerState();
        int errorCode = AppApplication.getInstance().getLastPlayerStateErrorCode();


        refreshStationUi();

        switch (playbackState) {
            case PlaybackStateCompat.STATE_PLAYING: {
                AppApplication.getInstance().setPlaying(true);
                if (metadata != null) {
                    if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ARTIST)) {
                        metadataTv.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
                    } else {
                        metadataTv.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));
                    }
                    // The marquee scroll only runs while the text view is selected, which is why
                    // selection is set along with the ellipsize mode.
                    metadataTv.setSelected(true);
                    metadataTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                }
                break;
            }
            case PlaybackStateCompat.STATE_CONNECTING: {
                metadataTv.setText(getString(R.string.notification_connecting));
                AppApplication.getInstance().setPlaying(false);
                break;
            }
            // Paused and error share one branch: a station error shows the not-available text, an
            // internet error the connectivity message, and any other code the stopped text.
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR: {
                AppApplication.getInstance().setPlaying(false);
                if (errorCode == PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {

                    metadataTv.setText(getString(R.string.notification_not_available));

                } else if (errorCode == PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
                    metadataTv.setText(getString(R.string.auto_internet_connectivity_error_message));

                } else {
                    metadataTv.setText(getString(R.string.notification_stopped));
                }
                break;
            }

            case PlaybackStateCompat.STATE_STOPPED: {
                try {
                    AppApplication.getInstance().setPlaying(false);
                    metadataTv.setText(getString(R.string.notification_stopped));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * EventBus subscriber that only receives events between register in onStart and unregister in
     * onStop. Only a favorite update refreshes the header; every other type is ignored.
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType typeMsg) {
        if (typeMsg.getEventType() == EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE) {
            refreshStationUi();
        }
    }


    /**
     * Acts on the live state object passed in. A null state, a finishing activity or STATE_NONE
     * changes nothing, so the last shown state stays on screen.
     */
    @Override
    public void onPlaybackStateUpdate(PlaybackStateCompat state) {
        if (isFinishing() || state == null) {
            return;
        }
        if (state.getState()!=PlaybackStateCompat.STATE_NONE) {

            int errorCode = state.getErrorCode();

            // On connecting, the heart is refreshed before the switch, which keeps it current when
            // playback moves to another station.
            if (state.getState() == PlaybackStateCompat.STATE_CONNECTING) {
                StationModel stationModel = AppApplication.getInstance().getCurrentModel();
                if (stationModel != null) {
                    if (AppApplication.getInstance().isStationInFavorite(stationModel)) {
                        favoriteButton.setImageResource(R.drawable.ic_heart_filled_24dp);
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                    }
                }
            }

            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING: {
                    playActionFab.setImageResource(R.drawable.ic_stop_white_48dp);
                    AppApplication.getInstance().setPlaying(true);

                    if (AppApplication.getInstance().shouldShowRateNowDialog()) {
                        if (!isFinishing()) {

                        }
                    }
                    break;
                }
                // Stopped shows the play icon, forces the status line visible and chooses the text
                // from the error code the same way as the paused branch.
                case PlaybackStateCompat.STATE_STOPPED: {
                    try {
                        AppApplication.getInstance().setPlaying(false);
                        metadataTv.setVisibility(View.VISIBLE);
                        playActionFab.setImageResource(R.drawable.ic_play_white_36dp);
                        if (errorCode == PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
                            metadataTv.setText(getString(R.string.notification_not_available));
                        } else if (errorCode == PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
                            metadataTv.setText(getString(R.string.auto_internet_connectivity_error_message));
                        } else {
                            metadataTv.setText(getString(R.string.notification_stopped));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Connecting resets the station icon and then falls through into the buffering
                // branch. That branch sets the stop icon and leaves the playing flag true.
                case PlaybackStateCompat.STATE_CONNECTING: {
                    stationIcon.setImageResource(R.drawable.ic_station_default);
                    AppApplication.getInstance().setPlaying(false);
                }
                // falls through
                case PlaybackStateCompat.STATE_BUFFERING: {
                    playActionFab.setImageResource(R.drawable.ic_stop_white_48dp);
                    AppApplication.getInstance().setPlaying(true);
                    break;
                }
                // Paused and error clear the playing flag, show the play icon and deselect the
                // button before choosing the status text from the error code.
                case PlaybackStateCompat.STATE_PAUSED:
                case PlaybackStateCompat.STATE_ERROR: {
                    AppApplication.getInstance().setPlaying(false);
                    playActionFab.setImageResource(R.drawable.ic_play_white_36dp);
                    playActionFab.setSelected(false);

                    if (errorCode == PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
                        metadataTv.setText(getString(R.string.notification_not_available));
                    } else if (errorCode == PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
                        metadataTv.setText(getString(R.string.auto_internet_connectivity_error_message));
                    } else {
                        metadataTv.setText(getString(R.string.notification_stopped));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns true when there is an active network that is connected or still connecting; with no
     * active network at all, getActiveNetworkInfo yields null and the result is false.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return(true);

            case R.id.rate:
                // The store page is opened only when online; otherwise a centered short toast is
                // shown and nothing else happens.
                if (isOnline()) {
                    Intent rate = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName()));
                    rate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK is added along with CLEAR_TOP for the view intent that opens the
                    // store listing.
                    rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rate);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.change_consent:
                Intent cons = new Intent(getApplicationContext(),
                        ChangeConsent_Activity.class);
                cons.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cons);
                return true;
            case R.id.privacy:
                Intent privacy = new Intent(getApplicationContext(),
                        PrivacyPolicy.class);
                privacy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(privacy);
                return true;
            case R.id.share:
                // Sharing is gated on connectivity like rating, and the shared text includes the
                // store link built from this app's package name.
                if (isOnline()) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String subject = "Hi! I'm using a FM Radio Application. Check it out:"
                            + "http://play.google.com/store/apps/details?id="
                            + getPackageName();
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, subject);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(sharingIntent, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            case R.id.contact:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle mail; subject and
                // body start empty.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@radioapp.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // If no app can handle the mail intent, the exception is caught and the tap has no
                // visible effect.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {

                }
                return true;
        }

        return(super.onOptionsItemSelected(item));
    }

    /**
     * Inflates the menu whose item ids are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }


    /**
     * One handler for the play button, equalizer, share and favorite views, told apart by view id;
     * the alarm and sleep-timer buttons have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_action_fab: {
                // The transport controls are reached only once the base class reports a connected
                // controller; a tap before then does nothing.
                if (!isMediaControllerConnected()) {

                } else {
                    // Toggles on the base class's isPlaying: playing sends pause, anything else
                    // sends play. The icon changes later, when the resulting state comes back
                    // through onPlaybackStateUpdate.
                    if (isPlaying()) {
                        MediaControllerCompat.getMediaController(this).getTransportControls().pause();
                    } else {
                        MediaControllerCompat.getMediaController(this).getTransportControls().play();
                    }
                }
                break;
            }

            case R.id.full_player_equalizer_button:
                // Opens the system effects panel only when AppApplication reports one exists;
                // otherwise a toast explains that the equalizer is unavailable.
                if (AppApplication.hasEffectsPanel(this)) {
                    try {
                        // Any result from the effects panel comes back under request code 666.
                        startActivityForResult(AppApplication.createEffectsIntent(), 666);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.player_equlizer_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.full_player_share_button:
                try {
                    // Shares whatever station is current at tap time; any failure is printed and
                    // ignored.
                    AppApplication.getInstance().shareStation(AppApplication.getInstance().getCurrentModel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.full_player_favorite_button:
                {
                    // Toggles membership: a station already in the favorites is removed, any other
                    // station is added.
                    StationModel currentStation = AppApplication.getInstance().getCurrentModel();
                    if (AppApplication.getInstance().isStationInFavorite(currentStation)) {
                        AppApplication.getInstance().removeStationFromFavorite(currentStation);
                    } else {
                        AppApplication.getInstance().addToFavorite(currentStation);
                    }
                }

                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * finish runs after the superclass's back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Registers both update channels each time the activity becomes visible; the EventBus side is
     * paired with unregister in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        setPlayerUpdateListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The listener is set again on resume as well, so it is in place whenever the activity returns
     * to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPlayerUpdateListener(this);
    }

    /**
     * Also unregisters from EventBus when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Serves pages straight from mFragmentList, so the page count and order always follow that
     * list.
     */
    public class CategoryPagerAdapter extends FragmentStateAdapter {
        public CategoryPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance already stored in the list rather than building a new one;
            // position must be below the list size.
            return mFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }
    }
}
