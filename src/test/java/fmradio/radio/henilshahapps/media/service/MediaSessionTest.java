/*
 * Drives MusicService the way outside clients do: a MediaControllerCompat built on the service's
 * session token sends transport calls, and a MediaBrowserCompat connected to the service reads its
 * browser tree. Before each test, MediaHost adds an MP3 decoder and routes controller calls into
 * the session's callback, and the PacedAudioTrack shadow plays in real time so a stream stays
 * playing. Results are read back from the controller's playback state, from AppApplication's
 * current station and from the notification the service posts. Tests that stop the stub server
 * start it again on ports 18081 and 18082 in a finally block, so later steps and tests still reach
 * it.
 */
package fmradio.radio.henilshahapps.media.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.interfaces.PlaybackListener;
import stubserver.RadioStubServer;

/** MusicService's media session and browser tree, and its playback notification. */
@Config(shadows = MediaHost.PacedAudioTrack.class)
public class MediaSessionTest extends AppTestSupport {

    /**
     * The Robolectric application: the context for controllers, browsers, string resources and the
     * notification and connectivity services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hostParts() throws Exception {
        // Must run before controller() is first called, because transport calls are routed only
        // for controllers made after the session token's binder is replaced.
        MediaHost.install(musicService.get());
    }

    private MediaControllerCompat controller() {
        // A new controller on each call, all on the same session token.
        return new MediaControllerCompat(app, musicService.get().getSessionToken());
    }

    private static int state(MediaControllerCompat controller) {
        PlaybackStateCompat state = controller.getPlaybackState();
        // With no state reported yet this gives STATE_NONE, which the tests use to show that
        // nothing was played, for example after a search that matched nothing.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private static String currentId() {
        // Reads the application-wide current station rather than the session's metadata; the tests
        // expect it to be "3" before anything else is played.
        return AppApplication.getInstance().getCurrentModel().getStationId();
    }

    private static String firstId(JSONObject reply) throws Exception {
        // The id of the first entry in the reply's "data" array.
        return reply.getJSONArray("data").getJSONObject(0).getString("st_id");
    }

    private Notification notification() {
        // The notification posted under id 10110, or null when none is posted; the close step
        // relies on the null.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10110);
    }

    private static String text(Notification notification, String key) {
        CharSequence text = notification.extras.getCharSequence(key);
        // Gives null when the extra is missing, so a title check in a loopUntil condition just
        // stays false until the text arrives.
        return text == null ? null : text.toString();
    }

    /** The notification's actions by the broadcast each sends. */
    private static Map<String, Notification.Action> actions(Notification notification) {
        Map<String, Notification.Action> actions = new HashMap<>();
        for (Notification.Action action : notification.actions) {
            // Keyed by the action of the intent each PendingIntent carries; if two actions sent
            // the same broadcast, the later one would replace the earlier.
            actions.put(shadowOf(action.actionIntent).getSavedIntent().getAction(), action);
        }
        return actions;
    }

    /**
     * While a station plays, the notification shows its name and the stream's title; its stop action stops the
     * stream, play plays it again, share opens a chooser with the station, close stops it and ends the service; then
     * no metadata poll runs and the notification stays gone.
     */
    @Test
    public void notificationShowsTheStationAndItsActionsAct() throws Exception {
        MediaControllerCompat controller = controller();
        // The titles streamTitles gives for station 3; the notification text has to become one of
        // them.
        List<String> titles = streamTitles("3");
        controller.getTransportControls().play();
        // Waits for all three at once because the stream title reaches the notification only after
        // playing starts.
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_PLAYING && notification() != null
                && titles.contains(text(notification(), Notification.EXTRA_TEXT)), 10000);
        assertEquals("Bollywood Radio and Beyond", text(notification(), Notification.EXTRA_TITLE));
        assertEquals(3, notification().actions.length);

