/*
 * Drives the country path of browsing: home's country list opens a states screen or a stations
 * screen, and a state opens its stations. Each check compares the rows on screen with what `post`
 * returns for the same request, so the expected names come from the server data and are not
 * written into the test. Exceptions are the USA's fixed state order and the genre-sorted order.
 * `openIndiaStates` and `openMaharashtraStations` chain the steps: tap a row, launch the intent
 * that the tap started, then poll until the adapter has rows. The offline test switches the
 * network off only after the list has loaded, so there are still rows to tap.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.flingToEnd;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.goOffline;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.names;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.openHome;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.pull;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.pullAndWait;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.rows;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.sortBy;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.sortOptions;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.tapRow;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.type;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.waitForHomeLists;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Country.CountryStationsActivity;
import fmradio.radio.henilshahapps.R;

public class StatesTest extends AppTestSupport {

    /**
     * Reads the header text view, which holds the name of the chosen country or state.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_data)).getText().toString();
    }

    /** Home's country row, row `row` tapped. */
    private static Intent tapHomeCountry(HomeActivity home, int row) {
        // `getNextStartedActivity` returns the intent that the tap started, or null if it started
        // none; the caller launches it so the next screen actually runs.
        tapRow(home.findViewById(R.id.id_home_country_list_rv), row);
        return shadowOf(home).getNextStartedActivity();
    }

    private static StatesActivity openIndiaStates() throws Exception {
        HomeActivity home = openHome();
        waitForHomeLists(home);
        // Row 0 is the country whose screen the first test expects to be titled "India".
        StatesActivity states = launch(tapHomeCountry(home, 0));
        RecyclerView list = states.findViewById(R.id.states_recycler_view);
        // States arrive asynchronously, so reading rows before the adapter fills would see an
        // empty list; the poll gives up after the limit.
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        return states;
    }

    private static StateStationsActivity openMaharashtraStations() throws Exception {
        StatesActivity states = openIndiaStates();
        // Row 1 opens the state that the page test expects to be titled "Maharashtra".
        tapRow(states.findViewById(R.id.states_recycler_view), 1);
        StateStationsActivity stations = launch(shadowOf(states).getNextStartedActivity());
        RecyclerView list = stations.findViewById(R.id.country_recycler_view);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        return stations;
    }

    private static List<String> maharashtraStations() throws Exception {
        List<String> all = new ArrayList<>();
        // Fetches pages 1 and 2 and joins them in order, giving the full list the screen should
        // show once every page has loaded; `names` takes each entry's "name" field.
        for (int page = 1; page <= 2; page++) {
            all.addAll(names(post("api/states_station", new JSONObject().put("cc", "IN").put("state", "Maharashtra")
                    .put("curentpage", page).toString()).getJSONArray("data"), "name"));
        }
        return all;
    }

    /** India (level 2) opens its states; typing filters them, the clear icon and a pull bring them all back. */
    @Test
    public void indiaOpensItsStatesWhichFilterClearAndRefresh() throws Exception {
        StatesActivity states = openIndiaStates();
        assertEquals("India", title(states));
        RecyclerView list = states.findViewById(R.id.states_recycler_view);
        // Page 1 of India's states, read by "state_name"; the screen must show exactly these, in
        // server order.
        List<String> all = names(post("api/states", "{\"cc\":\"IN\",\"curentpage\":\"1\"}").getJSONArray("data"), "state_name");
        assertEquals(all, rows(list, R.id.id_genre_name_tv));

        // "ma" leaves only Maharashtra, so the count drops to 1.
        type(states, R.id.states_edit_text, "ma");
        loopUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(Arrays.asList("Maharashtra"), rows(list, R.id.id_genre_name_tv));
        // A query that matches nothing empties the list while keeping text in the box, so the
        // clear icon must still be visible.
        type(states, R.id.states_edit_text, "zzz");
        loopUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        View clear = states.findViewById(R.id.clear_icon_iv);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The click both hides the icon and restores the full list; the poll waits for the count
        // to return to `all.size()`.
        clear.performClick();
        assertEquals(View.GONE, clear.getVisibility());
        loopUntil(() -> list.getAdapter().getItemCount() == all.size(), 10000);

        // After the refresh the rows must be page 1 again, in the same order.
        pullAndWait(states.findViewById(R.id.swipe_refresh));
        assertEquals(all, rows(list, R.id.id_genre_name_tv));
    }

    /** The USA (level 1) opens its states too; Brazil (level 0) opens its stations directly. */
    @Test
    public void homeCountryOpensStatesForLevelOneAndTwoAndStationsOtherwise() throws Exception {
        HomeActivity home = openHome();
        waitForHomeLists(home);
        // Row 1 is a level-1 country, which still launches a `StatesActivity`.
        StatesActivity usa = launch(tapHomeCountry(home, 1));
        assertEquals("United States", title(usa));
        RecyclerView list = usa.findViewById(R.id.states_recycler_view);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        // The order here is the server's own order for this country, which is not alphabetical.
        assertEquals(Arrays.asList("California", "New York", "Texas", "Illinois"), rows(list, R.id.id_genre_name_tv));

        // Row 2 is a level-0 country, so its tap must start `CountryStationsActivity` rather than
        // a states screen.
        Intent brazil = tapHomeCountry(home, 2);
        assertEquals(CountryStationsActivity.class.getName(), brazil.getComponent().getClassName());
        assertEquals("Brazil", title(launch(brazil)));
    }

    /** A state's stations come a page at a time (Maharashtra: 2 pages), and stop at the last page. */
    @Test
    public void stateStationsLoadPageByPage() throws Exception {
        StateStationsActivity stations = openMaharashtraStations();
        assertEquals("Maharashtra", title(stations));
        RecyclerView list = stations.findViewById(R.id.country_recycler_view);
        List<String> all = maharashtraStations();
        // The first load shows page 1 only: five rows, the first five of the joined pages.
        assertEquals(all.subList(0, 5), rows(list, R.id.id_genre_name_tv));
        flingToEnd(list);
        // The fling at the end asks for page 2, which adds one row: 5 + 1 = 6.
        loopUntil(() -> list.getAdapter().getItemCount() == 6, 10000);
        // A second fling past the last page must not add rows; `loopFor(500)` gives any extra load
        // time to show up before the rows are compared.
        flingToEnd(list);
        loopFor(500);
        assertEquals(all, rows(list, R.id.id_genre_name_tv));
    }

    /** On a state's stations every sort option orders them (default: server order of all pages), typing filters, a pull reloads page 1. */
    @Test
    public void stateStationsSortFilterAndRefresh() throws Exception {
        StateStationsActivity stations = openMaharashtraStations();
        RecyclerView list = stations.findViewById(R.id.country_recycler_view);
        // Both pages are loaded first so that every sort covers all six stations.
        flingToEnd(list);
        loopUntil(() -> list.getAdapter().getItemCount() == 6, 10000);
        List<String> all = maharashtraStations();

        // The labels in spinner order; `sortBy` takes the index into this list.
        assertEquals(Arrays.asList("Default", "Name A-Z", "Name Z-A", "Genre Z-A"), sortOptions(stations));
        sortBy(stations, 1);
        List<String> aToZ = new ArrayList<>(all);
        // Case-insensitive, so the expected order does not depend on capital letters.
        aToZ.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(aToZ, rows(list, R.id.id_genre_name_tv));
        sortBy(stations, 2);
        List<String> zToA = new ArrayList<>(all);
        zToA.sort(String.CASE_INSENSITIVE_ORDER.reversed());
        assertEquals(zToA, rows(list, R.id.id_genre_name_tv));
        sortBy(stations, 3);
        // Genres Z-A: World Music,.. > Marathi,Pop > Marathi,Classical > Indie,Pop > Diwali,Bollywood > Bollywood,Dance
        assertEquals(Arrays.asList("Bollywood Radio and Beyond", "Nagpur Orange FM", "Marathi Sangeet", "Pune Campus Radio",
                "Diwali Dhamaka Radio", "Mumbai Local Beats"), rows(list, R.id.id_genre_name_tv));
        // Default must restore the server order of both pages, not of page 1 only.
        sortBy(stations, 0);
        assertEquals(all, rows(list, R.id.id_genre_name_tv));

        // "pune" also matches "Marathi Sangeet", whose name lacks it, so the filter matches on
        // more than the shown name.
        type(stations, R.id.country_edit_text, "pune");
        loopUntil(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals(Arrays.asList("Marathi Sangeet", "Pune Campus Radio"), rows(list, R.id.id_genre_name_tv));
        type(stations, R.id.country_edit_text, "zzz");
        loopUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        // Emptying the box brings back all 6 loaded rows without a reload.
        type(stations, R.id.country_edit_text, "");
        loopUntil(() -> list.getAdapter().getItemCount() == 6, 5000);

        pullAndWait(stations.findViewById(R.id.id_swipe_refresh));
        // A pull reloads from page 1 only, so the count falls to 5 or fewer.
        loopUntil(() -> list.getAdapter().getItemCount() <= 5, 10000);
        assertEquals(all.subList(0, 5), rows(list, R.id.id_genre_name_tv));

        // The clear icon empties the filter and loads the list again, without repeating a page.
        type(stations, R.id.country_edit_text, "pune");
        stations.findViewById(R.id.clear_icon_iv).performClick();
        // Waits for pending loads so that a page added twice would show in the rows compared
        // below.
        waitForRequests();
        assertEquals(all.subList(0, 5), rows(list, R.id.id_genre_name_tv));
    }

    /** Offline: a tapped state says there is no network; the states screen and a pull show the empty message, the spinner stops. */
    @Test
    public void withoutNetworkStateTapToastsAndScreensShowTheEmptyMessage() throws Exception {
        StatesActivity states = openIndiaStates();
        // Goes offline with the list already on screen.
        goOffline();
        tapRow(states.findViewById(R.id.states_recycler_view), 0);
        // No screen opens; a toast is shown instead.
        assertNull(shadowOf(states).getNextStartedActivity());
        assertEquals(states.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // `loopFor(100)` lets the refresh handler run before the views are checked.
        pull(states.findViewById(R.id.swipe_refresh));
        loopFor(100);
        assertEquals(View.VISIBLE, states.findViewById(R.id.empty_message_iv).getVisibility());
        assertEquals(View.GONE, states.findViewById(R.id.states_recycler_view).getVisibility());
        assertFalse(((SwipeRefreshLayout) states.findViewById(R.id.swipe_refresh)).isRefreshing());

        // A copy of the same intent opens a new states screen that loads while offline from the
        // start.
        Intent again = new Intent(states.getIntent());
        StatesActivity offline = launch(again);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.empty_message_iv).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.states_recycler_view).getVisibility());
    }
}
