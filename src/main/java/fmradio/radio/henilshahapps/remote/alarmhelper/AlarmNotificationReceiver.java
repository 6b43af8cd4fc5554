package fmradio.radio.henilshahapps.remote.alarmhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Fired by the broadcast alarm that setAlarm schedules on newer Android versions; the
        // intent carries that alarm's ids.
        new NotificationHelper(context).createNotification(intent);
    }

}
