package fmradio.radio.henilshahapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.media.MediaBrowserServiceCompat;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.service.MusicService;
import stubserver.RadioStubServer;

/**
 * Runs the app under Robolectric against the stub server on its two loopback ports; the clock moves with real time so
 * AsyncTasks, OkHttp and ExoPlayer get on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    public static final String DOMAIN_1 = "http://127.0.0.1:18081/";

    protected static RadioStubServer server;

    protected ServiceController<MusicService> musicService;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RadioStubServer.start(18081, 18082);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The last-played station starts as a station of the stub server, as setCurrentModel writes it, before
     * MusicService reads it; then MusicService runs as the host runs it: created once, and handed to the
     * MediaBrowserCompat that MediaBaseActivity binds to it. The manifest's lifecycle-process provider is created as
     * the host creates it (Robolectric creates none), so the process lifecycle follows the screens.
     */
    @Before
    public void startApp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("stationId", "3")
                .putString("stationName", "Bollywood Radio and Beyond")
                .putString("stationImage", DOMAIN_1 + "img/st3.png")
                .putString("stationGenre", "World Music,Indian Music,Bollywood")
                .putString("stationStream", DOMAIN_1 + "stream/3")
                .commit();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "fmradio.radio.henilshahapps.lifecycle-process");
        musicService = Robolectric.buildService(MusicService.class).create();
        IBinder binder = musicService.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);
    }

    @After
    public void destroyMusicService() {
        musicService.destroy();
    }

    /**
     * The process ends, as the host ends it after each test: Robolectric keeps ProcessLifecycleOwner (a static of the
     * test JVM) across tests, so it goes to the background here with no screen left, and forgets this app's observer.
     */
    @After
    public void endProcess() {
        LifecycleOwner process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.callInstanceMethod(process, "dispatchPauseIfNeeded");
        ReflectionHelpers.callInstanceMethod(process, "dispatchStopIfNeeded");
        process.getLifecycle().removeObserver(ReflectionHelpers.getStaticField(AppApplication.class, "appOpenManager"));
    }

    /** Moves the main looper's clock in short steps with real time until done, or fails after the timeout. */
    public static void loopUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void loopFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        loopUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** The reply the stub server gives the app's request, to compare what a screen shows with it. */
    public static JSONObject post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(DOMAIN_1 + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The StreamTitle values the stub server's stream of a station sends, in turn. */
    public static List<String> streamTitles(String stationId) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                AppTestSupport.class.getResourceAsStream("/stubserver/stations.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f[0].equals("station") && f[1].equals(stationId)) {
                    return Arrays.asList(f[10].split("\\|"));
                }
            }
        }
        throw new AssertionError("no station " + stationId);
    }

    /** Every text shown under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Starts the activity an intent names, as Android would, through its whole start-up. */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a view of a screen and starts the screen of the given class that the app then starts, as Android would. */
    public static <T extends Activity> T tapToOpen(Activity from, int viewId, Class<T> screen) throws ClassNotFoundException {
        from.findViewById(viewId).performClick();
        Intent next = nextStartedActivity();
        while (!next.getComponent().getClassName().equals(screen.getName())) {
            next = nextStartedActivity();
        }
        return launch(next);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
