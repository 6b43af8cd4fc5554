/*
 * Declares two callbacks by which an implementer is handed new media metadata and new playback
 * state, each as its support-library compat object.
 */
package fmradio.radio.henilshahapps.media.interfaces;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public interface OnMediaUpdate {

    public void onMetadataUpdate(MediaMetadataCompat mediaMetadataCompat);

    public void onPlaybackStateUpdate(PlaybackStateCompat playbackStateCompat);

}
