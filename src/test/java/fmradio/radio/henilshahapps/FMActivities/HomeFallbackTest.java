/*
 * Checks that home's country strip, the full countries list and one country's stations still fill
 * when only port 18082 answers. The class starts its own server before any test, so every request
 * the app makes here can be served only from that port. The test walks home, then the countries
 * screen, then a country's stations, launching each screen from the intent the one before it
 * started.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.rows;
import static fmradio.radio.henilshahapps.FMActivities.BrowseSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Country.CountriesActivity;
import fmradio.radio.henilshahapps.FMActivities.Country.CountryStationsActivity;
import fmradio.radio.henilshahapps.R;
import stubserver.RadioStubServer;

/** domain_1 (port 18081) does not answer; the tasks go to domain_2 as written. */
public class HomeFallbackTest extends AppTestSupport {

    /** Hides AppTestSupport's start: only domain_2's port answers in this class. */
    @BeforeClass
    public static void startServer() {
        // Assigns the shared server field, so any teardown in the base class still finds and stops
        // this instance.
        server = RadioStubServer.start(18082);
    }

    @Test
    public void withDomain1DownHomeCountriesAndCountryStationsComeFromDomain2() throws Exception {
        HomeActivity home = BrowseSteps.openHome();
        BrowseSteps.waitForHomeLists(home);
        RecyclerView countriesRow = home.findViewById(R.id.id_home_country_list_rv);
        // India must be the first row, so home's country list was filled from the answering port.
        assertEquals("India", rows(countriesRow, R.id.id_country_name_tv).get(0));

        home.findViewById(R.id.all_country).performClick();
        CountriesActivity countries = launch(shadowOf(home).getNextStartedActivity());
        RecyclerView list = countries.findViewById(R.id.country_recycler_view);
        // All twelve countries must arrive before a row is tapped; tapping earlier could hit a row
        // that is not yet bound.
        loopUntil(() -> list.getAdapter().getItemCount() == 12, 10000);

        // Index 2 is the third row, which the next screen's name and expected stations take to be
        // Brazil.
        tapRow(list, 2);
        CountryStationsActivity brazil = launch(shadowOf(countries).getNextStartedActivity());
        RecyclerView stations = brazil.findViewById(R.id.country_recycler_view);
        loopUntil(() -> stations.getAdapter().getItemCount() > 0, 10000);
        // Names are compared in order, so a reordering of the answer fails the test as well.
        assertEquals(Arrays.asList("Rio Samba FM", "São Paulo Bossa", "Forró do Nordeste"),
                rows(stations, R.id.id_genre_name_tv));
    }
}
