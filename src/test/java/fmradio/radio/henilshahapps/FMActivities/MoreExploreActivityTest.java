/*
 * Opens the explore screen from home and checks that each of its five category rows starts its own
 * screen. The row ids and expected screens are held in two parallel arrays, so index i of one must
 * match index i of the other. The last intent, the festive one, is then launched, and its list is
 * compared in order with the server's festive stations for the app's country code.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Country.CountriesActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.FestiveStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivityTest;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguagesActivity;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;

public class MoreExploreActivityTest extends AppTestSupport {

    /**
     * Home's more-stations opens the explore screen; each of its rows opens its category's screen, and the festive
     * row's screen lists the server's festive stations.
     */
    @Test
    public void eachCategoryRowOpensItsScreenFestiveListsServersStations() throws Exception {
        // Home is launched straight from an intent, skipping the launcher and consent steps.
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        MoreExploreActivity explore = tapToOpen(home, R.id.morestation, MoreExploreActivity.class);
        int[] rows = {R.id.explore_countries, R.id.explore_languages, R.id.explore_genres, R.id.explore_recommended,
                R.id.explore_festive};
        Class<?>[] screens = {CountriesActivity.class, LanguagesActivity.class, GenresActivity.class,
                RecommendedActivity.class, FestiveStationsActivity.class};
        // After the loop this holds the last row's intent, the festive screen's, which is launched
        // below.
        Intent opened = null;
        for (int i = 0; i < rows.length; i++) {
            explore.findViewById(rows[i]).performClick();
            // Each click's intent is taken off the queue here, so the next iteration reads only
            // its own row's intent.
            opened = nextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }

        FestiveStationsActivity festive = launch(opened);
        RecyclerView list = festive.findViewById(R.id.country_recycler_view);
        loopUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        // Uses the same country code the app sends, so the expected list matches what the screen
        // asked for.
        JSONObject sent = post("api/festive_stations", new JSONObject().put("cc", AppApplication.getCountryCode()).toString());
        assertEquals(GenresActivityTest.names(sent.getJSONArray("data")), GenresActivityTest.rows(list, R.id.id_genre_name_tv));
    }
}
