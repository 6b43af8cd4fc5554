/*
 * Checks the stations screens reached from the home screen (a language, recommended, genre and
 * festive), each against the array that `post` returns for the request the screen makes.
 * `checkStationScreen` is the shared walk. It derives the expected names and genres from that
 * array, then runs each sort option, a filter and a pull. The row-menu test opens six station
 * screens, including country and state, straight from intents. It filters each so that its last
 * station becomes row 0, then checks that the menu and the tap act on that station. The last two
 * tests cover a genre with no stations and screens opened offline.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.goOffline;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.names;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.openHome;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.pull;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.rows;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.sortBy;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.sortOptions;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.tapRow;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.tapStationMenu;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.type;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Country.CountryStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.FestiveStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenreStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivity;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguageStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguagesActivity;
import fmradio.radio.henilshahapps.FMModel.CountryListData;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.utils.MediaDataHelper;

/**
 * Languages → a language's stations, recommended, genre and festive stations: list, filter, sort, refresh, empty; and what
 * a filtered row's menu and tap take on every station screen.
 */
public class StationListsTest extends AppTestSupport {

    /**
     * Spinner labels by position; the index passed to `sortBy` is a position in this list.
     */
    private static final List<String> STATION_SORTS = Arrays.asList("Default", "Name A-Z", "Name Z-A", "Genre Z-A");

    private static RecyclerView stationList(AppCompatActivity screen) {
        return screen.findViewById(R.id.country_recycler_view);
    }

    /**
     * Rows load asynchronously, so callers wait for a non-empty adapter before reading rows; the
     * wait gives up after the limit.
     */
    private static void waitForRows(RecyclerView list) {
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
    }

