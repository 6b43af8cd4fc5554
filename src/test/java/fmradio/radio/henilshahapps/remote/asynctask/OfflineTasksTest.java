/*
 * Checks how every list-loading task behaves when no server answers. Thirteen tasks are built,
 * each with a proxy listener that writes its calls into one shared map. The test relies on
 * construction alone to start each task, since no execute call follows. The main looper then runs
 * until every logged task has three calls, or 60 seconds pass. Each task must have logged onStart,
 * onError and onComplete(null), all on the main thread.
 */
package fmradio.radio.henilshahapps.remote.asynctask;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import fmradio.radio.henilshahapps.AppTestSupport;

/** Neither domain answers, as when the device is offline. */
public class OfflineTasksTest extends AppTestSupport {

    /** Hides AppTestSupport's start and stop: no port answers in this class. */
    @BeforeClass
    public static void startServer() {
    }

    /**
     * This has the same name as the inherited stop method, so JUnit runs this empty one in its
     * place, just as startServer replaces the start.
     */
    @AfterClass
    public static void stopServer() {
    }

    @Test
    public void whenEveryAttemptThrowsEachListTaskCallsOnErrorOnTheMainThreadThenOnCompleteNull() {
        // Keyed by task label in sorted order, so comparing with expected ignores the order in
        // which tasks finished. Worker and main threads both touch it, so every access locks it.
        Map<String, List<String>> calls = new TreeMap<>();
        new GetHomeListTask(listener(GetHomeListTask.CallBack.class, "home", calls));
        new GetCountriesListTask(listener(GetCountriesListTask.CallBack.class, "countries", calls));
        new GetCountryStationListTask("IN", 1, listener(GetCountryStationListTask.CallBack.class, "country stations", calls));
        new GetStatesListTask("IN", "1", listener(GetStatesListTask.CallBack.class, "states", calls));
        new GetStateStationListTask("IN", "Gujarat", 1, listener(GetStateStationListTask.CallBack.class, "state stations", calls));
        new GetLanguagesListTask(listener(GetLanguagesListTask.CallBack.class, "languages", calls));
        new GetLanguageStationsListTask(listener(GetLanguageStationsListTask.CallBack.class, "language stations", calls), "hin", 1);
        new GetGenresListTask(listener(GetGenresListTask.CallBack.class, "genres", calls));
        new GetGenreStationListTask(listener(GetGenreStationListTask.CallBack.class, "genre stations", calls), "Pop");
        new GetFestiveStationsListTask(listener(GetFestiveStationsListTask.CallBack.class, "festive", calls));
        new GetRecommendedListTask(listener(GetRecommendedListTask.CallBack.class, "recommended", calls));
        new GetSearchedListTask("radio", listener(GetSearchedListTask.CallBack.class, "search", calls));
        new GetTrendingSearchTagsTask(listener(GetTrendingSearchTagsTask.CallBack.class, "trending", calls));
        // A task that never called its listener has no key and is not waited on. The check below
        // that there are 13 labels catches that case.
        loopUntil(() -> {
            synchronized (calls) {
                return calls.values().stream().allMatch(c -> c.size() == 3);
            }
        }, 60000);

        Map<String, List<String>> expected = new TreeMap<>();
        for (String task : calls.keySet()) {
            // Built from the labels actually logged, so the size check and the equals check
            // together require all thirteen tasks, each with exactly these three calls in this
            // order.
            expected.put(task, Arrays.asList("onStart", "onError", "onComplete(null)"));
        }
        assertEquals(13, expected.size());
        assertEquals(expected, calls);
    }

    /** A listener that notes each call of the task, and the thread when it is not the main one. */
    private static <T> T listener(Class<T> type, String task, Map<String, List<String>> calls) {
        // A dynamic proxy can implement any of the CallBack interfaces. The handler does not care
        // which one it serves.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            synchronized (calls) {
                // Only the first argument is written, so onComplete with null logs as
                // "onComplete(null)", and a method with no arguments logs its bare name. A call
                // off the main looper adds " on " and the thread name, so it no longer matches the
                // expected text.
                calls.computeIfAbsent(task, k -> new ArrayList<>()).add(method.getName() + (args == null ? "" : "(" + args[0] + ")")
                        + (Looper.myLooper() == Looper.getMainLooper() ? "" : " on " + Thread.currentThread().getName()));
            }
            // Null is right for void callbacks. A callback with a primitive return type would
            // throw NullPointerException at this line.
            return null;
        }));
    }
}
