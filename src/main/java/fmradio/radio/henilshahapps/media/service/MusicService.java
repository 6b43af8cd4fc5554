/*
 * A media browser service that owns a MediaSessionCompat, hands its transport callbacks to a
 * PlaybackManager, and turns that manager's callbacks into a foreground media notification.
 * PlaybackManager reports each state change through onNotificationRequired, which stores the state
 * and the playing and stopping flags. onMetadataUpdate then rebuilds the notification only while
 * those flags say playing and not stopping. Notification buttons fire package-scoped broadcasts
 * that the inner receiver turns back into PlaybackManager requests. Browsing clients get their
 * root and children from MediaLibraryHelper.
 */
package fmradio.radio.henilshahapps.media.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaLibraryHelper;

import java.util.List;

public class MusicService extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackServiceCallback {

    // Media Control Actions
    public static final String ACTION_PLAY = "fmradio.radio.henilshahapps.ACTION_PLAY";
    /**
     * Each constant is used three ways: as a broadcast action for a pending intent, as a key in
     * createAction, and as an action in the receiver's filter.
     */
    public static final String ACTION_STOP = "fmradio.radio.henilshahapps.ACTION_STOP";
    public static final String ACTION_DESTROY = "fmradio.radio.henilshahapps.ACTION_DESTROY";
    public static final String ACTION_SHARE = "fmradio.radio.henilshahapps.ACTION_SHARE";

    /**
     * Read by the inner receiver, which sends notification button presses to it.
     */
    public PlaybackManager mPlaybackManager;
    /**
     * Refreshed from the application on every createNotification call; the share button reads this
     * cached copy, so it stays null until the first notification is built.
     */
    public StationModel mCurrentStationModel;
    private Bundle sessionExtras;
    private MediaSessionCompat mediaSession;
    private MediaLibraryHelper mediaLibraryHelper;
    /**
     * Cached by onMetadataUpdate so that state-driven rebuilds in onNotificationRequired keep the
     * last subtitle and icon.
     */
    private MediaMetadataCompat currentMetadata;
    /**
     * Set only in onNotificationRequired, yet createNotification dereferences it whenever metadata
     * is non-null, so a state must arrive before any metadata-based build.
     */
    private PlaybackStateCompat currentPlaybackState;
    private Notification currentNotification;
    private PendingIntent playIntent, stopIntent, cancelIntent, contentIntent, shareIntent;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private ControlReceiver controlReceiver;
    private IntentFilter intentFilter;
    /**
     * Mirror the flags from the last onNotificationRequired call and gate onMetadataUpdate.
     */
    private boolean isPlaying, isStopping;


    /**
     * <p>
     * Method to create Notification Channel
     * </p>
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The channel is created only when the lookup finds none, so later rebuilds leave the
        // existing channel untouched; IMPORTANCE_LOW posts it without sound.
        if (notificationManager.getNotificationChannel("fmradio.radio.henilshahapps.CHANNEL_ID") == null) {
            CharSequence name = getString(R.string.notification_channel);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // This id must match the one passed to the builder in createNotification, or
            // notifications would target a channel that does not exist.
            NotificationChannel channel = new NotificationChannel("fmradio.radio.henilshahapps.CHANNEL_ID", name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * <p>
     * Method to create notification action
     * </p>
     *
     * @param actionString -> Action String (Pass from this class)
     * @return -> {@link NotificationCompat.Action}
     */
    private NotificationCompat.Action createAction(String actionString) {
        // Pairs each action with its icon, label and pending intent; destroy and stop share the
        // stop label. Any other string yields null, but every caller passes one of the four
        // constants.
        switch (actionString) {
            case ACTION_DESTROY:
                return new NotificationCompat.Action.Builder(R.drawable.ic_close_white_36dp, getString(R.string.stop_text), cancelIntent).build();
            case ACTION_PLAY:
                return new NotificationCompat.Action.Builder(R.drawable.ic_play_white_36dp, getString(R.string.play_text), playIntent).build();
            case ACTION_STOP:
                return new NotificationCompat.Action.Builder(R.drawable.ic_stop_white_36dp, getString(R.string.stop_text), stopIntent).build();
            case ACTION_SHARE:
                return new NotificationCompat.Action.Builder(R.drawable.ic_share_variant_white_24dp, getString(R.string.menu_share), shareIntent).build();
            default:
                return null;
        }
    }

