package fmradio.radio.henilshahapps.media.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.audiofx.AudioEffect;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;

/** Playing a station: from a list tap through MusicService, PlaybackManager and LocalPlayback to the player screen. */
@Config(shadows = {MediaHost.PacedAudioTrack.class, PlaybackTest.RoutedMediaSession.class,
        PlaybackTest.RoutedMediaController.class})
public class PlaybackTest extends AppTestSupport {

    /**
     * The system's media session service, the other way: a session's metadata reaches its controllers' callbacks as
     * the system passes it (Robolectric's controllers never hear of it).
     */
    @Implements(MediaController.class)
    public static class RoutedMediaController extends ShadowMediaController {
        static final List<RoutedMediaController> controllers = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(this);
        }
    }

    @Implements(MediaSession.class)
    public static class RoutedMediaSession extends ShadowMediaSession {
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            for (RoutedMediaController controller : RoutedMediaController.controllers) {
                controller.executeOnMetadataChanged(metadata);
            }
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void routeTransportControls() throws Exception {
        RoutedMediaController.controllers.clear();
        // the device's decoder: with the ICY blocks taken out by the app's data source, ExoPlayer's only track is the
        // audio one, and without a renderer for it a stream ends at once
        MediaHost.install(musicService.get());
    }

    private static int state() {
        return AppApplication.getInstance().getLastPlayerState();
    }

    private String currentId() {
        return AppApplication.getInstance().getCurrentModel().getStationId();
    }

    private LocalPlayback playback() {
        return (LocalPlayback) musicService.get().mPlaybackManager.getPlayback();
    }

    /** Taps the row of a list that shows the given text, scrolling to it as a user would. */
    private static void tapRow(RecyclerView list, String text) {
        View[] row = new View[1];
        loopUntil(() -> {
            // a tap lands on a laid-out row (one frame after the list changed, as for a user)
            for (int i = 0; i < list.getChildCount() && !list.hasPendingAdapterUpdates(); i++) {
                if (texts(list.getChildAt(i)).contains(text)
                        && list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollBy(100, 100);
            return false;
        }, 10000);
        row[0].performClick();
    }

    private ActivityController<HomeActivity> home() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        RecyclerView stations = home.get().findViewById(R.id.recommanded_rv);
        loopUntil(() -> stations.getChildCount() > 0 && home.get().isMediaControllerConnected(), 10000);
        return home;
    }

    private NewPlayerActivity openedPlayer() throws Exception {
        Intent next = nextStartedActivity();
        assertEquals(NewPlayerActivity.class.getName(), next.getComponent().getClassName());
        NewPlayerActivity player = launch(next);
        loopUntil(player::isMediaControllerConnected, 5000);
        return player;
    }

    private static String nowPlaying(NewPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.station_metadata_tv)).getText().toString();
    }

    private static int fabIcon(NewPlayerActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.play_action_fab)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A tap on a featured station of home plays it: the player shows its name, image and the StreamTitle the stream
     * sends; its play button stops and plays again; home's floating button turns while it plays and opens the player.
     */
    @Test
    public void tapOnHomeStationPlaysItInThePlayer() throws Exception {
        JSONObject station = post("api/home_list", "{\"cc\":\"US\"}").getJSONArray("data").getJSONObject(0);
        List<String> titles = streamTitles(station.getString("st_id"));
        ActivityController<HomeActivity> home = home();
        tapRow(home.get().findViewById(R.id.recommanded_rv), station.getString("name"));
        home.pause().stop();
        NewPlayerActivity player = openedPlayer();

        assertEquals(station.getString("name"), ((TextView) player.findViewById(R.id.station_name_tv)).getText().toString());
        ImageView image = player.findViewById(R.id.station_icon_iv);
        loopUntil(() -> titles.contains(nowPlaying(player)), 10000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(station.getString("st_id"), currentId());
        assertTrue(playback().mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_stop_white_48dp, fabIcon(player));
        // the equalizer panel is given the session the player plays on
        assertEquals(AppApplication.createEffectsIntent().getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1),
                playback().mediaPlayer.getAudioSessionId());
        // the server's image, not a resource of the app
        loopUntil(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == -1, 5000);

        // a call takes the sound for a while: the station stops, and plays again when the call gives it back
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        loopUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 5000);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        loopUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && playback().mediaPlayer.isPlaying(), 10000);
        assertTrue(playback().mWifiLock.isHeld());

        View playButton = player.findViewById(R.id.play_action_fab);
        playButton.performClick();
        loopUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 5000);
        assertEquals(app.getString(R.string.notification_stopped), nowPlaying(player));
        assertEquals(R.drawable.ic_play_white_36dp, fabIcon(player));
        assertFalse(playback().mediaPlayer.getPlayWhenReady());
        assertFalse(playback().mWifiLock.isHeld());

        playButton.performClick();
        loopUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && titles.contains(nowPlaying(player)), 10000);
        assertTrue(playback().mediaPlayer.isPlaying());
        assertTrue(playback().mWifiLock.isHeld());

        // back on home: the floating button turns and opens the player
        player.onBackPressed();
        home.restart().resume();
        View floating = home.get().findViewById(R.id.floating);
        loopUntil(() -> floating.getAnimation() instanceof RotateAnimation, 5000);
        floating.performClick();
        assertEquals(NewPlayerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** A .pls station (home → state → its stations) and an HLS station (home) play the same way. */
    @Test
    public void plsAndHlsStationsPlay() throws Exception {
        ActivityController<HomeActivity> home = home();
        tapRow(home.get().findViewById(R.id.home_states_list_rv), "New York");
        HomeActivity homeActivity = home.get();
        home.pause().stop();
        Intent stateScreen = nextStartedActivity();
        android.app.Activity state = launch(stateScreen);
        tapRow(state.findViewById(R.id.country_recycler_view), "Empire State News");
        NewPlayerActivity player = openedPlayer();
        List<String> plsTitles = streamTitles("14");
        loopUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && plsTitles.contains(nowPlaying(player)), 10000);
        assertEquals("14", currentId());

        home.restart().resume();
        tapRow(homeActivity.findViewById(R.id.recommanded_rv), "Carnatic Waves");
        NewPlayerActivity hlsPlayer = openedPlayer();
        loopUntil(() -> "8".equals(currentId()) && state() == PlaybackStateCompat.STATE_PLAYING
                && "Carnatic,Classical".equals(nowPlaying(hlsPlayer)), 10000);
        assertTrue(playback().mediaPlayer.isPlaying());
    }

    /** The rtmp station (home → Italy → its stations) fails to play: the player shows it not available with its play icon. */
    @Test
    public void rtmpStationReportsItsError() throws Exception {
        ActivityController<HomeActivity> home = home();
        tapRow(home.get().findViewById(R.id.id_home_country_list_rv), "Italy");
        android.app.Activity country = launch(nextStartedActivity());
        tapRow(country.findViewById(R.id.country_recycler_view), "Milano Dance");
        NewPlayerActivity player = openedPlayer();
        loopUntil(() -> playback().mediaPlayer.getPlayerError() != null && state() == PlaybackStateCompat.STATE_PAUSED, 20000);
        assertEquals("27", currentId());
        assertTrue(playback().mediaPlayer.getPlayerError().getSourceException().getMessage().contains("RTMP"));
        assertEquals(PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING, AppApplication.getInstance().getLastPlayerStateErrorCode());
        assertEquals(app.getString(R.string.notification_not_available), nowPlaying(player));
        assertEquals(R.drawable.ic_play_white_36dp, fabIcon(player));
    }

    /** A station tapped far down a state's list (home → India → Maharashtra) is where the player's playlist tab opens. */
    @Test
    public void playlistTabOpensAtTheTappedStation() throws Exception {
        ActivityController<HomeActivity> home = home();
        tapRow(home.get().findViewById(R.id.id_home_country_list_rv), "India");
        android.app.Activity states = launch(nextStartedActivity());
        tapRow(states.findViewById(R.id.states_recycler_view), "Maharashtra");
        android.app.Activity state = launch(nextStartedActivity());
        tapRow(state.findViewById(R.id.country_recycler_view), "Pune Campus Radio");
        NewPlayerActivity player = openedPlayer();
        loopUntil(() -> player.mFragmentList.get(0).getView() != null, 5000);
        RecyclerView playlist = player.mFragmentList.get(0).getView().findViewById(R.id.recent_rv);
        loopUntil(() -> playlist.getChildCount() > 0, 5000);
        assertTrue(texts(playlist).toString(), texts(playlist).contains("Pune Campus Radio"));
    }

    /**
     * A played station is added to Recent and shows in the player's recent tab; a tap in the player's playlist tab
     * and one in its recent tab play those stations.
     */
    @Test
    public void playedStationsGoToRecentAndThePlayersTabsPlay() throws Exception {
        JSONObject sent = post("api/home_list", "{\"cc\":\"US\"}");
        String first = sent.getJSONArray("data").getJSONObject(0).getString("name");
        String second = sent.getJSONArray("data").getJSONObject(1).getString("name");
        ActivityController<HomeActivity> home = home();
        tapRow(home.get().findViewById(R.id.recommanded_rv), first);
        home.pause().stop();
        NewPlayerActivity player = openedPlayer();
        loopUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000);

        TabLayout tabs = player.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        loopUntil(() -> player.mFragmentList.get(1).getView() != null, 5000);
        RecyclerView recent = player.mFragmentList.get(1).getView().findViewById(R.id.recent_rv);
        loopUntil(() -> recent.getChildCount() == 1 && texts(recent.getChildAt(0)).contains(first), 5000);

        tabs.getTabAt(0).select();
        tapRow(player.mFragmentList.get(0).getView().findViewById(R.id.recent_rv), second);
        loopUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && second.equals(
                AppApplication.getInstance().getCurrentModel().getStationName()), 10000);
        tabs.getTabAt(1).select();
        loopUntil(() -> recent.getChildCount() == 2, 5000);

        tapRow(recent, first);
        loopUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && first.equals(
                AppApplication.getInstance().getCurrentModel().getStationName()), 10000);
        assertTrue(playback().mediaPlayer.isPlaying());
    }

    /**
     * Errors the code checks: without network a tap only tells so; a station without a stream link does not play; a
     * stream link that fails (unknown stream) ends not available; an unknown station id to play
     * (an alarm's) ends in the wait dialog closing and nothing playing.
     */
    @Test
    public void playbackErrors() throws Exception {
        // the last-played station as restored at start, without its stream link: play does nothing
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("stationStream", "").commit();
        NewPlayerActivity player = launch(new Intent(app, NewPlayerActivity.class));
        loopUntil(player::isMediaControllerConnected, 5000);
        player.findViewById(R.id.play_action_fab).performClick();
        loopFor(300);
        assertNull(playback().mediaPlayer);
        assertEquals(0, state());

        // a stream link the server does not know (404)
        AppApplication.getInstance().getCurrentModel().setStationStreamLink(DOMAIN_1 + "stream/999");
        player.findViewById(R.id.play_action_fab).performClick();
        loopUntil(() -> playback().mediaPlayer != null && playback().mediaPlayer.getPlayerError() != null
                && state() == PlaybackStateCompat.STATE_PAUSED, 20000);
        assertEquals(app.getString(R.string.notification_not_available), nowPlaying(player));
        assertEquals(R.drawable.ic_play_white_36dp, fabIcon(player));

        ActivityController<HomeActivity> home = home();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.get().<RecyclerView>findViewById(R.id.recommanded_rv).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // an alarm's station id the server does not know: the wait dialog closes and nothing else plays
        HomeActivity alarmed = launch(new Intent(app, HomeActivity.class).putExtra("alarm_key_default_rfm", "9999"));
        RecyclerView alarmedStations = alarmed.findViewById(R.id.recommanded_rv);
        loopUntil(() -> alarmedStations.getChildCount() > 0, 10000);
        int dialogs = ShadowDialog.getShownDialogs().size();
        loopUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs, 15000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        loopUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertNull(nextStartedActivity());
        assertEquals("3", currentId());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }
}
