package fmradio.radio.henilshahapps.remote.alarmhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the boot broadcast and schedules every active alarm again.
 */
public class AlarmRebootReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        new AlarmHelper(context).resetAlarmAfterBoot();
    }

}
