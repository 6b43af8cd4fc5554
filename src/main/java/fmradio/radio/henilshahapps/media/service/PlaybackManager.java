/*
 * Connects a media session, a player and the hosting service. Session commands from controllers
 * arrive in MediaSessionCallback, which sets the app's current station in one of three ways:
 * directly, from a stream lookup by media id, or from the first search result. It then asks the
 * player to play that station. The player reports back through the PlaybackListener.Callback
 * methods, which turn its states into PlaybackStateCompat values and copy station metadata and
 * artwork onto the session. Both are also forwarded to the service callback for notifications. The
 * current station lives in AppApplication and is shared by every path, and setPlaybackCallback
 * must run before any play, stop, status or metadata call, since those use serviceCallback without
 * a null check.
 */
package fmradio.radio.henilshahapps.media.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.interfaces.PlaybackListener;
import fmradio.radio.henilshahapps.media.utils.MediaLibraryHelper;
import fmradio.radio.henilshahapps.remote.asynctask.GetSearchedListTask;
import fmradio.radio.henilshahapps.remote.asynctask.GetStationStream;
import fmradio.radio.henilshahapps.remote.helper.ImageHelper;
import fmradio.radio.henilshahapps.remote.helper.NetworkAPIHandler;
import fmradio.radio.henilshahapps.remote.interfaces.ImageCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackManager implements PlaybackListener.Callback {

    /**
     * Error codes passed as the last argument of onPlaybackStatusChanged, stored as the playback
     * state's error code and forwarded to the service callback; PLAYBACK_ERROR_NONE marks a state
     * change without an error.
     */
    public static final int PLAYBACK_ERROR_NONE = -1;
    public static final int PLAYBACK_ERROR_INTERNET_NOT_WORKING = 1231;
    public static final int PLAYBACK_ERROR_STATION_NOT_WORKING = 1232;
    public PlaybackListener mPlayback;
    public MediaSessionCompat mSession;
    public MusicService musicService;
    /**
     * One callback instance, handed to the session through getMediaSessionCallback, whose methods
     * act on this manager's player, session and current station.
     */
    private final MediaSessionCallback sessionCallback = new MediaSessionCallback();
    /**
     * Set through setPlaybackCallback and used without a null check by the play, stop, status and
     * metadata paths.
     */
    private PlaybackServiceCallback serviceCallback;
    /**
     * Last station whose PLAYING report was counted; another PLAYING report with the same id,
     * compared case-insensitively, is not counted again, so pausing and resuming one station adds
     * only one play and one recent entry.
     */
    private StationModel currentStation;

    public PlaybackManager(MusicService musicService, MediaSessionCompat mSession, PlaybackListener mPlayback) {
        this.musicService = musicService;
        this.mSession = mSession;
        // Clears metadata left on the session, so the car-mode restore below finds none and a new
        // session shows no stale station.
        this.mSession.setMetadata(null);
        this.mPlayback = mPlayback;
        // From here on the player may call onPlaybackStatusChanged, onMetadataUpdate and onError
        // on this manager.
        this.mPlayback.setCallback(this);
        // Only in car UI mode is the most recent station preloaded, so a plain play command from
        // the car screen has a current station to play.
        if (AppApplication.isCarUiMode(musicService.getApplicationContext())) {
            restoreLastStation();
        }
    }

    /**
     * Publishes metadata after the image request for the current model's station image
     * finishes. If that image is empty, the metadata passed in is published without art.
     */
    private void loadArtwork(final MediaMetadataCompat metadata) {
        if (mSession == null || metadata == null)
            return;
        // Art comes from the app's current station rather than from the metadata argument, so both
        // must describe the same station for the art to match.
        String stationImage = AppApplication.getInstance().getCurrentModel().getStationImage();
        if (!TextUtils.isEmpty(stationImage)) {
            // The image loads through a callback, so the notification and session are updated only
            // once it answers, possibly after this method has returned.
            ImageHelper.getInstance().displayImage(stationImage, new ImageCallback() {
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // On failure the metadata without art is still published, so title and genre
                    // still appear.
                    try {
                        if (mSession != null) {
                            showNotification(metadata);
                            mSession.setMetadata(metadata);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapLoaded(Bitmap iconBitmap) {
                    // A null bitmap publishes nothing at all, leaving the previous session
                    // metadata in place.
                    if (iconBitmap != null) {
                        try {
                            // A copy of the metadata gets the same bitmap under both the album art
                            // and the display icon keys.
                            MediaMetadataCompat updatedMetadata = new MediaMetadataCompat.Builder(metadata)
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, iconBitmap)
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, iconBitmap)
                                    .build();
                            if (mSession != null) {
                                showNotification(updatedMetadata);
                                mSession.setMetadata(updatedMetadata);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            showNotification(metadata);
            mSession.setMetadata(metadata);
        }
    }

    /**
     * Activates the session on PLAYING, and deactivates it on STOPPED or PAUSED unless
     * keepSessionActive is set; any other state, such as ERROR, leaves activity as it was.
     * Example: onError reports PAUSED with keepSessionActive true, so the session stays active.
     */
    private void updateSessionActive(int state, boolean keepSessionActive) {
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                if (!keepSessionActive) {
                    if (mSession != null)
                        mSession.setActive(false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                if (mSession != null)
                    mSession.setActive(true);
                break;
        }
    }

    /**
     * PLAY_FROM_SEARCH, PLAY_FROM_MEDIA_ID and PLAY are always offered; PAUSE is added only while
     * the player reports it is playing. The value is read when the state is built, so it reflects
     * the player at that instant.
     */
    private long computePlaybackActions() {
        return mPlayback != null && mPlayback.isPlaying() ?
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE :
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY;
    }

    /**
     * Maps a station to session metadata: stream link under the app's own key, station id as media
     * id, name as title and display title, and genre as genre and subtitle. No art is added here.
     * Returns null if building throws.
     */
    private MediaMetadataCompat buildMetadata(StationModel stationModel) {
        try {
            return new MediaMetadataCompat.Builder()
                    .putString(MediaLibraryHelper.ID_MEDIA_STREAM, stationModel.getStationStreamLink())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stationModel.getStationId())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, stationModel.getStationName())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stationModel.getStationName())
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, stationModel.getStationGenre())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, stationModel.getStationGenre())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called only from the constructor. When the session holds no metadata, it reads the most
     * recent station from the local database, makes it the current station, resets the state to
     * NONE and publishes its metadata. It starts no playback or notification, and any exception is
     * printed and ignored.
     */
    private void restoreLastStation() {
        try {
            if (mSession.getController().getMetadata() == null) {
                final DataSource source = new DataSource(musicService.getApplicationContext());
                source.open();
                StationModel model = source.getMostRecentStation();
                source.close();
                if (model != null) {
                    resetState();
                    AppApplication.getInstance().setCurrentModel(model);
                    MediaMetadataCompat metadata = buildMetadata(model);
                    if (metadata != null) {
                        mSession.setMetadata(metadata);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPlaybackState(PlaybackStateCompat state) {
        try {
            if (mSession != null)
                mSession.setPlaybackState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The session first gets the given state, then its activity is updated. On STOPPED, resetState
     * replaces that state with NONE, yet the service callback still receives the original STOPPED
     * state with its error code. Controllers therefore end at NONE while the notification logic
     * sees STOPPED.
     */
    private void updatePlaybackState(PlaybackStateCompat stateCompat, boolean keepSessionActive, boolean updateNotification, int error) {
        final int state = stateCompat.getState();
        applyPlaybackState(stateCompat);
        updateSessionActive(state, keepSessionActive);
        if (state == PlaybackStateCompat.STATE_STOPPED) {
            resetState();
        }
        serviceCallback.onNotificationRequired(stateCompat, keepSessionActive, updateNotification, error);
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return sessionCallback;
    }

    public PlaybackListener getPlayback() {
        return mPlayback;
    }

    /**
     * Requires a current station with a non-empty stream link and a player; otherwise the request
     * is dropped silently. The service callback hears of the start before play is called.
     */
    public void handlePlayRequest() {
        final StationModel model = AppApplication.getInstance().getCurrentModel();
        if (model != null && !TextUtils.isEmpty(model.getStationStreamLink()) && mPlayback != null) {
            serviceCallback.onPlaybackStart();
            mPlayback.play(model);
        }
    }

    /**
     * Nothing happens unless the player reports it is playing, so onPlaybackStop fires only for a
     * real stop; isPause and cancelNoti go to the player unchanged.
     */
    public void handleStopRequest(boolean isPause, boolean cancelNoti) {
        if (mPlayback != null) {
            if (mPlayback.isPlaying()) {
                mPlayback.stop(isPause, cancelNoti);
                serviceCallback.onPlaybackStop();
            }
        }
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String message) {
        try {
            AppApplication.getInstance().getCurrentModel();
            // The station could not be played: it ends paused with the error that the player
            // shows as not available.
            onPlaybackStatusChanged(PlaybackStateCompat.STATE_PAUSED, true, false, PLAYBACK_ERROR_STATION_NOT_WORKING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the new metadata has the same media id as the session's and the session already holds
     * album art, that art is copied onto the new metadata instead of reloaded. Otherwise, or if
     * copying throws, loadArtwork fetches the current station image. Example: a title update for
     * the station already shown with art reuses the art; a different station id triggers a load.
     */
    @Override
    public void onMetadataUpdate(MediaMetadataCompat newMetadata) {
        if (newMetadata != null) {
            boolean artworkApplied = false;
            MediaMetadataCompat metadata = null;
            try {
                metadata = mSession.getController() != null ? mSession.getController().getMetadata() : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (metadata != null && TextUtils.equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), newMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {
                    Bitmap iconBitmap = null;
                    try {
                        iconBitmap = metadata != null ? metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (iconBitmap != null) {
                        try {
                            // Set before building so a failure below resets it to false and the
                            // code falls back to loadArtwork.
                            artworkApplied = true;
                            MediaMetadataCompat updatedMetadata = new MediaMetadataCompat.Builder(newMetadata)
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON))
                                    .build();
                            showNotification(updatedMetadata);
                            mSession.setMetadata(updatedMetadata);
                        } catch (Exception e) {
                            artworkApplied = false;
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!artworkApplied) {
                loadArtwork(newMetadata);
            }
        }
    }

    @Override
    public void onPlaybackStatusChanged(int playerState, boolean keepSessionActive, boolean updateNotification, int error) {
        int state = playerState;
        // For example, ERROR with updateNotification true becomes STOPPED, while ERROR with false
        // stays ERROR, as when onPlayFromMediaId finds no network.
        if (playerState == PlaybackStateCompat.STATE_STOPPED && updateNotification || playerState == PlaybackStateCompat.STATE_ERROR && updateNotification) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else if (playerState == PlaybackStateCompat.STATE_STOPPED) {
            try {
                MediaMetadataCompat metadata = mSession.getController() != null ? mSession.getController().getMetadata() : null;
                if (metadata != null) {
                    if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {
                        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
                        if (mSession != null)
                            mSession.setMetadata(builder.build());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (playerState == PlaybackStateCompat.STATE_PLAYING) {
            try {
                final StationModel model = AppApplication.getInstance().getCurrentModel();
                // A station counts only when no station is cached or the cached id differs, so
                // switching back and forth between two stations counts each switch.
                if (model != null && (currentStation == null || !currentStation.getStationId().equalsIgnoreCase(model.getStationId()))) {
                    //cache this one
                    currentStation = model;
                    AppApplication.getInstance().setSuccessPlayCount();
                    AppApplication.getInstance().addToRecent();

                    if (getPlayback() != null) {
                        if (getPlayback() instanceof LocalPlayback) {

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (playerState == PlaybackStateCompat.STATE_ERROR) {
            AppApplication.getInstance().getCurrentModel();
        }
        // Position is always 0 and speed 1.0, so clients get no seek position. The action set is
        // recomputed from isPlaying at this moment; the error code goes with the state to the screens.
        updatePlaybackState(new PlaybackStateCompat.Builder().setActions(computePlaybackActions()).setState(state, 0L, 1.0f, SystemClock.elapsedRealtime()).setErrorMessage(error, null).build(), keepSessionActive, updateNotification, error);
    }

    /**
     * Publishes STATE_NONE with the current action set; used after a STOPPED report and when
     * restoring the last station. It changes neither session activity nor the notification.
     */
    public void resetState() {
        applyPlaybackState(new PlaybackStateCompat.Builder().setActions(computePlaybackActions()).setState(PlaybackStateCompat.STATE_NONE, 0L, 1.0f, SystemClock.elapsedRealtime()).build());
    }

    public void setPlaybackCallback(PlaybackServiceCallback callback) {
        serviceCallback = callback;
    }

    /**
     * Only hands metadata to the service callback; callers set the session metadata themselves,
     * right after this call.
     */
    public void showNotification(MediaMetadataCompat metadata) {
        serviceCallback.onMetadataUpdate(metadata);
    }

    /**
     * Unlike handleStopRequest, this never calls onPlaybackStop and always asks the player for a
     * full stop that cancels its notification.
     */
    public void stop() {
        if (mPlayback != null) {
            if (mPlayback.isPlaying()) {
                mPlayback.stop(false, true);
            }
        }
    }

    /**
     * Implemented by the hosting service to react to playback start and stop, to states that may
     * need a notification, and to new metadata.
     */
    public interface PlaybackServiceCallback {
        void onPlaybackStart();

        void onNotificationRequired(PlaybackStateCompat stateCompat, boolean keepSessionActive, boolean updateNotification, int error);

        void onPlaybackStop();

        void onMetadataUpdate(MediaMetadataCompat metadata);

        void onPlaybackStateUpdated(PlaybackStateCompat newState, boolean updateNotification, int error);
    }

    class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPause() {
            super.onPause();
            // A pause from a controller keeps the notification (cancelNoti false).
            handleStopRequest(true, false);
        }

        @Override
        public void onPlay() {
            super.onPlay();
            handlePlayRequest();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            // Without network, ERROR is reported without updateNotification, so the state stays
            // ERROR with the internet error code instead of becoming STOPPED.
            if (NetworkAPIHandler.isNetworkAvailable(musicService)) {
                // The station from the lookup response, not the id argument, becomes the current
                // station before playing. Start and cancel are ignored, so a cancelled lookup
                // leaves playback as it was.
                new GetStationStream(mediaId, new GetStationStream.OnStationStreamListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStreamResponse(StationModel stationModel, String streamLink) {
                        AppApplication.getInstance().setCurrentModel(stationModel);
                        handlePlayRequest();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                onPlaybackStatusChanged(PlaybackStateCompat.STATE_ERROR, false, false, PLAYBACK_ERROR_INTERNET_NOT_WORKING);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            // An empty query replays the station in the session metadata, but only when the player
            // is neither playing nor attempting to play. It goes through onPlayFromMediaId and so
            // through a fresh stream lookup.
            if (TextUtils.isEmpty(query)) {
                try {
                    if (mPlayback != null && !mPlayback.isPlaying() && !mPlayback.isPlayAttempting()) {
                        if (mSession != null) {
                            final MediaMetadataCompat metadata = mSession.getController() != null ? mSession.getController().getMetadata() : null;
                            if (metadata != null) {
                                onPlayFromMediaId(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A non-empty query goes to the search task; a response plays only when it is JSON
                // with success equal to 1 and a non-empty data array.
                new GetSearchedListTask(query, new GetSearchedListTask.CallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(String res) {
                        if (res != null && res.length() != 0) {
                            try {
                                JSONObject jObj = new JSONObject(res);
                                if (jObj.getInt("success") == 1) {
                                    if (jObj.has("data")) {
                                        JSONArray data = jObj.getJSONArray("data");
                                        if (data.length() > 0) {
                                            final ArrayList<StationModel> sources = new ArrayList<>();
                                            // Every entry needs all seven string fields; one
                                            // missing field throws JSONException, and then nothing
                                            // plays.
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject stationObject = data.getJSONObject(i);
                                                final StationModel stationModel = new StationModel();
                                                stationModel.setStationId(stationObject.getString("st_id"));
                                                stationModel.setStationName(stationObject.getString("name"));
                                                stationModel.setStationImage(stationObject.getString("image"));
                                                stationModel.setStationGenre(stationObject.getString("genre"));
                                                stationModel.setStationRegion(stationObject.getString("region"));
                                                stationModel.setStationStreamLink(stationObject.getString("st_link"));
                                                stationModel.setStationCountryName(stationObject.getString("country_name"));
                                                sources.add(stationModel);
                                            }
                                            // Only the first search result becomes the current
                                            // station and is played.
                                            AppApplication.getInstance().setCurrentModel(sources.get(0));
                                            handlePlayRequest();
                                        }
                                    }
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }

        /**
         * When a LocalPlayback is idle but its notification is still shown, a stop is reported as
         * PAUSED with updateNotification true, keeping the notification as paused. In every other
         * case a full stop that cancels the notification is requested, which does nothing if the
         * player is not playing.
         */
        @Override
        public void onStop() {
            super.onStop();
            if (PlaybackManager.this.getPlayback() != null) {
                if (getPlayback() instanceof LocalPlayback) {
                    if (!getPlayback().isPlaying() && !getPlayback().isPlayAttempting()) {
                        if (getPlayback().isNotificationAlive()) {
                            onPlaybackStatusChanged(PlaybackStateCompat.STATE_PAUSED, false, true, PLAYBACK_ERROR_NONE);
                            return;
                        }
                    }
                }
            }
            handleStopRequest(false, true);
        }
    }
}
