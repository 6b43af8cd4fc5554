/*
 * Checks home against the home_list response: its featured stations, countries and states lists,
 * the flag shown in each country row, a pull to refresh, which screen each button opens, and what
 * happens without a network. Helpers come from BrowseSteps and AppTestSupport, and each test opens
 * home and waits for its lists before asserting.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.goOffline;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.names;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.openHome;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.waitForHomeLists;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.pull;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.pullAndWait;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fmradio.radio.henilshahapps.FMActivities.Country.CountriesActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivity;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguagesActivity;
import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.asynctask.GetHomeListTask;
import fmradio.radio.henilshahapps.remote.helper.Constants;

public class HomeActivityTest extends AppTestSupport {

    /** Home shows the server's featured stations, its country row with the ten flags in order, its states; a pull reloads. */
    @Test
    public void homeShowsFeaturedCountriesWithFlagsAndStatesAndPullReloads() throws Exception {
        HomeActivity home = openHome();
        waitForHomeLists(home);
        // The same request the screen makes is repeated, giving the expected contents of all three
        // lists from one response: data, country and state_data.
        JSONObject sent = post("api/home_list", new JSONObject().put("cc", AppApplication.getCountryCode()).toString());

        RecyclerView stations = home.findViewById(R.id.recommanded_rv);
        RecyclerView countries = home.findViewById(R.id.id_home_country_list_rv);
        RecyclerView states = home.findViewById(R.id.home_states_list_rv);
        assertEquals(names(sent.getJSONArray("data"), "name"), rows(stations, R.id.station_name_tv));
        assertEquals(names(sent.getJSONArray("country"), "c_name"), rows(countries, R.id.id_country_name_tv));
        assertEquals(names(sent.getJSONArray("state_data"), "state_name"), rows(states, R.id.state_name_tv));

        List<Integer> flags = Constants.getCountryFlagDrawables();
        // The country row must hold exactly ten items; the loop below then checks each flag by
        // position.
        assertEquals(10, countries.getAdapter().getItemCount());
        for (int i = 0; i < flags.size(); i++) {
            countries.scrollToPosition(i);
            final int position = i;
            // Each row is scrolled into view and waited for, since only bound holders can be read.
            loopUntil(() -> countries.findViewHolderForAdapterPosition(position) != null, 5000);
            ImageView flag = countries.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.id_country_flag_iv);
            // Robolectric records which resource a drawable came from, so row i must have been
            // built from the i-th entry of Constants' flag list.
            assertEquals("flag of row " + i, (int) flags.get(i), shadowOf(flag.getDrawable()).getCreatedFromResId());
        }

        GetHomeListTask first = home.mGetHomeDataTask;
        SwipeRefreshLayout swipe = home.findViewById(R.id.id_swipe_refresh);
        pullAndWait(swipe);
        // The pull replaces the task object, and the wait requires both the task to finish and the
        // progress dialog to close before the rows are read again.
        assertNotSame(first, home.mGetHomeDataTask);
        loopUntil(() -> home.mGetHomeDataTask.getStatus() == android.os.AsyncTask.Status.FINISHED
                && !home.mProgressDialog.isShowing(), 10000);
        assertEquals(names(sent.getJSONArray("data"), "name"), rows(stations, R.id.station_name_tv));
    }

    /** Each button of home opens its screen. */
    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        HomeActivity home = openHome();
        waitForHomeLists(home);
        // The order of buttons here must match the order of expected classes below.
        int[] buttons = {R.id.all_country, R.id.all_genre, R.id.all_language, R.id.all_recommanded, R.id.btnsearch,
                R.id.btnFavourite, R.id.morestation};
        List<String> opened = new ArrayList<>();
        for (int button : buttons) {
            home.findViewById(button).performClick();
            // getNextStartedActivity takes each intent off the shadow's queue, so every click is
            // read on its own.
            opened.add(shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Arrays.asList(CountriesActivity.class.getName(), GenresActivity.class.getName(),
                LanguagesActivity.class.getName(), RecommendedActivity.class.getName(), SearchActivity.class.getName(),
                FavoriteStationActivity.class.getName(), MoreExploreActivity.class.getName()), opened);
    }

    /** Without a network home asks for nothing and a pull says so. */
    @Test
    public void homeWithoutNetworkLoadsNothingAndPullSaysNoConnection() throws Exception {
        goOffline();
        HomeActivity home = openHome();
        loopFor(300);
        // A null task shows home started no request while offline.
        assertEquals(null, home.mGetHomeDataTask);
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recommanded_rv)).getAdapter().getItemCount());
        pull(home.findViewById(R.id.id_swipe_refresh));
        // The toast may come after the pull returns, so its text is waited for before it is
        // compared.
        loopUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("No Internet Connection !!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, home.mGetHomeDataTask);
    }
}
