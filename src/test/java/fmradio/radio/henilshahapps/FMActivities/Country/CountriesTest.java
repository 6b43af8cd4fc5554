/*
 * Drives the countries screen and a country's stations screen through Robolectric, comparing what
 * the lists show with what the test server returns for the same requests. Each test opens the
 * screen from home and waits for the adapter to fill before it asserts anything. The static
 * imports from BrowseSteps type into search boxes, pick sort options, pull to refresh, fling and
 * read rows. The private helpers read the server's country names, the list view and the station
 * counts shown in each row. Offline cases switch the network off only after the first fetch, so
 * the countries have been fetched before the screen is opened again.
 */
package fmradio.radio.henilshahapps.FMActivities.Country;

import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.flingToEnd;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.goOffline;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.pullAndWait;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.rows;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.sortBy;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.sortOptions;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.tapRow;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.type;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivity;
import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.FMActivities.BrowseSteps;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.remote.asynctask.GetCountriesListTask;

public class CountriesTest extends AppTestSupport {

    /**
     * Clicks home's all-countries button and launches the intent home started, so the screen is
     * reached the way a user reaches it rather than built directly.
     */
    private static CountriesActivity openCountriesFromHome() throws Exception {
        HomeActivity home = BrowseSteps.openHome();
        home.findViewById(R.id.all_country).performClick();
        return launch(shadowOf(home).getNextStartedActivity());
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.country_recycler_view);
    }

    /**
     * Posts an empty JSON body and reads c_name from each item of data, in the server's order,
     * which is the order the Default sort must reproduce.
     */
    private static List<String> serverCountries() throws Exception {
        return BrowseSteps.names(post("api/countries", "{}").getJSONArray("data"), "c_name");
    }

    /**
     * Drops the first and last character of each shown count before parsing, so a row showing
     * "[42]" yields 42; any other text around the digits makes parseInt throw.
     */
    private static List<Integer> counts(RecyclerView list) {
        List<Integer> counts = new ArrayList<>();
        for (String shown : rows(list, R.id.id_country_station_count_tv)) {
            counts.add(Integer.parseInt(shown.substring(1, shown.length() - 1)));
        }
        return counts;
    }

    /**
     * Sorts a copy so the caller's list keeps the server's order for later comparisons.
     */
    private static List<String> sorted(List<String> names, Comparator<String> order) {
        List<String> copy = new ArrayList<>(names);
        copy.sort(order);
        return copy;
    }

    /** The countries list is the server's; typing filters it, a query matching nothing empties it, the clear icon restores it. */
    @Test
    public void countriesListFiltersAsTypedAndClearIconRestoresIt() throws Exception {
        CountriesActivity countries = openCountriesFromHome();
        RecyclerView list = list(countries);
        // Loading is asynchronous, so every test waits up to ten seconds for a non-empty adapter
        // before it reads rows.
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        List<String> all = serverCountries();
        assertEquals(all, rows(list, R.id.id_country_name_tv));
        View clear = countries.findViewById(R.id.clear_icon_iv);

        type(countries, R.id.country_edit_text, "Ind");
        // "Ind" matches exactly India and Indonesia, so a count of 2 means the filter has run.
        loopUntil(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals(Arrays.asList("India", "Indonesia"), rows(list, R.id.id_country_name_tv));
        assertEquals(View.VISIBLE, clear.getVisibility());

        type(countries, R.id.country_edit_text, "zzz");
        loopUntil(() -> list.getAdapter().getItemCount() == 0, 5000);

        // Keeping the current task lets the assertion below prove that the clear icon starts a new
        // fetch rather than only resetting the filter.
        GetCountriesListTask before = countries.mGetCountriesTask;
        clear.performClick();
        assertEquals("", ((TextView) countries.findViewById(R.id.country_edit_text)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertNotSame(before, countries.mGetCountriesTask);
        // Waiting on the full size confirms that the reload replaced the empty filtered list.
        loopUntil(() -> list.getAdapter().getItemCount() == all.size(), 10000);
        assertEquals(all, rows(list, R.id.id_country_name_tv));
    }

    /** Every option of the sort dialog orders the list; the choice is kept, and a pull reloads the list in that order. */
    @Test
    public void everySortOptionOrdersTheCountriesAndRefreshKeepsTheChoice() throws Exception {
        CountriesActivity countries = openCountriesFromHome();
        RecyclerView list = list(countries);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        List<String> all = serverCountries();
        // Option indexes used by sortBy below follow this list: 0 Default, 1 Name A-Z, 2 Name Z-A,
        // 3 Station count.
        assertEquals(Arrays.asList("Default", "Name A-Z", "Name Z-A", "Station count"), sortOptions(countries));

        sortBy(countries, 1);
        // Name A-Z is expected to ignore case, so the expected list is built with
        // CASE_INSENSITIVE_ORDER.
        assertEquals(sorted(all, String.CASE_INSENSITIVE_ORDER), rows(list, R.id.id_country_name_tv));
        sortBy(countries, 3);
        List<Integer> counts = counts(list);
        // Station count must be descending: the shown counts are compared with a copy sorted in
        // reverse.
        List<Integer> descending = new ArrayList<>(counts);
        descending.sort(Collections.reverseOrder());
        assertEquals(descending, counts);
        // The strict check rules out a list whose counts are all equal, which would pass the
        // ordering check without any sort having happened.
        assertTrue(counts.get(0) > counts.get(counts.size() - 1));
        // Default runs between the two name sorts to show it restores the server order and not
        // just the previous sort.
        sortBy(countries, 0);
        assertEquals(all, rows(list, R.id.id_country_name_tv));
        sortBy(countries, 2);
        List<String> zToA = sorted(all, String.CASE_INSENSITIVE_ORDER.reversed());
        assertEquals(zToA, rows(list, R.id.id_country_name_tv));

        // The Z-A choice is made last so the refresh below can show that a reload keeps it.
        GetCountriesListTask before = countries.mGetCountriesTask;
        pullAndWait(countries.findViewById(R.id.id_swipe_refresh));
        assertNotSame(before, countries.mGetCountriesTask);
        // The rows are read only once the new task has finished, so they reflect the reloaded data
        // and not the list from before the pull.
        loopUntil(() -> countries.mGetCountriesTask.getStatus() == android.os.AsyncTask.Status.FINISHED, 10000);
        assertEquals(zToA, rows(list, R.id.id_country_name_tv));
    }

    /** Genres cached first (GenresActivity visited), the countries screen still shows the countries. */
    @Test
    public void countriesScreenAfterGenresShowsTheCountries() throws Exception {
        HomeActivity home = BrowseSteps.openHome();
        // Visiting genres first fills the genre cache, which must not end up in the countries
        // list.
        home.findViewById(R.id.all_genre).performClick();
        GenresActivity genres = launch(shadowOf(home).getNextStartedActivity());
        RecyclerView genreList = genres.findViewById(R.id.genres_recycler_view);
        loopUntil(() -> genreList.getAdapter().getItemCount() > 0, 10000);
        // Going back leaves home as the activity that starts the next screen.
        genres.onBackPressed();

        home.findViewById(R.id.all_country).performClick();
        CountriesActivity countries = launch(shadowOf(home).getNextStartedActivity());
        RecyclerView list = list(countries);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        assertEquals(serverCountries(), rows(list, R.id.id_country_name_tv));
    }

    /** Offline: a tapped country says there is no network, a pull shows the empty message and stops its spinner; reopened, the cached countries show. */
    @Test
    public void withoutNetworkCountryTapToastsAndListShowsTheEmptyMessage() throws Exception {
        CountriesActivity countries = openCountriesFromHome();
        RecyclerView list = list(countries);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        goOffline();
        tapRow(list, 0);
        // No activity starts for the tapped row; only the no-network toast appears.
        assertNull(shadowOf(countries).getNextStartedActivity());
        assertEquals(countries.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        BrowseSteps.pull(countries.findViewById(R.id.id_swipe_refresh));
        // A short loop lets the pull's handling run before the empty message and the spinner are
        // checked.
        loopFor(100);
        assertEquals(View.VISIBLE, countries.findViewById(R.id.id_empty_message_iv).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(((SwipeRefreshLayout) countries.findViewById(R.id.id_swipe_refresh)).isRefreshing());

        // Opened again offline, the screen shows the countries cached by the first fetch.
        CountriesActivity again = openCountriesFromHome();
        // A null task shows the reopened screen started no fetch, so the rows below can only come
        // from the cache.
        assertNull(again.mGetCountriesTask);
        assertEquals(serverCountries(), rows(list(again), R.id.id_country_name_tv));
    }

    /** A country's stations come a page at a time as the list reaches its end, until the last page (India: 3 pages of 5). */
    @Test
    public void countryStationsLoadPageByPageUntilTheLastPage() throws Exception {
        CountriesActivity countries = openCountriesFromHome();
        RecyclerView list = list(countries);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        // Row 0 is India, the first of the server's countries, and its code IN is used in the
        // requests below.
        tapRow(list, 0);
        CountryStationsActivity india = launch(shadowOf(countries).getNextStartedActivity());
        assertEquals("India", ((TextView) india.findViewById(R.id.text_data)).getText().toString());
        RecyclerView stations = list(india);
        loopUntil(() -> stations.getAdapter().getItemCount() > 0, 10000);

        List<String> expected = new ArrayList<>();
        int pages = 0;
        JSONObject page;
        // Asks for pages 1, 2, ... until the page number reaches the server's totalpages,
        // gathering every station name in order; with totalpages 3 the loop posts exactly three
        // times.
        do {
            // The page number is incremented before the request, so the first request asks for
            // page 1.
            page = post("api/country_stations", new JSONObject().put("c_code", "IN").put("curentpage", ++pages).toString());
            expected.addAll(BrowseSteps.names(page.getJSONArray("data"), "name"));
        } while (pages < page.getInt("totalpages"));
        assertEquals(3, pages);

        // Only the first page of five is shown before any scrolling.
        assertEquals(expected.subList(0, 5), rows(stations, R.id.id_genre_name_tv));
        // A drag at the end passes several scroll states while its page loads; it asks for that one page.
        stations.scrollToPosition(4);
        // The drag only counts once layout has settled and the list can no longer scroll down,
        // that is, once it sits at the bottom.
        loopUntil(() -> !stations.isLayoutRequested() && !stations.canScrollVertically(1), 5000);
        BrowseSteps.dragUp(stations);
        waitForRequests();
        // Exactly ten rows show one new page was requested even though the drag went through
        // several scroll states.
        assertEquals(expected.subList(0, 10), rows(stations, R.id.id_genre_name_tv));
        flingToEnd(stations);
        // Thirteen rows means the third and last page held the remaining three stations.
        loopUntil(() -> stations.getAdapter().getItemCount() == 13, 10000);
        // A second fling after the last page must load nothing more; the wait gives any stray
        // request time to show up in the rows.
        flingToEnd(stations);
        loopFor(500);
        assertEquals(expected, rows(stations, R.id.id_genre_name_tv));
        assertEquals(View.GONE, india.findViewById(R.id.id_load_more_lyt).getVisibility());
    }

    /** On a country's stations: typing filters, every sort option orders them (default is the server's order), a pull reloads page 1. */
    @Test
    public void countryStationsFilterSortAndRefresh() throws Exception {
        CountriesActivity countries = openCountriesFromHome();
        RecyclerView list = list(countries);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        tapRow(list, 0);
        CountryStationsActivity india = launch(shadowOf(countries).getNextStartedActivity());
        RecyclerView stations = list(india);
        loopUntil(() -> stations.getAdapter().getItemCount() > 0, 10000);
        flingToEnd(stations);
        // A fling to the end adds page 2, so the tests below work on ten stations.
        loopUntil(() -> stations.getAdapter().getItemCount() == 10, 10000);
        List<String> shown = rows(stations, R.id.id_genre_name_tv);

        type(india, R.id.country_edit_text, "fm");
        // Waiting for fewer than ten rows shows the filter has been applied; only one of the ten
        // names contains "fm" in any case.
        loopUntil(() -> stations.getAdapter().getItemCount() < 10, 5000);
        assertEquals(Arrays.asList("Sabarmati FM"), rows(stations, R.id.id_genre_name_tv));
        type(india, R.id.country_edit_text, "zzz");
        loopUntil(() -> stations.getAdapter().getItemCount() == 0, 5000);
        // An empty query must bring back all ten loaded stations without a new fetch changing the
        // count.
        type(india, R.id.country_edit_text, "");
        loopUntil(() -> stations.getAdapter().getItemCount() == 10, 5000);

        assertEquals(Arrays.asList("Default", "Name A-Z", "Name Z-A", "Genre Z-A"), sortOptions(india));
        sortBy(india, 1);
        assertEquals(sorted(shown, String.CASE_INSENSITIVE_ORDER), rows(stations, R.id.id_genre_name_tv));
        sortBy(india, 2);
        assertEquals(sorted(shown, String.CASE_INSENSITIVE_ORDER.reversed()), rows(stations, R.id.id_genre_name_tv));
        sortBy(india, 3);
        // Maps each station of pages 1 and 2 to its upper-cased genre, since only those pages are
        // loaded; duplicate names keep the last genre seen.
        java.util.Map<String, String> genreOf = new java.util.HashMap<>();
        for (int p = 1; p <= 2; p++) {
            JSONArray sent = post("api/country_stations", new JSONObject().put("c_code", "IN").put("curentpage", p).toString())
                    .getJSONArray("data");
            for (int i = 0; i < sent.length(); i++) {
                genreOf.put(sent.getJSONObject(i).getString("name"), sent.getJSONObject(i).getString("genre").toUpperCase());
            }
        }
        List<String> genreOrder = new ArrayList<>();
        for (String name : rows(stations, R.id.id_genre_name_tv)) {
            genreOrder.add(genreOf.get(name));
        }
        // Genre Z-A is checked on the shown genres rather than on names, because stations sharing
        // a genre may appear in any order among themselves.
        assertEquals(sorted(genreOrder, Comparator.reverseOrder()), genreOrder);
        sortBy(india, 0);
        assertEquals(shown, rows(stations, R.id.id_genre_name_tv));

        pullAndWait(india.findViewById(R.id.id_swipe_refresh));
        // A pull goes back to page 1, so the list shrinks from ten to five.
        loopUntil(() -> stations.getAdapter().getItemCount() == 5, 10000);
        assertEquals(shown.subList(0, 5), rows(stations, R.id.id_genre_name_tv));

        // The clear icon empties the filter and loads the list again, without repeating a page.
        type(india, R.id.country_edit_text, "fm");
        india.findViewById(R.id.clear_icon_iv).performClick();
        waitForRequests();
        // Still five rows after the requests settle means clearing reloaded page 1 once and did
        // not append it a second time.
        assertEquals(shown.subList(0, 5), rows(stations, R.id.id_genre_name_tv));
    }

    /** Offline, a country's stations screen shows the empty message instead of a list, and a pull stops its spinner. */
    @Test
    public void countryStationsWithoutNetworkShowTheEmptyMessage() throws Exception {
        CountriesActivity countries = openCountriesFromHome();
        RecyclerView list = list(countries);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        tapRow(list, 0);
        // The intent is taken while online, then the network is switched off, so the stations
        // screen is launched offline.
        android.content.Intent open = shadowOf(countries).getNextStartedActivity();
        goOffline();
        CountryStationsActivity india = launch(open);
        // No stations task exists, so the screen made no request when it started offline.
        assertNull(india.mGetStationsTask);
        BrowseSteps.pull(india.swipeRefreshLayout);
        loopFor(100);
        assertEquals(View.VISIBLE, india.findViewById(R.id.id_empty_message_iv).getVisibility());
        assertEquals(View.GONE, list(india).getVisibility());
        assertFalse(india.swipeRefreshLayout.isRefreshing());
    }
}
