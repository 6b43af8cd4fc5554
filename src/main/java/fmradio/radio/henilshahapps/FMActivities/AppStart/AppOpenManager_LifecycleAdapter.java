/*
 * Forwards process lifecycle events to AppOpenManager: only ON_START reaches it, through onStart.
 * When a MethodCallsLogger is given, its approveCall decides whether the call happens.
 */
package fmradio.radio.henilshahapps.FMActivities.AppStart;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    final AppOpenManager receiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {

        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {

        boolean hasLogger = logger != null;
        // AppOpenManager has no any-event method, so the onAny pass has nothing to call.
        if (onAny) {
            return;
        }


        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                receiver.onStart();
            }
            return;
        }

    }
}
