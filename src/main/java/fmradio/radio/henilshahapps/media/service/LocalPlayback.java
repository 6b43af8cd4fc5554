/*
 * Plays one radio station at a time through an ExoPlayer instance and reports state and station
 * metadata to the Callback set by setCallback. play stops any current stream, stores the station
 * and calls startPlayback, which requests audio focus, creates the player lazily and picks a media
 * source from the stream link. ExoPlayer state changes then flow through onPlayerStateChanged into
 * updatePlayerState, which notifies the callback, records mState and registers or unregisters the
 * audio-becoming-noisy receiver. Audio focus events set duckState and resumeAfterFocus, which
 * adjustVolumeForFocus reads to duck, restore, stop or restart playback. While the player is
 * ready, a scheduled task republishes metadata every ten seconds on the main thread, using the
 * latest ICY stream title once one has arrived.
 */
package fmradio.radio.henilshahapps.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.interfaces.PlaybackListener;
import fmradio.radio.henilshahapps.remote.asynctask.GetStreamingUrl;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

/**
 * Registers itself as focus listener, player event listener, ICY header and metadata listener and
 * metadata output, so all those events land on this one object; many of the inherited callbacks
 * are left empty.
 */
public class LocalPlayback implements PlaybackListener, AudioManager.OnAudioFocusChangeListener,
        ExtractorMediaSource.EventListener, Player.EventListener, IcyHttpDataSource.IcyHeadersListener,
        IcyHttpDataSource.IcyMetadataListener, MetadataOutput {

    public Context mContext;

    /**
     * Created lazily in startPlayback and set back to null by releasePlayer(true), which is why
     * getState, isPlaying and isPlayAttempting test it before use.
     */
    public SimpleExoPlayer mediaPlayer;

    private final AudioManager audioManager;
    /**
     * Acquired when a source is prepared, guarded by isHeld so it is taken once, and released by
     * releasePlayer whether or not the player itself is released.
     */
    public final WifiManager.WifiLock mWifiLock;

    /**
     * True only after AUDIOFOCUS_LOSS_TRANSIENT; if the stream ends in that state, focus is kept
     * instead of abandoned.
     */
    private boolean transientFocusLoss = false;
    // 0 = no focus, may not duck; 1 = no focus, may duck; 2 = focused
    private int duckState = 0;
    /**
     * Set when focus is granted or regained, and on a non-duckable loss while mState is PLAYING;
     * isPlaying treats it as playing, and adjustVolumeForFocus consumes and clears it.
     */
    private boolean resumeAfterFocus;
    /**
     * Lets getState tell a player released at stream end (STATE_STOPPED) from one never created
     * (STATE_NONE); it is never reset, so after the first release a missing player always reads as
     * STOPPED.
     */
    private boolean playerReleased = false;

    private PlaybackListener.Callback callback;

    /**
     * Latest ICY stream title; play resets it so a new station shows its genre until a title
     * arrives.
     */
    private String streamTitle = "";

    /**
     * Last state passed to updatePlayerState; onAudioFocusChange reads it to decide whether a
     * focus loss should resume later.
     */
    public int mState = PlaybackStateCompat.STATE_NONE;
    /**
     * Never assigned here; isPlaying reads mediaPlayer.
     */
    SimpleExoPlayer currentPlayer;
    /**
     * Station chosen by play; startPlayback reads its stream link, and lastStation copies it once
     * buffering starts.
     */
    public StationModel stationToBePlayedModel;
    /**
     * Station whose metadata is published and which adjustVolumeForFocus replays; it is set only
     * on entering BUFFERING, so before that it is null or an earlier station.
     */
    private StationModel lastStation;
    /**
     * Sent to the callback with every updatePlayerState; play clears it and stop sets it from
     * requestStop.
     */
    private boolean stopRequested = false;
    private boolean notificationAlive = false;
    /**
     * Non-null while polling runs; startMetadataUpdates uses it to avoid scheduling a second task.
     */
    private ScheduledExecutorService metadataExecutor;

    private NoisyReceiver noisyReceiver;
    private IdleReceiver idleReceiver;

    /**
     * Only caches system services and records an audio session id; no player exists until
     * startPlayback. Below Lollipop the id stays 0 and is still stored, because only
     * AudioManager.ERROR is filtered out.
     */
    public LocalPlayback(Context context) {
        mContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mWifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).
                createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        notificationAlive = false;
        stopRequested = false;
        try {
            int audioSessionId = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioSessionId = audioManager.generateAudioSessionId();
            }
            if (audioSessionId != AudioManager.ERROR) {
                AppApplication.getInstance().setAudioSessionId(audioSessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies duckState after a focus change: 0 stops playback and returns at once, 1 drops volume
     * to 0.2, 2 restores 1.0. Because case 0 returns before resumeAfterFocus is cleared, a flag
     * set by a loss survives until the next focus change. Example: a ducked call ends with GAIN,
     * so duckState is 2, volume returns to 1.0 and resumeAfterFocus is true; if play-when-ready is
     * false and nothing is buffering, focus is dropped and lastStation is replayed.
     */
    private void adjustVolumeForFocus() {
        if (mediaPlayer != null) {
            switch (duckState) {
                case 0:
                    if (isPlaying() || isPlayAttempting()) {
                        stopMediaPlayer();
                    }
                    return;
                case 1:
                    // Focus lost but ducking is allowed: lower the volume instead of stopping
                    mediaPlayer.setVolume(0.2f);
                    break;
                default:
                    mediaPlayer.setVolume(1.0f);
                    break;
            }
            // Restart only when the player is stopped and a resume was flagged; focus is dropped
            // first so play starts with a fresh request.
            if ((!mediaPlayer.getPlayWhenReady() && !isPlayAttempting()) && resumeAfterFocus) {
                giveUpAudioFocus();
                play(lastStation);
            }
            resumeAfterFocus = false;
        }
    }

    /**
     * Does nothing unless focus is granted. Picks a source by substring of the stream link, tested
     * in the order ".pls", "m3u8", "rtmp", then plain HTTP, so a link containing both ".pls" and
     * "m3u8" takes the playlist path. Each path sets play-when-ready, prepares the source, takes
     * the Wi-Fi lock and reports STATE_CONNECTING, which registers the noisy receiver. Requires
     * stationToBePlayedModel to be non-null, which play checks.
     */
    private void startPlayback() {
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Marks playback as wanted, so isPlaying reports true even before the player has
            // started.
            resumeAfterFocus = true;
            if (mediaPlayer == null) {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);
                mediaPlayer = ExoPlayerFactory.newSimpleInstance(mContext, renderersFactory, new
                        DefaultTrackSelector(), new DefaultLoadControl());
                // The player plays on the session the effects panel is given.
                mediaPlayer.setAudioSessionId(AppApplication.getInstance().getAudioSessionId());
                mediaPlayer.addListener(this);
            }
            // Playlist path: the link goes to GetStreamingUrl and playback begins only in
            // onComplete, using the first entry of a non-empty list; a null or empty list, cancel
            // or error prepares nothing and reports no state.
            if (stationToBePlayedModel.getStationStreamLink().contains(".pls")) {
                new GetStreamingUrl(mContext, stationToBePlayedModel.getStationStreamLink()
                        , new GetStreamingUrl.CallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onComplete(LinkedList<String> streamingLinkS) {
                        if (streamingLinkS != null && streamingLinkS.size() != 0) {
                            // ICY-aware HTTP source so stream titles reach onIcyMetaData; unlike
                            // the plain HTTP path, no bandwidth meter is passed.
                            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                                    mContext, null, new IcyHttpDataSourceFactory.Builder(Util.getUserAgent(mContext, Util.getUserAgent(mContext, mContext.getString(R.string.app_name))))
                                    .setIcyHeadersListener(LocalPlayback.this)
                                    .setIcyMetadataChangeListener(LocalPlayback.this)
                                    .build());

                            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                            ExtractorMediaSource.Factory sourceFactoryN = new ExtractorMediaSource.Factory(dataSourceFactory);
                            sourceFactoryN.setExtractorsFactory(extractorsFactory);

                            ExtractorMediaSource mediaSourceN = sourceFactoryN.createMediaSource(Uri.parse(streamingLinkS.get(0)));
                            mediaPlayer.setPlayWhenReady(true);
                            mediaPlayer.prepare(mediaSourceN);
                            if (!mWifiLock.isHeld()) {
                                mWifiLock.acquire();
                            }
                            updatePlayerState(PlaybackStateCompat.STATE_CONNECTING, PlaybackManager.PLAYBACK_ERROR_NONE);
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
            } else if (stationToBePlayedModel.getStationStreamLink().contains("m3u8")) {
                // HLS streams use a plain HTTP data source, so no ICY titles arrive; this path
                // alone adds this object as a metadata output, and its onMetadata has no body.
                HlsMediaSource source = new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, mContext.getString(R.string.app_name))))
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(Uri.parse(stationToBePlayedModel.getStationStreamLink()));
                mediaPlayer.setPlayWhenReady(true);
                mediaPlayer.prepare(source);
                mediaPlayer.addMetadataOutput(LocalPlayback.this);
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }
                updatePlayerState(PlaybackStateCompat.STATE_CONNECTING, PlaybackManager.PLAYBACK_ERROR_NONE);
            } else if (stationToBePlayedModel.getStationStreamLink().contains("rtmp")) {
                // RTMP links use the RTMP extension's data source with default extractors and get
                // no ICY metadata.
                ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(new RtmpDataSourceFactory())
                        .createMediaSource(Uri.parse(stationToBePlayedModel.getStationStreamLink()));
                mediaPlayer.setPlayWhenReady(true);
                mediaPlayer.prepare(mediaSource);
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }
                updatePlayerState(PlaybackStateCompat.STATE_CONNECTING, PlaybackManager.PLAYBACK_ERROR_NONE);
            } else {
                // Any other link is treated as a direct HTTP stream; the ICY factory delivers
                // stream titles into streamTitle via onIcyMetaData.
                IcyHttpDataSourceFactory icyHttpDataSourceFactory = new IcyHttpDataSourceFactory.Builder(Util.getUserAgent(mContext, Util.getUserAgent(mContext, mContext.getString(R.string.app_name))))
                        .setIcyHeadersListener(this)
                        .setIcyMetadataChangeListener(this)
                        .build();
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                ExtractorMediaSource.Factory sourceFactory = new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(
                        mContext, bandwidthMeter, icyHttpDataSourceFactory));
                sourceFactory.setExtractorsFactory(extractorsFactory);
                ExtractorMediaSource mediaSource = sourceFactory.createMediaSource(Uri.parse(stationToBePlayedModel.getStationStreamLink()));
                mediaPlayer.setPlayWhenReady(true);
                mediaPlayer.prepare(mediaSource);
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }
                updatePlayerState(PlaybackStateCompat.STATE_CONNECTING, PlaybackManager.PLAYBACK_ERROR_NONE);
            }
        }
    }

    /**
     * Registers at most once, tracked by the receiver's own flag, so repeated CONNECTING states
     * don't register it again; failures are only logged.
     */
    private void registerNoisyReceiver() {
        try {
            if (noisyReceiver == null) {
                noisyReceiver = new NoisyReceiver();
            }
            if (mContext != null && !noisyReceiver.isRegistered()) {
                IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                mContext.registerReceiver(noisyReceiver, filter);
                noisyReceiver.setRegistered(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips unregistering while the player is buffering, so a STOPPED or ERROR state reported
     * mid-buffer leaves the receiver registered.
     */
    private void unregisterNoisyReceiver() {
        try {
            if (!isPlayAttempting() && mContext != null) {
                if (noisyReceiver != null && noisyReceiver.isRegistered()) {
                    mContext.unregisterReceiver(noisyReceiver);
                    noisyReceiver.setRegistered(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With true, releases and drops the player and clears resumeAfterFocus so a pending resume is
     * discarded; with false, only the Wi-Fi lock is freed and the player is kept for reuse.
     */
    private void releasePlayer(boolean releasePlayerEntirely) {
        if (releasePlayerEntirely && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer.removeListener(this);
            mediaPlayer = null;
            this.playerReleased = true;
            this.resumeAfterFocus = false;
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    private void startMetadataUpdates() {
        // READY can be reached many times per stream, and this early return keeps a single
        // schedule.
        if (metadataExecutor != null) {
            return;
        }
        metadataExecutor = Executors.newSingleThreadScheduledExecutor();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Handed to the main thread, where every other notification build runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getMetadata();
                    }
                });
            }
        };
        // Polls metadata immediately and then every 10 seconds; one poll runs at a time, until
        // stop or ENDED ends it.
        metadataExecutor.scheduleAtFixedRate(task, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Clearing the field lets the next READY state start a fresh executor; shutdownNow also
     * discards a run that has not started.
     */
    private void stopMetadataUpdates() {
        try {
            if (metadataExecutor != null) {
                metadataExecutor.shutdown();
                metadataExecutor.shutdownNow();
                metadataExecutor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkIdleReceiver() {
        try {
            if (idleReceiver != null) {
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void setState(int state) {
    }

    /**
     * Maps ExoPlayer states to session states: READY becomes PLAYING or PAUSED by play-when-ready,
     * BUFFERING stays BUFFERING, and IDLE and ENDED both read as PAUSED. Example: after
     * stopMediaPlayer the player is IDLE with play-when-ready false, so this returns STATE_PAUSED,
     * not STOPPED.
     */
    @Override
    public int getState() {
        if (mediaPlayer == null)
            return playerReleased ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_NONE;
        switch (mediaPlayer.getPlaybackState()) {
            case Player.STATE_READY:
                return mediaPlayer.getPlayWhenReady()
                        ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_PAUSED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    /**
     * Keeps focus while the player is buffering, so a noisy event, stop or stream end during
     * connection does not abandon it.
     */
    public void giveUpAudioFocus() {
        if (!isPlayAttempting()) {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Stops any current stream before switching, then starts the new station; a null station still
     * stops the old stream and resets the title but starts nothing. notificationAlive is forced
     * true and stopRequested cleared, so the state reports that follow describe an active session.
     */
    @Override
    public void play(StationModel stationModel) {
        notificationAlive = true;
        stopRequested = false;
        if (isPlaying() || isPlayAttempting()) {
            stopMediaPlayer();
        }
        this.stationToBePlayedModel = stationModel;
        streamTitle = "";
        if (stationToBePlayedModel != null) {
            startPlayback();
        }
    }

    @Override
    public void pause(boolean fromRemote) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    /**
     * With requestStop true it always stops and reports STATE_STOPPED; with false it stops only a
     * playing stream, reports no state, and returns early while buffering, leaving polling and
     * focus untouched. Example: stop(true, false) during BUFFERING just records the two flags and
     * returns.
     */
    @Override
    public void stop(boolean notificationAlive, boolean requestStop) {
        this.notificationAlive = notificationAlive;
        this.stopRequested = requestStop;
        if (requestStop) {
            if (isPlaying() || isPlayAttempting()) {
                stopMediaPlayer();
            }
            updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PlaybackManager.PLAYBACK_ERROR_NONE);
        } else {
            if (!isPlayAttempting()) {
                if (isPlaying()) {
                    stopMediaPlayer();
                }
            } else {
                return;
            }
        }
        if (!this.notificationAlive) {
            checkIdleReceiver();
        }
        stopMetadataUpdates();
        giveUpAudioFocus();
    }

    /**
     * Reports playback as wanted, not only audible: true while resumeAfterFocus is set or the
     * player has play-when-ready, even during buffering or with no player at all.
     */
    @Override
    public boolean isPlaying() {
        if (resumeAfterFocus || (mediaPlayer != null && mediaPlayer.getPlayWhenReady())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public String getCurrentMediaId() {
        return null;
    }

    /**
     * True only while a player exists and is BUFFERING; callers use it to avoid stopping playback
     * or dropping focus mid-connection.
     */
    @Override
    public boolean isPlayAttempting() {
        return (mediaPlayer != null && mediaPlayer.getPlaybackState() == Player.STATE_BUFFERING);
    }

    @Override
    public boolean isNotificationAlive() {
        return this.notificationAlive;
    }

    /**
     * Translates the focus event into duckState, transientFocusLoss and resumeAfterFocus, then
     * lets adjustVolumeForFocus act. Example: LOSS_TRANSIENT while mState is PLAYING gives
     * duckState 0, transientFocusLoss true and resumeAfterFocus true, so playback stops and the
     * flag waits for the next GAIN to restart lastStation. Codes outside the listed cases leave
     * duckState unchanged.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                duckState = 2;
                resumeAfterFocus = true;
                transientFocusLoss = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                duckState = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ?
                        1 : 0;
                transientFocusLoss = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                if (mState == PlaybackStateCompat.STATE_PLAYING && duckState == 0) {
                    resumeAfterFocus = true;
                }
                break;
            default:
                transientFocusLoss = false;
                break;
        }
        adjustVolumeForFocus();
    }

    /**
     * The callback is notified before mState changes, so callback code reading mState still sees
     * the previous state. CONNECTING registers the noisy receiver, ERROR and STOPPED try to
     * unregister it, and any other state leaves it as is.
     */
    public void updatePlayerState(int state, int error) {
        if (callback != null)
            callback.onPlaybackStatusChanged(state, notificationAlive, stopRequested, error);
        this.mState = state;
        if (state == PlaybackStateCompat.STATE_CONNECTING) {
            registerNoisyReceiver();
        } else if (state == PlaybackStateCompat.STATE_ERROR || state == PlaybackStateCompat.STATE_STOPPED) {
            unregisterNoisyReceiver();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * BUFFERING copies the requested station into lastStation and publishes metadata at once;
     * ENDED stops polling, releases the player, reports STOPPED, keeps focus only after a
     * transient loss and signals completion. IDLE forwards getState() with notificationAlive true
     * and stopRequested false instead of the fields' current values.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_IDLE) {
            // After a player error, onError has already reported the failed station.
            if (callback != null && (mediaPlayer == null || mediaPlayer.getPlayerError() == null))
                callback.onPlaybackStatusChanged(getState(), true, false, PlaybackManager.PLAYBACK_ERROR_NONE);
        } else if (playbackState == Player.STATE_BUFFERING) {
            transientFocusLoss = false;
            lastStation = stationToBePlayedModel;
            updatePlayerState(PlaybackStateCompat.STATE_BUFFERING, PlaybackManager.PLAYBACK_ERROR_NONE);
            updateMetadata();
        } else if (playbackState == Player.STATE_READY) {
            updatePlayerState(PlaybackStateCompat.STATE_PLAYING, PlaybackManager.PLAYBACK_ERROR_NONE);
            // READY starts the 10-second polling task unless it already runs.
            startMetadataUpdates();
        } else if (playbackState == Player.STATE_ENDED) {
            stopMetadataUpdates();
            releasePlayer(true);
            updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PlaybackManager.PLAYBACK_ERROR_NONE);
            if (!transientFocusLoss) {
                giveUpAudioFocus();
            }
            if (callback != null)
                callback.onCompletion();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Builds a message from the exception that matches the error type and forwards it through
     * onError; no state change is reported here.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String what;
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                what = error.getSourceException().getMessage();
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                what = error.getRendererException().getMessage();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                what = error.getUnexpectedException().getMessage();
                break;
            default:
                what = "Unknown: " + error;
        }
        if (callback != null)
            callback.onError("ExoPlayer error " + what);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Stops but keeps the player, so it goes IDLE and the next startPlayback reuses it;
     * play-when-ready is cleared first so the player half of isPlaying reads false.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(false);
            mediaPlayer.stop();
            // Frees the Wi-Fi lock only; the next startPlayback takes it again.
            releasePlayer(false);
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {

    }

    /**
     * Only stores the title; it reaches the callback on the next buffering update or ten-second
     * poll. If reading the title fails, the error is logged and the old title kept.
     */
    @Override
    public void onIcyMetaData(IcyHttpDataSource.IcyMetadata metaData) {
        try {
            streamTitle = metaData.getStreamTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIcyHeaders(IcyHttpDataSource.IcyHeaders headers) {

    }

    @Override
    public void onLoadError(IOException error) {
        error.printStackTrace();
    }

    /**
     * Publishes nothing until a callback is set and a station has reached BUFFERING. The station
     * name fills both title keys; subtitle and artist take the ICY title when non-empty, otherwise
     * the genre, so a fresh play shows the genre until the first title arrives.
     */
    private void updateMetadata() {
        if (callback != null && lastStation != null) {
            final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, lastStation.getStationId())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, lastStation.getStationName())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, lastStation.getStationName());
            if (!TextUtils.isEmpty(streamTitle)) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, streamTitle)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, streamTitle);
            } else {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, lastStation.getStationGenre())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, lastStation.getStationGenre());
            }
            builder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, lastStation.getStationGenre());
            callback.onMetadataUpdate(builder.build());
        }
    }

    /**
     * Entry point for the polling task, which posts it to the main looper.
     */
    public void getMetadata() {
        updateMetadata();
        if (mediaPlayer != null) {
            updateMetadata();
        }
    }

    /**
     * Stops playback and drops focus when audio output becomes noisy. The registered flag mirrors
     * whether registerReceiver succeeded, because unregistering a receiver that is not registered
     * throws.
     */
    private class NoisyReceiver extends BroadcastReceiver {

        private boolean registered = false;

        public boolean isRegistered() {
            return registered;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlaying() || isPlayAttempting()) {
                    stopMediaPlayer();
                }
                giveUpAudioFocus();
            }
        }
    }

    private class IdleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
