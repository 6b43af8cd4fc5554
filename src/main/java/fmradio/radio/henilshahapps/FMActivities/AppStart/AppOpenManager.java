/*
 * Keeps at most one app-open ad cached and shows it whenever the whole process comes back to the
 * foreground. The constructor registers the object for per-activity callbacks and for process
 * lifecycle events. The per-activity callbacks keep currentActivity pointing at the screen in
 * front, and the process ON_START event calls showAdIfAvailable. A cached ad counts only while it
 * is under four hours old; without one, a new load is started instead. Dismissal or a show failure
 * drops the cached ad and starts the next load, so showing and fetching form a loop driven by
 * foreground returns.
 */
package fmradio.radio.henilshahapps.FMActivities.AppStart;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import fmradio.radio.henilshahapps.app.AppApplication;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so it is shared by every instance; it is set when the SDK reports the ad on screen
     * and cleared on dismissal, and it blocks a second show while one is up.
     */
    private static boolean isShowingAd = false;
    private final AppApplication application;
    private Activity currentActivity;
    /**
     * The cached ad; null means none has loaded yet, or the last one was dismissed or failed to
     * show.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Wall-clock milliseconds at which appOpenAd arrived; while it is 0 the age test in
     * wasLoadTimeLessThanNHoursAgo is false.
     */
    private long loadTime = 0;

    public AppOpenManager(AppApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        // Observing the process-wide lifecycle rather than one activity's means ON_START fires
        // only when the app as a whole enters the foreground, not on every screen change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Age test on the cached ad: for numHours 4 the limit is 3600000 × 4 = 14400000 ms, so an ad
     * loaded 14400001 ms ago no longer counts.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void fetchAd() {
        // Skips the request when a fresh ad is already held; a missing or stale ad falls through
        // to a new load.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // The timestamp is taken when the ad arrives, not when it was requested,
                        // so the four-hour window starts at arrival.
                        loadTime = (new Date()).getTime();
                    }

                    // A failed load leaves appOpenAd null, so the next foreground return reaches
                    // the else branch of showAdIfAvailable and asks again.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application, AppApplication.APP_OPEN_AD_PUB_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the target, so show() gets the activity currently on
        // screen.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed; the next start or resume sets it again.
        currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    
    public void showAdIfAvailable() {
        // Shows only when no ad is on screen and a fresh one is cached; otherwise it just calls
        // fetchAd, which itself returns early if a fresh ad is already held.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dropping the ad before fetchAd makes isAdAvailable false there, so a
                            // new load really starts.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that cannot show is dropped and a replacement fetched.
                            appOpenAd = null;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Set only once the SDK confirms display, not when show() is called.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // No ad over the splash screen, and none unless the process is still at least STARTED,
            // because the user may have left between the foreground event and this check.
            if (!this.currentActivity.getLocalClassName().contains("SplashActivity") && ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                appOpenAd.show(currentActivity);
            }
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            fetchAd();
        }
    }
}
