/*
 * Defines how a playback engine is driven by its owner (start, play a station, pause, stop, set
 * the media id) and queried (state, playing, buffering, connection and notification flags). The
 * nested Callback carries reports back: metadata, state changes, error text and completion. The
 * owner registers its Callback through setCallback so that those reports have a receiver.
 */
package fmradio.radio.henilshahapps.media.interfaces;

import android.support.v4.media.MediaMetadataCompat;

import fmradio.radio.henilshahapps.FMModel.StationModel;

public interface PlaybackListener {
    void start();

    void setState(int state);

    int getState();

    void play(StationModel station);

    void pause(boolean pauseFromRemote);

    void setCurrentMediaId(String currentMediaId);

    /**
     * LocalPlayback stores the first argument as its notification-alive flag, and it stops
     * unconditionally only when requestStop is true.
     */
    void stop(boolean notifyListeners, boolean requestStop);

    boolean isPlaying();

    boolean isConnected();

    public void setCallback(Callback callback);

    public String getCurrentMediaId();

    public boolean isPlayAttempting();

    public boolean isNotificationAlive();

    interface Callback {

        public void onMetadataUpdate(MediaMetadataCompat mediaMetadataCompat);

        /**
         * The last argument is an error code; every call site in LocalPlayback passes
         * PLAYBACK_ERROR_NONE.
         */
        public void onPlaybackStatusChanged(int state, boolean isNotificationAlive, boolean stopRequestFromRemote, int error);

        public void onError(String error);

        public void onCompletion();
    }
}
