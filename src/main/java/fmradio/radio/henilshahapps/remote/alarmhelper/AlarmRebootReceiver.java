package fmradio.radio.henilshahapps.remote.alarmhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the boot broadcast, but does no rescheduling here.
 */
public class AlarmRebootReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

}