    /**
     * A station screen as the user works it: it shows what the server sent; every sort option orders it (Default: the
     * server's order); typing filters it (a query matching nothing empties it); a pull shows "please wait" and loads it again.
     */
    private static void checkStationScreen(AppCompatActivity screen, JSONArray sent) throws Exception {
        RecyclerView list = stationList(screen);
        waitForRows(list);
        List<String> all = names(sent, "name");
        // Maps each name to its upper-cased genre so the Genre Z-A order can be checked through
        // the shown names; if two stations share a name, `put` keeps the last genre.
        Map<String, String> genreOf = new HashMap<>();
        for (int i = 0; i < sent.length(); i++) {
            genreOf.put(sent.getJSONObject(i).getString("name"), sent.getJSONObject(i).getString("genre").toUpperCase());
        }
        assertEquals(all, rows(list, R.id.id_genre_name_tv));

        assertEquals(STATION_SORTS, sortOptions(screen));
        sortBy(screen, 1);
        List<String> aToZ = new ArrayList<>(all);
        aToZ.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(aToZ, rows(list, R.id.id_genre_name_tv));
        sortBy(screen, 2);
        List<String> zToA = new ArrayList<>(all);
        zToA.sort(String.CASE_INSENSITIVE_ORDER.reversed());
        assertEquals(zToA, rows(list, R.id.id_genre_name_tv));
        sortBy(screen, 3);
        // Rows with equal genres may appear in any order, so instead of an exact row list the test
        // checks that the genres read down the screen are already in reverse order. For example,
        // ROCK, POP, POP passes; POP, ROCK fails.
        List<String> genres = new ArrayList<>();
        for (String name : rows(list, R.id.id_genre_name_tv)) {
            genres.add(genreOf.get(name));
        }
        List<String> genresZToA = new ArrayList<>(genres);
        // Compares by character code, which is why the genres were upper-cased.
        genresZToA.sort(Comparator.reverseOrder());
        assertEquals(genresZToA, genres);
        sortBy(screen, 0);
        assertEquals(all, rows(list, R.id.id_genre_name_tv));

        // The query is the last station's full name; the expected list is every name containing
        // it, ignoring case, so a longer name that includes it also stays.
        String last = all.get(all.size() - 1);
        List<String> matching = new ArrayList<>();
        for (String name : all) {
            if (name.toLowerCase().contains(last.toLowerCase())) {
                matching.add(name);
            }
        }
        type(screen, R.id.country_edit_text, last);
        loopUntil(() -> list.getAdapter().getItemCount() == matching.size(), 5000);
        assertEquals(matching, rows(list, R.id.id_genre_name_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_icon_iv).getVisibility());
        type(screen, R.id.country_edit_text, "zzz");
        loopUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        type(screen, R.id.country_edit_text, "");
        loopUntil(() -> list.getAdapter().getItemCount() == all.size(), 5000);

        // Remembers the current dialog so the wait below can tell the pull's "please wait" dialog
        // from an earlier one. It waits until a new dialog exists and is no longer showing, then
        // until the spinner stops.
        Dialog before = ShadowDialog.getLatestDialog();
        pull(screen.findViewById(R.id.id_swipe_refresh));
        loopUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        loopUntil(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) screen.findViewById(R.id.id_swipe_refresh)).isRefreshing(), 5000);
        assertEquals(all, rows(list, R.id.id_genre_name_tv));
    }

    private static String title(AppCompatActivity screen) {
        return ((TextView) screen.findViewById(R.id.text_data)).getText().toString();
    }

    /** Home → languages (the server's, filtered as typed) → Hindi's stations. */
    @Test
    public void languagesFilterAndOpenALanguagesStations() throws Exception {
        HomeActivity home = openHome();
        // The languages link on home starts `LanguagesActivity`.
        home.findViewById(R.id.all_language).performClick();
        LanguagesActivity languages = launch(shadowOf(home).getNextStartedActivity());
        RecyclerView list = languages.findViewById(R.id.country_recycler_view);
        waitForRows(list);
        // The same request the screen makes, keyed by the app's country code; languages are named
        // by "lc_full_name".
        JSONArray sent = post("api/languages_list", new JSONObject().put("cc", AppApplication.getCountryCode()).toString())
                .getJSONArray("data");
        List<String> all = names(sent, "lc_full_name");
        assertEquals(all, rows(list, R.id.id_genre_name_tv));

        // "Hin" leaves only Hindi.
        type(languages, R.id.country_edit_text, "Hin");
        loopUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(Arrays.asList("Hindi"), rows(list, R.id.id_genre_name_tv));
        tapRow(list, 0);
        LanguageStationsActivity hindi = launch(shadowOf(languages).getNextStartedActivity());
        assertEquals("Hindi", title(hindi));
        // Hindi's stations, page 1, fetched with the language code the screen uses.
        checkStationScreen(hindi, post("api/language_stations", "{\"lc\":\"hin\",\"curentpage\":1}").getJSONArray("data"));
    }

    /** Home → recommended stations. */
    @Test
    public void recommendedStations() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.all_recommanded).performClick();
        RecommendedActivity recommended = launch(shadowOf(home).getNextStartedActivity());
        // Recommended stations depend on both the country code and the device language's
        // three-letter code.
        checkStationScreen(recommended, post("api/recommended", new JSONObject().put("cc", AppApplication.getCountryCode())
                .put("lc", AppApplication.getDeviceLanguageISO3()).toString()).getJSONArray("data"));

        // The chosen order holds when the screen opens again on the kept list.
        sortBy(recommended, 2);
        // The rows after the Name Z-A sort; the reopened screen must show this exact order.
        List<String> shown = rows(stationList(recommended), R.id.id_genre_name_tv);
        home.findViewById(R.id.all_recommanded).performClick();
        RecommendedActivity again = launch(shadowOf(home).getNextStartedActivity());
        waitForRows(stationList(again));
        assertEquals(shown, rows(stationList(again), R.id.id_genre_name_tv));
        // There too the clear icon empties the filter and loads the list again.
        type(again, R.id.country_edit_text, shown.get(0));
        // Clearing reloads the list; after `waitForRequests` the rows must still be in the Z-A
        // order captured above.
        again.findViewById(R.id.clear_icon_iv).performClick();
        waitForRequests();
        assertEquals(shown, rows(stationList(again), R.id.id_genre_name_tv));
    }

    /** Home → genres → a genre's stations. */
    @Test
    public void genreStations() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.all_genre).performClick();
        GenresActivity genres = launch(shadowOf(home).getNextStartedActivity());
        RecyclerView list = genres.findViewById(R.id.genres_recycler_view);
        waitForRows(list);
        // The first genre's name; it must travel as the "genre" extra and appear as the title and
        // as the search term of the request.
        String genre = rows(list, R.id.id_genre_name_tv).get(0);
        tapRow(list, 0);
        Intent open = shadowOf(genres).getNextStartedActivity();
        assertEquals(genre, open.getStringExtra("genre"));
        GenreStationsActivity stations = launch(open);
        assertEquals(genre, title(stations));
        checkStationScreen(stations, post("api/genre_stations", new JSONObject().put("cc", AppApplication.getCountryCode())
                .put("search", genre).toString()).getJSONArray("data"));
    }

    /** Home → more stations → festive stations. */
    @Test
    public void festiveStations() throws Exception {
        HomeActivity home = openHome();
        // The festive screen is two steps away: the more-stations link, then the festive entry.
        home.findViewById(R.id.morestation).performClick();
        MoreExploreActivity more = launch(shadowOf(home).getNextStartedActivity());
        more.findViewById(R.id.explore_festive).performClick();
        FestiveStationsActivity festive = launch(shadowOf(more).getNextStartedActivity());
        checkStationScreen(festive, post("api/festive_stations", new JSONObject().put("cc", AppApplication.getCountryCode())
                .toString()).getJSONArray("data"));
    }

    /**
     * On each station screen, filtered so that its first row is its last station, that row's menu adds (or removes) the
     * station the row shows to the favourites, and a tap on the row puts that station at the playlist's position.
     */
    @Test
    public void aFilteredRowsMenuAndTapTakeTheStationTheRowShows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The screens are opened straight from intents carrying the extras they read: a
        // `CountryListData` for the country, a `StatesListModel` for the state, a name and code
        // for the language, and a genre name.
        CountryListData india = new CountryListData();
        india.setCountryCode("IN");
        india.setCountryName("India");
        StatesListModel state = new StatesListModel();
        state.setStateCode("IN");
        state.setStateName("Maharashtra");
        Intent[] screens = {
                new Intent(app, CountryStationsActivity.class).putExtra("country_station_country_name", india),
                new Intent(app, StateStationsActivity.class).putExtra("stateData", state),
                new Intent(app, LanguageStationsActivity.class).putExtra("languageName", "Hindi").putExtra("languageCode", "hin"),
                new Intent(app, RecommendedActivity.class),
                new Intent(app, GenreStationsActivity.class).putExtra("genre", "Bollywood"),
                new Intent(app, FestiveStationsActivity.class)};
        // The same steps run on each screen; the class name is the assertion message, so a failure
        // names its screen.
        for (Intent open : screens) {
            MediaBaseActivity screen = launch(open);
            String name = screen.getClass().getSimpleName();
            RecyclerView list = stationList(screen);
            waitForRows(list);
            // The tap below is checked through the current playlist, so the media controller must
            // be connected first.
            loopUntil(screen::isMediaControllerConnected, 5000);
            List<String> all = rows(list, R.id.id_genre_name_tv);
            String last = all.get(all.size() - 1);
            type(screen, R.id.country_edit_text, last);
            // A count below `all.size()` shows the filter has taken effect; this needs at least
            // one station whose name does not contain the last one.
            loopUntil(() -> list.getAdapter().getItemCount() < all.size(), 5000);
            assertEquals(name, last, rows(list, R.id.id_genre_name_tv).get(0));

            // Opens the menu on the filtered row 0 and picks the favourite item.
            tapStationMenu(screen, list.findViewHolderForAdapterPosition(0).itemView, R.id.id_more_option_ib, R.id.id_station_menu_add_favorite);
            // "… added to favourites", or "removed from" for a station an earlier screen added.
            assertTrue(name + ": " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(last + " "));

            // The playlist position must point to the station shown in filtered row 0, not to the
            // station at index 0 of the unfiltered list.
            tapRow(list, 0);
            MediaDataHelper playing = MediaDataHelper.getInstance();
            assertEquals(name, last, ((StationModel) playing.getCurrentPlaylist().get(playing.getCurrentPosition())).getStationName());
        }
    }

    /** A genre the server has no stations for shows the empty message, not a list. */
    @Test
    public void genreWithoutStationsShowsTheEmptyMessage() throws Exception {
        // Precondition: the server reports no success for this genre.
        assertEquals(0, post("api/genre_stations", "{\"search\":\"Polka\"}").getInt("success"));
        GenreStationsActivity polka = launch(new Intent(RuntimeEnvironment.getApplication(), GenreStationsActivity.class)
                .putExtra("genre", "Polka"));
        // Waits for the stations task to finish and the empty message to appear, so the list
        // checks below run after the load.
        loopUntil(() -> polka.mGetStationsTask.getStatus() == android.os.AsyncTask.Status.FINISHED
                && polka.findViewById(R.id.id_empty_message_iv).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, stationList(polka).getVisibility());
        assertEquals(0, stationList(polka).getAdapter().getItemCount());
    }

    /** Offline every station screen shows the empty message, and a pull keeps it and stops its spinner. */
    @Test
    public void withoutNetworkStationScreensShowTheEmptyMessage() throws Exception {
        // Offline before any screen opens, so the first load already fails.
        goOffline();
        Intent[] screens = {
                new Intent(RuntimeEnvironment.getApplication(), LanguageStationsActivity.class)
                        .putExtra("languageName", "Hindi").putExtra("languageCode", "hin"),
                new Intent(RuntimeEnvironment.getApplication(), RecommendedActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), GenreStationsActivity.class).putExtra("genre", "Rock"),
                new Intent(RuntimeEnvironment.getApplication(), FestiveStationsActivity.class)};
        for (Intent open : screens) {
            AppCompatActivity screen = launch(open);
            // Pulls after the failed load; `loopFor(100)` lets the refresh run.
            pull(screen.findViewById(R.id.id_swipe_refresh));
            loopFor(100);
            String name = screen.getClass().getSimpleName();
            assertEquals(name, View.VISIBLE, screen.findViewById(R.id.id_empty_message_iv).getVisibility());
            assertEquals(name, View.GONE, stationList(screen).getVisibility());
            assertFalse(name, ((SwipeRefreshLayout) screen.findViewById(R.id.id_swipe_refresh)).isRefreshing());
            // No progress dialog is shown offline.
            assertTrue(name, ShadowDialog.getLatestDialog() == null);
        }
    }
}
