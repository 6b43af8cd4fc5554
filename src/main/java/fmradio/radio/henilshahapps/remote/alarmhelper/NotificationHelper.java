/*
 * Builds and posts the notification shown when an alarm's broadcast arrives. The alarm and station
 * ids from the incoming intent are copied into an intent for HomeActivity, which opens when the
 * notification is tapped. On Android O and later, a high-importance channel with id "10001" is
 * created before the notification is posted, matching the id given to the builder.
 */
package fmradio.radio.henilshahapps.remote.alarmhelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.R;

public class NotificationHelper {
    private final Context context;

    /**
     * The constructor is package-private, so only classes in this package, such as
     * AlarmNotificationReceiver, can create the helper.
     */
    NotificationHelper(Context startContext) {
        context = startContext;
    }

    public void createNotification(Intent alarm) {

        Intent mainIntent = new Intent(context, HomeActivity.class);
        // The ids come from the broadcast of the alarm that rang, so the notification opens that
        // alarm's station.
        mainIntent.putExtra(AlarmHelper.KEY_ALARM_ID, alarm.getIntExtra(AlarmHelper.KEY_ALARM_ID, 0));
        mainIntent.putExtra(AlarmHelper.KEY_ALARM, alarm.getStringExtra(AlarmHelper.KEY_ALARM));
        // This flag is needed because the activity is started from a receiver's context, not from
        // an activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification refreshes the extras
        // of one shared pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id must equal the one created below, or the notification is not shown on
        // Android O and later.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "10001");
        mBuilder.setSmallIcon(R.drawable.logo128);
        mBuilder.setContentTitle(context.getResources().getString(R.string.alarm_notification_title))
                .setContentText(context.getResources().getString(R.string.alarm_notification_description))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent);

        // Creating Notification Manager
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo128));
//Create Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            String NOTIFICATION_CHANNEL_ID = "10001";
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            // Creating a channel that already exists does not reset it, so repeating this on each
            // alarm keeps any settings the user changed.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Because the id 11111 is fixed, a new alarm notification replaces one that is still
        // shown.
        notificationManager.notify(11111, mBuilder.build());
    }
}
