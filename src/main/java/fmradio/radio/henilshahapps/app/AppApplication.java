/*
 * Serves as the process-wide Application singleton: onCreate stores the instance, starts the
 * mobile ads SDK, counts the session and creates the API helper and DataSource that later calls
 * reuse. Static helpers read the device country, language and make, and build the audio-effects
 * intent from the stored audio session id. Instance state tracks the current station, the playing
 * flag, the last playback state, the sleep timer and the rate-dialog counters. Favourite and
 * recent calls open the DataSource, run one query and close it, then report changes through
 * EventBus events, toasts or broadcasts.
 */
package fmradio.radio.henilshahapps.app;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import fmradio.radio.henilshahapps.FMActivities.AppStart.AppOpenManager;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.FMUtils.EventBusMessageType;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.helper.ApiDataHelper;
import fmradio.radio.henilshahapps.remote.helper.PreferenceHelper;
import fmradio.radio.henilshahapps.sleeptimer.SleepTimerCountdown;

import java.net.URLEncoder;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AppApplication extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null before that, so static helpers that use it without
     * a try block would throw a NullPointerException.
     */
    private static AppApplication instance;
    private DataSource dataSource;
    /**
     * -1 means not loaded yet; getAppCounter fills it lazily, stores -3 on failure, and reset puts
     * it back to -1.
     */
    private int appCounter = -1;
    private boolean rateDialogShown = false;
    /**
     * Stays 0 until setAudioSessionId is called; createEffectsIntent passes whatever value is
     * current.
     */
    private int audioSessionId = 0;

    public static String BANNER_AD_PUB_ID = "YOUR_BANNER_AD_UNIT_ID",
            NATIVE_AD_PUB_ID = "YOUR_NATIVE_AD_UNIT_ID",
            APP_OPEN_AD_PUB_ID = "YOUR_APP_OPEN_AD_UNIT_ID",
            INTERSTITIAL_AD_PUB_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID",
            PUB_ID = "YOUR_PUBLISHER_ID";
    public static boolean isActive_adMob = true;

    private StationModel currentModel;
    private boolean playing;
    private ApiDataHelper apiDataHelper;
    private SleepTimerCountdown sleepTimer;
    private int sleepTimeInMinutes = 0;
    private static AppOpenManager appOpenManager;
    /**
     * Counts successful plays since the last reset; shouldShowRateNowDialog reacts only when it
     * equals exactly 2.
     */
    private int successPlayCount = 0;

    /**
     * Builds the system intent that opens an audio-effects panel for the current audio session;
     * hasEffectsPanel uses it to test whether any activity can handle it.
     */
    public static Intent createEffectsIntent() {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, AppApplication.getInstance().getAudioSessionId());
        return intent;
    }

    /**
     * Tries the SIM country first, then the network country, upper-casing each, and returns US if
     * both are empty or any call throws. For example, SIM "in" gives "IN", while an empty SIM and
     * empty network value give "US".
     */
    public static String getCountryCode() {
        try {
            TelephonyManager tm = (TelephonyManager) AppApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getSimCountryIso().toUpperCase();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = tm.getNetworkCountryIso().toUpperCase();
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = "US";
                }
            }
            return countryCode;
        } catch (Exception e) {
        }
        return "US";
    }

    /**
     * getISO3Language throws MissingResourceException when the locale has no three-letter code;
     * that case returns an empty string.
     */
    public static String getDeviceLanguageISO3() {
        try {
            return Locale.getDefault().getISO3Language();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Trims, then form-URL-encodes as UTF-8, so " Sony Ericsson " becomes "Sony+Ericsson"; a null
     * param throws inside the try and gives an empty string.
     */
    public static final String getEncodedString(final String param) {
        try {
            return URLEncoder.encode(param.trim(), "utf-8");
        } catch (final Exception e) {
            return "";
        }
    }

    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * A null or empty manufacturer is replaced by NA before encoding, so an unknown make is
     * reported as NA rather than as an empty string.
     */
    public static String getMobileMake() {
        String deviceNam = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceNam)) {
            deviceNam = "NA";
        }
        return getEncodedString(deviceNam);
    }

    /**
     * True when at least one activity matches the effects intent with MATCH_DEFAULT_ONLY, letting
     * callers check before they launch it.
     */
    public static boolean hasEffectsPanel(Activity activity) {
        Intent intent = createEffectsIntent();
        return activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isCarUiMode(Context context) {
        int currentUiType = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
        return currentUiType == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * Creates the DataSource lazily if onCreate has not, and closes it after the single insert. A
     * true result posts EVENT_TYPE_FAVORITE_UPDATE so listeners can refresh; false is reported to
     * the user as an already-existing favourite.
     */
    public boolean addToFavorite(StationModel model) {
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext());
        }
        dataSource.open();
        boolean addResult = dataSource.addToFavorite(model);
        dataSource.close();
        if (addResult) {
            Toast.makeText(getApplicationContext(), model.getStationName() + " " + getString(R.string.favorite_success_added), Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE));
        } else {
            Toast.makeText(getApplicationContext(), model.getStationName() + " " + getString(R.string.favorite_already_exist), Toast.LENGTH_SHORT).show();
        }
        return addResult;
    }

    /**
     * Does nothing without a current station. It uses dataSource with no null check, so it depends
     * on onCreate having created it; a non-null result replaces currentModel with the returned
     * copy before ADDED_TO_RECENT is broadcast.
     */
    public void addToRecent() throws Exception {
        if (currentModel != null) {
            dataSource.open();
            StationModel updatedModel = dataSource.addToRecent(currentModel);
            if (updatedModel != null) {
                currentModel = updatedModel;
                try {
                    sendBroadcast(new Intent("ADDED_TO_RECENT"));
                    sendBroadcast(new Intent("ADDED_TO_RECENT"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dataSource.close();
        }
    }

    /**
     * MultiDex is installed here, before any class from a secondary dex file is loaded.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    /**
     * The minutes are cleared only when a timer exists; with no timer the call changes nothing.
     */
    public void cancelCountdown() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
            sleepTimeInMinutes = 0;
        }
    }

    public ApiDataHelper getApiDataHelper() {
        return apiDataHelper;
    }

    /**
     * Reads the counter from the database on the first call only and caches it; a failure caches
     * -3, which stops further reads until reset sets -1 again.
     */
    public int getAppCounter() {
        try {
            if (appCounter == -1) {
                appCounter = new DataSource(getApplicationContext()).getAppCounter(true);
            }
        } catch (Exception e) {
            appCounter = -3;
        }
        return appCounter;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    /**
     * With nothing in memory, rebuilds a station from the last-played preferences and caches it,
     * so later calls return the same instance. Only id, name, image, genre and stream link are
     * restored; every other field keeps its default, such as lastPlayedTime -1.
     */
    public StationModel getCurrentModel() {
        if (currentModel != null)
            return currentModel;
        else {
            currentModel = new StationModel();
            currentModel.setStationId(PreferenceHelper.getPrefLastPlayStationId(getApplicationContext()));
            currentModel.setStationName(PreferenceHelper.getPrefLastPlayStationName(getApplicationContext()));
            currentModel.setStationImage(PreferenceHelper.getPrefLastPlayStationImage(getApplicationContext()));
            // The genre is filled from the saved genre preference, which setCurrentModel saves.
            currentModel.setStationGenre(PreferenceHelper.getPrefLastPlayStationGenre(getApplicationContext()));
            currentModel.setStationStreamLink(PreferenceHelper.getPrefLastPlayStationStream(getApplicationContext()));
            return currentModel;
        }
    }

    public String getDeviceToken() {
        return PreferenceHelper.getUserFCMId(getApplicationContext());
    }

    /**
     * Holds the state last passed to setLastPlayerState; the two getters below return STATE_NONE
     * and -1 while it is null.
     */
    private PlaybackStateCompat lastPlayerState;

    public int getLastPlayerState() {
        if (lastPlayerState != null) {
            return lastPlayerState.getState();
        } else return PlaybackStateCompat.STATE_NONE;
    }

    public int getLastPlayerStateErrorCode() {
        if (lastPlayerState != null) {
            return lastPlayerState.getErrorCode();
        } else
            return -1;
    }

    public int getSleepTimeInMinutes() {
        return sleepTimeInMinutes;
    }

    public boolean isCountdownTicking() {
        if (sleepTimer != null) {
            return sleepTimer.isClockTicking();
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * A null model counts as not a favourite. The database is closed again either way.
     */
    public boolean isStationInFavorite(StationModel model) {
        if (model == null) {
            return false;
        }
        // Creates the DataSource lazily here too, so this check works even if onCreate has not set
        // it.
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext());
        }
        dataSource.open();
        // The lookup goes by station id only, so two models with the same id count as the same
        // favourite.
        boolean isInFavorite = dataSource.isAlreadyInFavorites(model.getStationId());
        if (isInFavorite) {
            dataSource.close();
            return true;
        } else {
            dataSource.close();
            return false;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first, so any code run from this point on can reach the singleton
        // through getInstance.
        instance = this;
        MultiDex.install(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        appOpenManager = new AppOpenManager(this);
        // The session count is read and written back one higher on every process start.
        PreferenceHelper.setPrefSessionCount(getApplicationContext(), PreferenceHelper.getPrefSessionCount(getApplicationContext()) + 1);
        apiDataHelper = new ApiDataHelper();
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext());
        }
    }

    /**
     * Unlike addToFavorite, this uses dataSource without creating it, so it depends on onCreate. A
     * null model returns false without touching the database; a failed removal closes the database
     * without a toast or event.
     */
    public boolean removeStationFromFavorite(StationModel model) {
        boolean result = false;
        if (model != null) {
            dataSource.open();
            result = dataSource.removeFavorite(model.getStationId());
            if (result) {
                EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE));
                Toast.makeText(getApplicationContext(), model.getStationName() + " " + getString(R.string.favorite_success_deleted), Toast.LENGTH_SHORT).show();
                dataSource.close();
                return result;
            } else {
                dataSource.close();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Starts a new rate-dialog cycle: the play count goes to 0, the app counter is marked for
     * reloading, and the dialog may be shown again.
     */
    public void reset() {
        successPlayCount = 0;
        appCounter = -1;
        rateDialogShown = false;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    public void setCountdownListener(SleepTimerCountdown.OnCountdownListener listener) {
        if (sleepTimer != null) {
            sleepTimer.setCountdownListener(listener);
        }
    }

    /**
     * Saves the five fields that getCurrentModel restores, so the last station survives a restart.
     * Passing null clears only the in-memory model and leaves the saved preferences, which
     * getCurrentModel then loads again.
     */
    public void setCurrentModel(StationModel currentModel) {
        this.currentModel = currentModel;
        if (currentModel != null) {
            PreferenceHelper.setPrefLastPlayStationId(getApplicationContext(), currentModel.getStationId());
            PreferenceHelper.setPrefLastPlayStationName(getApplicationContext(), currentModel.getStationName());
            PreferenceHelper.setPrefLastPlayStationGenre(getApplicationContext(), currentModel.getStationGenre());
            PreferenceHelper.setPrefLastPlayStationStream(getApplicationContext(), currentModel.getStationStreamLink());
            PreferenceHelper.setPrefLastPlayStationImage(getApplicationContext(), currentModel.getStationImage());
        }
    }

    public void setLastPlayerState(PlaybackStateCompat lastPlayerState) {
        this.lastPlayerState = lastPlayerState;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // The event is posted on every call, even when the value has not changed.
        EventBus.getDefault().post(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_IS_PLAYING));
    }

    /**
     * Minutes are converted to milliseconds in int arithmetic with a one-second tick, so 30
     * minutes gives 30 * 60 * 1000 = 1,800,000 ms. Any running timer is cancelled first, so only
     * one countdown runs at a time.
     */
    public void setSleepTimer(int timeInMinutes, SleepTimerCountdown.OnCountdownListener listener) {
        if (sleepTimer == null) {
            sleepTimer = new SleepTimerCountdown(timeInMinutes * 60 * 1000, 1000L);
        } else {
            sleepTimer.cancel();
            sleepTimer = new SleepTimerCountdown(timeInMinutes * 60 * 1000, 1000L);
        }
        sleepTimeInMinutes = timeInMinutes;
        // The listener is attached only after the new timer exists, because setCountdownListener
        // ignores calls while sleepTimer is null.
        setCountdownListener(listener);
        sleepTimer.start();
    }

    public void setSuccessPlayCount() {
        successPlayCount++;
    }

    /**
     * Adds NEW_TASK because it starts the chooser from the application context, not from an
     * activity; with a null model or an empty station name nothing is started.
     */
    public void shareStation(StationModel model) throws Exception {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        String shareSub = getResources().getString(R.string.fp_share_intent_subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                shareSub);
        if (model != null && !TextUtils.isEmpty(model.getStationName())) {
            String shareBody = getString(R.string.fp_share_intent, model.getStationName());
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.fp_share_intent_header)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Returns true at most once per cycle: on exactly the second successful play, when the rate
     * preference is not 1 and the app counter is at least 2. For example, counter 3, second play
     * and preference 0 give true, after which rateDialogShown blocks further true results until
     * reset.
     */
    public boolean shouldShowRateNowDialog() {
        if (successPlayCount == 2 && PreferenceHelper.getRateAppPref(getApplicationContext()) != 1) {
            if (rateDialogShown == false && getAppCounter() >= 2) {
                rateDialogShown = true;
                return true;
            }
        }
        return false;
    }
}
