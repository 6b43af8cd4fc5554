/*
 * Base for activities that control the music playback service through a media browser connection.
 * onCreate and onStart create and connect a MediaBrowserCompat bound to MusicService. When it
 * connects, the connection callback builds a MediaControllerCompat from the session token,
 * registers the controller callback, attaches the controller to the activity, and may start a
 * search-driven playback. Later state and metadata changes go to the optional OnMediaUpdate
 * listener, while a shared playing flag and last player state are kept on the application
 * singleton. isPlaying and isStopped read the controller attached to the activity, so they return
 * false until onConnected has run.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.interfaces.OnMediaUpdate;
import fmradio.radio.henilshahapps.media.service.MusicService;

/**
 * Subclasses get playback updates by passing a listener to setPlayerUpdateListener, either before
 * or after the browser connects.
 */
public abstract class MediaBaseActivity extends BaseActivity {

    public MediaControllerCompat mediaController;
    public MediaBrowserCompat mMediaBrowser;

    public OnMediaUpdate playerUpdate;

    /**
     * Only onConnected writes isConnected, and it only sets it to true; nothing in this class sets
     * it back to false.
     */
    public boolean isMediaControllerConnected() {
        return isConnected;
    }

    public boolean isConnected = false;

    /**
     * Playing, buffering and connecting all count as playing, and the result is also written to
     * the shared playing flag. If no controller is attached yet, the flag is left unchanged and
     * false is returned.
     */
    public boolean isPlaying() {
        try {
            if (MediaControllerCompat.getMediaController(this) != null) {
                if (MediaControllerCompat.getMediaController(this).getPlaybackState() != null) {
                    int state = MediaControllerCompat.getMediaController(this).getPlaybackState().getState();
                    if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
                        AppApplication.getInstance().setPlaying(true);
                        return true;
                    }
                    AppApplication.getInstance().setPlaying(false);
                } else {
                    // The shared flag is cleared as well when there is no playback state.
                    AppApplication.getInstance().setPlaying(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the launch intent has the alarm or "id" extra, or was started with
     * ACTION_VIEW. onConnected uses this to skip search-driven playback.
     */
    public boolean isPlayingFromOtherSources() {
        if (getIntent() == null) {
            return false;
        }
        try {
            if (getIntent().hasExtra("alarm_key_default_rfm") || getIntent().hasExtra("id")) {
                return true;
            }
            return Intent.ACTION_VIEW.equals(getIntent().getAction());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only STATE_STOPPED gives true, and only then is the shared flag cleared. A missing
     * controller or a null state gives false.
     */
    public boolean isStopped() {
        try {
            if (MediaControllerCompat.getMediaController(this) != null) {
                PlaybackStateCompat stateCompat = MediaControllerCompat.getMediaController(this).getPlaybackState();
                if (stateCompat != null && stateCompat.getState() == PlaybackStateCompat.STATE_STOPPED) {
                    AppApplication.getInstance().setPlaying(false);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null state is never forwarded to the listener, but it is still stored as the last player
     * state.
     */
    public MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (playerUpdate != null && state != null) {
                playerUpdate.onPlaybackStateUpdate(state);
            }
            AppApplication.getInstance().setLastPlayerState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (playerUpdate != null && metadata != null) {
                playerUpdate.onMetadataUpdate(metadata);
            }
        }

        @Override
        public void onSessionDestroyed() {

        }
    };

    /**
     * Runs once the browser has bound to the service. This is the first point where the session
     * token is valid, so the controller can only be built here.
     */
    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                isConnected = true;
                // The controller is reused across reconnects, but the callback is registered again
                // on each connect.
                if (mediaController == null) {
                    mediaController = new MediaControllerCompat(MediaBaseActivity.this, mMediaBrowser.getSessionToken());
                }
                mediaController.registerCallback(callback);
                MediaControllerCompat.setMediaController(MediaBaseActivity.this, mediaController);
                //Check if music service is already playing media or not. If it is not playing then check if Activity is started by intent suggesting user to play some media.
                int state = PlaybackStateCompat.STATE_NONE;
                if (mediaController.getPlaybackState() != null) {
                    state = mediaController.getPlaybackState().getState();
                }
                // Search playback starts only when all of these hold: the service reports no state
                // (a null state is also treated as STATE_NONE), the intent is not from another
                // source, the activity is not finishing, and the action is play-from-search. For
                // example, that action with a query extra of "news" and no playback state leads to
                // playFromSearch("news", extras).
                if (state == PlaybackStateCompat.STATE_NONE && !isPlayingFromOtherSources() && !isFinishing() && getIntent() != null && (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH))) {
                    String query = getIntent().getExtras().getString(SearchManager.QUERY);
                    if (!TextUtils.isEmpty(query)) {
                        mediaController.getTransportControls().playFromSearch(query, getIntent().getExtras());
                    }
                }

                // With no listener set, the shared flag is forced to false, whatever the service
                // is doing.
                if (playerUpdate == null) {
                    AppApplication.getInstance().setPlaying(false);
                } else if (!isStopped()) {
                    // isPlaying already updates the shared flag, so this call stores the same
                    // value again. After that, the listener gets the current state and metadata
                    // right away.
                    AppApplication.getInstance().setPlaying(isPlaying());
                    AppApplication.getInstance().setLastPlayerState(mediaController.getPlaybackState());
                    playerUpdate.onPlaybackStateUpdate(mediaController.getPlaybackState());
                    playerUpdate.onMetadataUpdate(mediaController.getMetadata());
                } else {
                    AppApplication.getInstance().setPlaying(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // mMediaBrowser is created only on the first creation. A browser that already exists
            // is asked to connect again.
            if (mMediaBrowser == null) {
                // Create a MediaBrowserCompat bound to MusicService
                mMediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
                mMediaBrowser.connect();
            } else {
                mMediaBrowser.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is unregistered before disconnecting, so the listener gets no updates after
        // destroy.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(callback);
        }
        // Disconnect also ends a connection still in progress, so no callback reaches this activity.
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // onStart connects again only when the browser is not already connected, unlike
            // onCreate.
            if (mMediaBrowser == null) {
                // Create a MediaBrowserCompat bound to MusicService
                mMediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
                mMediaBrowser.connect();
            } else {
                if (!mMediaBrowser.isConnected()) {
                    mMediaBrowser.connect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * If the controller exists and is stopped, a made-up STATE_NONE state (position 0, speed 1,
     * current elapsed time) is stored and the listener is not notified. Otherwise the listener
     * gets the current state and metadata at once. If no controller exists yet, nothing is pushed
     * here, and onConnected delivers the first update.
     */
    public void setPlayerUpdateListener(OnMediaUpdate playerUpdate) {
        this.playerUpdate = playerUpdate;
        if (this.playerUpdate != null && mediaController != null) {
            if (isStopped()) {
                PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_NONE, 0, 1, SystemClock.elapsedRealtime()).build();
                AppApplication.getInstance().setLastPlayerState(state);
            } else {
                AppApplication.getInstance().setLastPlayerState(mediaController.getPlaybackState());
                playerUpdate.onPlaybackStateUpdate(mediaController.getPlaybackState());
                playerUpdate.onMetadataUpdate(mediaController.getMetadata());
            }
        }
    }

    /**
     * The extras are read from the given intent, but the null check and the ACTION_VIEW test use
     * the activity's own intent.
     */
    public boolean isPlayingFromOtherSources(Intent intent) {
        if (getIntent() == null) {
            return false;
        }
        try {
            if (intent.hasExtra("alarm_key_default_rfm") || intent.hasExtra("id")) {
                return true;
            }
            return Intent.ACTION_VIEW.equals(getIntent().getAction());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