    /**
     * <p>
     * Generate media style for notification
     * </p>
     *
     * @param state -> playback state
     * @return -> {@link androidx.media.app.NotificationCompat.MediaStyle}
     */
    private androidx.media.app.NotificationCompat.MediaStyle createMediaStyle(int state) {

        // createNotification already skips the style on legacy Huawei devices, so in practice the
        // else branch runs only when the session token is null.
        if (mediaSession.getSessionToken() != null && !isLegacyHuaweiDevice()) {
            // Compact view indices follow the order actions were added. In STATE_ERROR,
            // createNotification omits play/stop, so index 0 is the destroy action and only it is
            // shown; otherwise 0 is play/stop and 1 is destroy.
            switch (state) {
                case PlaybackStateCompat.STATE_ERROR:
                    return new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0).setMediaSession(mediaSession.getSessionToken()).setShowCancelButton(true).setCancelButtonIntent(cancelIntent);
                default:
                    return new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1).setMediaSession(mediaSession.getSessionToken()).setShowCancelButton(true).setCancelButtonIntent(cancelIntent);
            }
        } else {
            switch (state) {
                case PlaybackStateCompat.STATE_ERROR:
                    return new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0).setShowCancelButton(true).setCancelButtonIntent(cancelIntent);
                default:
                    return new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1).setShowCancelButton(true).setCancelButtonIntent(cancelIntent);
            }
        }

    }

    /**
     * <p>
     * Method to creat play pause action on notification
     * </p>
     *
     * @param state playback state
     * @return -> {@link NotificationCompat.Action}
     */
    private NotificationCompat.Action createPlayPauseAction(int state) {
        // Buffering and connecting count as active, so the button offers stop while the stream
        // starts; any other state, such as STOPPED, PAUSED or NONE, offers play.
        switch (state) {
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_PLAYING:
                return createAction(ACTION_STOP);
            default:
                return createAction(ACTION_PLAY);
        }
    }

    /**
     * <p>
     * Method to initialize for pending intents
     * </p>
     */
    private void setupPendingIntents() {
        String pkgName = getPackageName();
        // notificationManager is assigned here, so this must run before createNotification or
        // createNotificationChannel use it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // All four broadcasts share request code 11110 but differ by action, so PendingIntent
        // keeps them distinct. FLAG_CANCEL_CURRENT replaces any matching intent left by an earlier
        // instance, and setPackage limits delivery to this app.
        playIntent = PendingIntent.getBroadcast(getApplicationContext(), 11110, new Intent(ACTION_PLAY).setPackage(pkgName), PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent = PendingIntent.getBroadcast(getApplicationContext(), 11110, new Intent(ACTION_STOP).setPackage(pkgName), PendingIntent.FLAG_CANCEL_CURRENT);
        cancelIntent = PendingIntent.getBroadcast(getApplicationContext(), 11110, new Intent(ACTION_DESTROY).setPackage(pkgName), PendingIntent.FLAG_CANCEL_CURRENT);
        shareIntent = PendingIntent.getBroadcast(getApplicationContext(), 11110, new Intent(ACTION_SHARE).setPackage(pkgName), PendingIntent.FLAG_CANCEL_CURRENT);
        // Tapping the notification body opens HomeActivity.
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 10110, new Intent(getApplicationContext(), HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Clears any notification this app left posted before the service starts building new
        // ones.
        notificationManager.cancelAll();
    }

    /**
     * <p>
     * Method to check if device is legacy Huawei
     * </p>
     *
     * @return true -> device legacy, false -> otherwise
     */
    private boolean isLegacyHuaweiDevice() {
        // True only on API 21 or 22 when the reported make, lowercased, equals "huawei"; such
        // devices get no MediaStyle at all.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) && AppApplication.getMobileMake().toLowerCase().equals("huawei");
    }

    /**
     * <p>
     * Method to register control receiver
     * </p>
     */
    private void registerControlReceiver() {
        // Receiver and filter are created lazily once and reused. The registered flag stops double
        // registration, since every notification rebuild calls this. Exceptions are printed and
        // swallowed.
        try {
            if (controlReceiver == null) {
                controlReceiver = new ControlReceiver();
            }
            if (intentFilter == null) {
                intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_PLAY);
                intentFilter.addAction(ACTION_STOP);
                intentFilter.addAction(ACTION_DESTROY);
                intentFilter.addAction(ACTION_SHARE);
            }
            if (!controlReceiver.isRegistered()) {
                registerReceiver(controlReceiver, intentFilter);
                controlReceiver.setRegistered(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Method to unregister broadcast receiver
     * </p>
     */
    private void unregisterControlReceiver() {
        // If no notification was ever built, controlReceiver is still null; the resulting
        // exception ends up in the catch below.
        try {
            if (controlReceiver.isRegistered()) {
                unregisterReceiver(controlReceiver);
                controlReceiver.setRegistered(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Create notification
     * </p>
     * 1. Play/Stop action
     * 2. Cancel action
     * 3. Large icon
     * 4. Metadata -> Station Name, Genre
     * 5. Media style
     * 6. Content Intent for opening Application
     *
     * @param metadata -> Media metadata (only for updates)
     * @return -> {@link Notification}
     */
    public Notification createNotification(@Nullable MediaMetadataCompat metadata) {
        // Title and genre come from the application's current station, so a null model throws
        // here; every caller of this method wraps it in try/catch.
        mCurrentStationModel = AppApplication.getInstance().getCurrentModel();
        // Creation of the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // A fresh builder on each call keeps actions from earlier builds from piling up.
        notificationBuilder = new NotificationCompat.Builder(this, "fmradio.radio.henilshahapps.CHANNEL_ID");
        notificationBuilder.setContentTitle(mCurrentStationModel.getStationName());
        notificationBuilder.setSmallIcon(R.drawable.logo128);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        if (metadata != null) {
            // A non-empty metadata subtitle wins and otherwise genre is used, but the state switch
            // below overrides the text in every state except PLAYING. Example: playing with
            // subtitle "X" shows X, while stopped shows the stopped string.
            String subTitle = "";
            if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)) {
                subTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
            }

            if (!TextUtils.isEmpty(subTitle)) {
                notificationBuilder.setContentText(subTitle);
            } else {
                notificationBuilder.setContentText(mCurrentStationModel.getStationGenre());
            }

            // Uses the metadata's display icon, or the bundled default station image when none is
            // set.
            Bitmap largeIcon = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON);
            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(largeIcon);
            } else {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default));
            }

            // Multiple Actions Button on Notification
            if (currentPlaybackState.getState() != PlaybackStateCompat.STATE_ERROR) {
                notificationBuilder.addAction(createPlayPauseAction(currentPlaybackState.getState()));
            }
            notificationBuilder.addAction(createAction(ACTION_DESTROY));

            // main notification text update (Live, connecting, or stopped)
            switch (currentPlaybackState.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    notificationBuilder.addAction(createAction(ACTION_SHARE));
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_PAUSED:
                    notificationBuilder.addAction(createAction(ACTION_SHARE));
                    notificationBuilder.setContentText(getString(R.string.notification_stopped));
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    notificationBuilder.setContentText(getString(R.string.notification_stopped));
                    notificationBuilder.addAction(createAction(ACTION_SHARE));
                    break;
                default:
                    notificationBuilder.setContentText(getString(R.string.notification_connecting));
                    notificationBuilder.addAction(createAction(ACTION_SHARE));
                    break;
            }

            // Style adoption
            try {
                // Style failures are printed and swallowed, so the notification still builds, just
                // without MediaStyle.
                if (!isLegacyHuaweiDevice()) {
                    androidx.media.app.NotificationCompat.MediaStyle mediaStyle = createMediaStyle(currentPlaybackState.getState());
                    if (mediaStyle != null) {
                        notificationBuilder.setStyle(mediaStyle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The no-metadata path adds no actions or style, only title, genre and the default
            // icon; onStartCommand posts this form.
            notificationBuilder.setContentText(mCurrentStationModel.getStationGenre());
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default));
        }
        // Registering on every build ensures buttons on the posted notification have a live
        // receiver.
        registerControlReceiver();
        return notificationBuilder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The session is created first because PlaybackManager takes it in its constructor.
        mediaSession = new MediaSessionCompat(this, "MusicServiceRFM");
        mPlaybackManager = new PlaybackManager(this, mediaSession, new LocalPlayback(this));

        // Initialize the session and notification
        setupPendingIntents();
        mPlaybackManager.setPlaybackCallback(this);
        sessionExtras = new Bundle();

        // Browser clients connect to playback through this token.
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(mPlaybackManager.getMediaSessionCallback());
        // Lets the session receive hardware media buttons and controller transport commands, both
        // sent to the PlaybackManager callback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setExtras(sessionExtras);
        // Request code 99 is distinct from the content intent's 10110, though both open
        // HomeActivity.
        mediaSession.setSessionActivity(PendingIntent.getActivity(getApplicationContext(), 99, new Intent(getApplicationContext(), HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // Initialize helper for browsing service
        mediaLibraryHelper = new MediaLibraryHelper(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped and its state reset before the session is released, and the app's
        // current station is cleared.
        if (mPlaybackManager != null) {
            mPlaybackManager.stop();
            mPlaybackManager.resetState();
        }
        if (mediaSession != null) {
            mediaSession.release();
            AppApplication.getInstance().setCurrentModel(null);
        }

        try {
            // Removes the notification and stops listening for its button broadcasts; any failure
            // is printed and ignored.
            notificationManager.cancelAll();
            unregisterControlReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Clients get the root of MediaLibraryHelper's tree, which onLoadChildren answers with its categories.
        return new BrowserRoot(MediaLibraryHelper.ID_MEDIA_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            // Check  if it's an empty root, just return null
            if (parentId.startsWith(MediaLibraryHelper.ID_MEDIA_EMPTY_ROOT)) {
                result.sendResult(null);
                return;
            }

            if (parentId.startsWith(MediaLibraryHelper.ID_MEDIA_ROOT)) {
                if (mediaLibraryHelper != null) {
                    // Data is refreshed on every load of a root-prefixed id.
                    mediaLibraryHelper.retrieveData();
                }
                List<MediaBrowserCompat.MediaItem> mediaItems = mediaLibraryHelper.getChildren(parentId);
                // Children already available are returned at once.
                if (mediaItems.size() != 0) {
                    result.sendResult(mediaItems);
                    return;
                }

                // A browsable id with no children yet is filled asynchronously. detach lets the
                // result be sent later from the callback, because the Result contract does not
                // allow returning without either sending or detaching.
                if (mediaLibraryHelper.isBrowsable(parentId)) {
                    // Detach result
                    result.detach();

                    mediaLibraryHelper.retrieveMedia(parentId, new MediaLibraryHelper.MediaCallback() {
                        @Override
                        public void onComplete(List<MediaBrowserCompat.MediaItem> mediaItems) {
                            result.sendResult(mediaItems);
                        }
                    });
                } else {
                    // A non-browsable id with no children gets the empty list.
                    result.sendResult(mediaItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackStart() {
        // Activating the session routes media buttons to it. Starting the service keeps it alive
        // after clients unbind; on O and later this obliges a prompt startForeground, which
        // onStartCommand provides.
        mediaSession.setActive(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), MusicService.class));
        } else {
            startService(new Intent(getApplicationContext(), MusicService.class));
        }
    }

    @Override
    public void onPlaybackStop() {
        mediaSession.setActive(false);
        // Passing false leaves the notification posted while the service leaves the foreground.
        stopForeground(false);
    }

    /**
     * <p>
     * Callback method when media metadata is updated
     * </p>
     *
     * @param metadata new media metadata
     */
    @Override
    public void onMetadataUpdate(MediaMetadataCompat metadata) {
        // Metadata arriving while not playing, or during a stop, is dropped without being cached,
        // so a late update cannot repost a notification after a stop.
        if (!isPlaying || isStopping) {
            return;
        }
        try {
            currentMetadata = metadata;
            currentNotification = createNotification(metadata);
            if (currentNotification != null) {
                // Id 10110 is shared by notify, startForeground and cancel, so each call replaces
                // or removes the same notification.
                notificationManager.notify(10110, currentNotification);
                startForeground(10110, currentNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Callback method when media playback state update called
     * </p>
     */
    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat state, boolean playing, int error) {
    }

    /**
     * <p>
     * Callback method for when notification is pushed
     * </p>
     *
     * @param state    playback state
     * @param playing  whether the notification should be shown
     * @param stopping whether the service should stop
     */
    @Override
    public void onNotificationRequired(PlaybackStateCompat state, boolean playing, boolean stopping, int error) {
        try {
            // The state goes to the session first, so controllers see it even if the notification
            // build below throws.
            mediaSession.setPlaybackState(state);
            currentPlaybackState = state;
            isPlaying = playing;
            isStopping = stopping;
            if (playing) {
                // Generate new notification
                currentNotification = createNotification(currentMetadata);
                if (currentNotification != null) {
                    notificationManager.notify(10110, currentNotification);
                }
            } else {
                if (notificationManager != null) {
                    // When playing is false the notification is removed whatever the state, so the
                    // stopped-state texts in createNotification appear only when playing is true.
                    notificationManager.cancel(10110);
                }
            }
            if (stopping) {
                // The stop request runs after the notification is updated or removed.
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting a sticky service; no notification is
        // built then.
        if (intent == null) {
            return START_STICKY;
        }

        // Media button intents are passed to the session's callback; other intents are left alone.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        try {
            // Builds the plain notification and enters the foreground promptly, as
            // startForegroundService requires.
            currentNotification = createNotification(null);
            if (currentNotification == null) {
                return START_STICKY;
            } else {
                startForeground(10110, currentNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY; // Keep running until stopped
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app from recents stops the service.
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Receives the notification button broadcasts while registered and forwards them to the
     * PlaybackManager.
     */
    private class ControlReceiver extends BroadcastReceiver {

        /**
         * Registration is tracked by hand because BroadcastReceiver offers no way to ask whether
         * it is registered.
         */
        private boolean registered = false;

        public boolean isRegistered() {
            return registered;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                switch (intent.getAction()) {
                    // Destroy and stop both call handleStopRequest, with the two boolean arguments
                    // swapped.
                    case ACTION_DESTROY:
                        mPlaybackManager.handleStopRequest(false, true);
                        break;
                    case ACTION_PLAY:
                        mPlaybackManager.handlePlayRequest();
                        break;
                    case ACTION_STOP:
                        mPlaybackManager.handleStopRequest(true, false);
                        break;
                    case ACTION_SHARE:
                        try {
                            // Shares the station cached at the last notification build, and does
                            // nothing if none has been built.
                            if (mCurrentStationModel == null) return;
                            AppApplication.getInstance().shareStation(mCurrentStationModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }


        }

    }

}