        // Sends the PendingIntent as a tap on the notification would.
        actions(notification()).get(MusicService.ACTION_STOP).actionIntent.send();
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_PAUSED, 5000);
        // Cast so the test can look at the ExoPlayer instance itself: stop should clear
        // playWhenReady and not just change the reported state.
        LocalPlayback playback = (LocalPlayback) musicService.get().mPlaybackManager.getPlayback();
        assertTrue(!playback.mediaPlayer.getPlayWhenReady());
        assertEquals(app.getString(R.string.notification_stopped), text(notification(), Notification.EXTRA_TEXT));

        AtomicInteger polls = new AtomicInteger();
        PlaybackManager manager = musicService.get().mPlaybackManager;
        // Installs the proxy as the playback's callback: it counts onMetadataUpdate calls and
        // forwards every call, with the same arguments, to the PlaybackManager, so playback
        // behaves as before. It goes in before play so the polls of the restarted stream are
        // counted.
        playback.setCallback((PlaybackListener.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlaybackListener.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMetadataUpdate")) polls.incrementAndGet();
                    return method.invoke(manager, args);
                }));
        actions(notification()).get(MusicService.ACTION_PLAY).actionIntent.send();
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_PLAYING, 10000);
        assertTrue(playback.mediaPlayer.isPlaying());

        actions(notification()).get(MusicService.ACTION_SHARE).actionIntent.send();
        // The chooser is started from the application context, so the test waits on the
        // application's started activities.
        loopUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 2000);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Bollywood Radio and Beyond"));

        // Close has to both stop the stream and make the service stop itself.
        actions(notification()).get(MusicService.ACTION_DESTROY).actionIntent.send();
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_STOPPED, 5000);
        assertTrue(shadowOf(musicService.get()).isStoppedBySelf());
        assertTrue(!playback.mediaPlayer.getPlayWhenReady());
        // Resets the count so only polls after the close are counted; after 11 seconds of looper
        // time the count must still be zero and the notification gone.
        polls.set(0);
        loopFor(11000);
        assertEquals(0, polls.get());
        assertNull(notification());
    }

    /** A station without an image still shows the stream's title in the notification. */
    @Test
    public void stationWithoutImageShowsItsStreamTitle() throws Exception {
        // An empty image link, so the notification is built without a station image.
        AppApplication.getInstance().getCurrentModel().setStationImage("");
        MediaControllerCompat controller = controller();
        List<String> titles = streamTitles("3");
        controller.getTransportControls().play();
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_PLAYING && notification() != null
                && titles.contains(text(notification(), Notification.EXTRA_TEXT)), 10000);
    }

    /**
     * Play from search plays the server's first match for the words; words that match nothing, or a server that
     * can't be reached, play nothing.
     */
    @Test
    public void playFromSearchPlaysTheFirstMatch() throws Exception {
        MediaControllerCompat controller = controller();
        // Words the server matches with nothing: the state stays NONE and the current station
        // stays "3".
        controller.getTransportControls().playFromSearch("no such words", null);
        loopFor(500);
        assertEquals(PlaybackStateCompat.STATE_NONE, state(controller));
        assertEquals("3", currentId());

        // With the server down the search request fails; restarting it in finally keeps the later
        // steps working even if this step throws.
        server.stop();
        try {
            controller.getTransportControls().playFromSearch("Bay Area", null);
            loopFor(500);
        } finally {
            server = RadioStubServer.start(18081, 18082);
        }
        assertEquals(PlaybackStateCompat.STATE_NONE, state(controller));
        assertEquals("3", currentId());

        // The expected station comes from asking the server itself with the same words and country
        // "US", so the test does not depend on the order of the stub's data.
        String first = firstId(post("api/search", "{\"search\":\"Bay Area\",\"cc\":\"US\"}"));
        controller.getTransportControls().playFromSearch("Bay Area", null);
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_PLAYING, 10000);
        assertEquals(first, currentId());
        assertEquals("Bay Area Jazz", AppApplication.getInstance().getCurrentModel().getStationName());
    }

    /**
     * Play from a media id asks the server for the station and plays it; an id the server does not know leaves the
     * current station; with no network the session reports an error.
     */
    @Test
    public void playFromMediaIdPlaysTheStationTheServerNames() throws Exception {
        MediaControllerCompat controller = controller();
        // An id the server does not know: nothing plays and the current station does not change.
        controller.getTransportControls().playFromMediaId("999", null);
        loopFor(500);
        assertEquals(PlaybackStateCompat.STATE_NONE, state(controller));
        assertEquals("3", currentId());

        controller.getTransportControls().playFromMediaId("12", null);
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_PLAYING, 10000);
        StationModel model = AppApplication.getInstance().getCurrentModel();
        assertEquals("12", model.getStationId());
        assertEquals("Pacific Coast Rock", model.getStationName());
        assertEquals(DOMAIN_1 + "stream/12", model.getStationStreamLink());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the service report the internet error instead of asking the
        // server, and station 12 stays current.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.getTransportControls().playFromMediaId("13", null);
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_ERROR, 2000);
        assertEquals(PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING, controller.getPlaybackState().getErrorCode());
        assertEquals("12", currentId());
    }

    /** An app started to play from search (as an assistant starts it) plays the first match. */
    @Test
    public void startedToPlayFromSearchPlaysTheMatch() throws Exception {
        MediaControllerCompat controller = controller();
        // The play-from-search intent with its query in SearchManager.QUERY, sent to HomeActivity;
        // the match expected for "Berlin Techno" is station 23.
        launch(new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).setClass(app, HomeActivity.class)
                .putExtra(SearchManager.QUERY, "Berlin Techno"));
        loopUntil(() -> state(controller) == PlaybackStateCompat.STATE_PLAYING, 10000);
        assertEquals("23", currentId());
    }

    /** Children of a browser node, or null when the service answers with an error. */
    private static List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) {
        // Holders rather than plain locals, because the callback and the loopUntil lambda can only
        // capture effectively final variables.
        List<List<MediaBrowserCompat.MediaItem>> loaded = new ArrayList<>();
        boolean[] failed = {false};
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                loaded.add(children);
            }

            @Override
            public void onError(String id) {
                failed[0] = true;
            }
        });
        // Waits for either callback.
        loopUntil(() -> !loaded.isEmpty() || failed[0], 5000);
        // Unsubscribes so that a later subscribe to the same parent gets a new callback and a
        // fresh load.
        browser.unsubscribe(parentId);
        // An error wins even if a list also arrived; otherwise the first list delivered is
        // returned.
        return failed[0] ? null : loaded.get(0);
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    /**
     * A media browser client gets the tree: the root's categories, the favourites and recent stations of the
     * database, and the featured stations of the server (an error while the server can't be reached).
     */
    @Test
    public void browserTreeListsCategoriesFavouritesRecentAndFeatured() throws Exception {
        StationModel favourite = new StationModel();
        favourite.setStationId("13");
        favourite.setStationName("Bay Area Jazz");
        favourite.setStationGenre("Jazz,Smooth Jazz");
        favourite.setStationImage(DOMAIN_1 + "img/st13.png");
        favourite.setStationStreamLink(DOMAIN_1 + "stream/13");
        // Station 13 is added to the favourites; the same station is played from the recent list
        // in no test here.
        AppApplication.getInstance().addToFavorite(favourite);
        AppApplication.getInstance().getCurrentModel();
        // Records the current station, "Bollywood Radio and Beyond", as recent; that is the single
        // recent entry expected below.
        AppApplication.getInstance().addToRecent();

        // Set from the connection callback; children() can only be called after the browser is
        // connected.
        boolean[] connected = {false};
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        connected[0] = true;
                    }
                }, null);
        browser.connect();
        loopUntil(() -> connected[0], 5000);

        List<MediaBrowserCompat.MediaItem> root = children(browser, browser.getRoot());
        // The root lists exactly three categories, in this order; the featured category is at
        // index 2.
        assertEquals(Arrays.asList(app.getString(R.string.tab_favorites), app.getString(R.string.tab_recent),
                app.getString(R.string.tab_featured)), titles(root));
        // the featured stations while the server can't be reached: the client is told it failed
        server.stop();
        try {
            // With the server down, loading the featured stations must end in onError, which
            // children() turns into null.
            assertNull(children(browser, root.get(2).getMediaId()));
        } finally {
            server = RadioStubServer.start(18081, 18082);
        }
        Map<String, List<MediaBrowserCompat.MediaItem>> categories = new HashMap<>();
        for (MediaBrowserCompat.MediaItem category : root) {
            assertTrue(category.isBrowsable());
            // Each category is loaded again with the server running, keyed by its title; every
            // root item has to be browsable.
            categories.put(String.valueOf(category.getDescription().getTitle()), children(browser, category.getMediaId()));
        }
        List<MediaBrowserCompat.MediaItem> favourites = categories.get(app.getString(R.string.tab_favorites));
        assertEquals(Arrays.asList("Bay Area Jazz"), titles(favourites));
        assertEquals("13", favourites.get(0).getMediaId());
        // A favourite is playable, and its media id is the station id.
        assertTrue(favourites.get(0).isPlayable());
        assertEquals(Arrays.asList("Bollywood Radio and Beyond"), titles(categories.get(app.getString(R.string.tab_recent))));

        // The same request body the featured list is expected to come from: country code, device
        // language and type "A".
        JSONObject body = new JSONObject().put("cc", AppApplication.getCountryCode())
                .put("lc", AppApplication.getDeviceLanguageISO3()).put("type", "A");
        JSONArray featured = post("api/recommended", body.toString()).getJSONArray("data");
        List<MediaBrowserCompat.MediaItem> items = categories.get(app.getString(R.string.tab_featured));
        // Same count and the same order as the server's reply, compared on id and name.
        assertEquals(featured.length(), items.size());
        for (int i = 0; i < featured.length(); i++) {
            assertEquals(featured.getJSONObject(i).getString("st_id"), items.get(i).getMediaId());
            assertEquals(featured.getJSONObject(i).getString("name"), String.valueOf(items.get(i).getDescription().getTitle()));
        }
        // Disconnects so the browser's connection to the service ends with the test.
        browser.disconnect();
    }
}
