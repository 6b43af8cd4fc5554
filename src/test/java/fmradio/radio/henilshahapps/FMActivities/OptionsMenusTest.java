/*
 * Runs every screen's overflow menu through the same checks: rate, share, contact, privacy and
 * change consent each start the expected intent. Afterwards the network is switched off, and rate
 * and share must only show a toast. The screens come from one helper that builds each intent with
 * the extras its screen reads. The loop launches each one, drains whatever it started by itself,
 * builds and fills a fresh menu, and selects items by calling the activity's handler directly. The
 * saved network info is put back at the end of each pass, so the next screen starts online.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Alarm.AlarmSetActivity;
import fmradio.radio.henilshahapps.FMActivities.Alarm.AlarmUpdateActivity;
import fmradio.radio.henilshahapps.FMActivities.Alarm.AlarmsActivity;
import fmradio.radio.henilshahapps.FMActivities.Alarm.SleepTimerActivity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.Country.CountriesActivity;
import fmradio.radio.henilshahapps.FMActivities.Country.CountryStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.FestiveStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenreStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivity;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguageStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguagesActivity;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMModel.AlarmModel;
import fmradio.radio.henilshahapps.FMModel.CountryListData;
import fmradio.radio.henilshahapps.R;

public class OptionsMenusTest extends AppTestSupport {

    /**
     * The rate intent's data must equal this string, and the share text must end with it.
     */
    static final String STORE_LINK = "http://play.google.com/store/apps/details?id=fmradio.radio.henilshahapps";

    /** The intents each screen is opened with, as its callers build them. */
    private Intent[] screens() {
        Context app = RuntimeEnvironment.getApplication();
        CountryListData country = new CountryListData();
        country.setCountryCode("IN");
        country.setCountryName("India");
        // A state level of "1" is set on the country handed to both the country stations and the
        // states screens.
        country.setStateLevel("1");
        StatesListModel state = new StatesListModel();
        state.setStateId("1");
        state.setStateName("Maharashtra");
        AlarmModel alarm = new AlarmModel();
        alarm.setAlarmId(7);
        alarm.setAlarmStationId("3");
        alarm.setAlarmStationName("Bollywood Radio and Beyond");
        alarm.setAlarmStationImage(DOMAIN_1 + "img/st3.png");
        alarm.setAlarmStationGenre("Bollywood");
        alarm.setAlarmStationCountry("India");
        // The alarm is set 3,600,000 ms, one hour, after now.
        alarm.setAlarmTime(Calendar.getInstance().getTimeInMillis() + 3600000);
        // An empty days string is given, next to the alarm's time and active flag.
        alarm.setDaysOfWeek("");
        alarm.setActive(true);
        // Seventeen intents; any screen added to the app needs its own entry here to be covered.
        return new Intent[]{
                new Intent(app, CountriesActivity.class),
                new Intent(app, CountryStationsActivity.class).putExtra("country_station_country_name", country),
                new Intent(app, StatesActivity.class).putExtra("country_station_country_name", country),
                new Intent(app, StateStationsActivity.class).putExtra("stateData", state),
                new Intent(app, LanguagesActivity.class),
                new Intent(app, LanguageStationsActivity.class).putExtra("languageName", "Hindi").putExtra("languageCode", "hi"),
                new Intent(app, RecommendedActivity.class),
                new Intent(app, GenresActivity.class),
                new Intent(app, GenreStationsActivity.class).putExtra("genre", "Bollywood"),
                new Intent(app, FestiveStationsActivity.class),
                new Intent(app, SearchActivity.class),
                new Intent(app, FavoriteStationActivity.class),
                new Intent(app, NewPlayerActivity.class),
                new Intent(app, AlarmsActivity.class),
                new Intent(app, AlarmSetActivity.class),
                new Intent(app, AlarmUpdateActivity.class).putExtra(AlarmsActivity.KEY_ALARM_DATA, alarm),
                new Intent(app, SleepTimerActivity.class),
        };
    }

    /**
     * Every screen's overflow menu holds the five items, and each sends its intent: rate opens the store page, share and
     * contact go through a chooser, privacy and change consent open their screens. Offline, rate and share show the
     * "No Internet Connection.." toast and send nothing.
     */
    @Test
    public void everyScreensMenuSendsEachItemsIntentAndNeedsNetworkToRateOrShare() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after each screen's offline checks.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        for (Intent screenIntent : screens()) {
            // The short class name is passed as each assertion's message, so a failure names the
            // screen.
            String screen = screenIntent.getComponent().getShortClassName();
            Activity activity = launch(screenIntent);
            // Gives the screen a short run of its looper so anything it starts on creation is
            // queued before the drain.
            loopFor(50);
            // Empties the started-intents queue, so each later nextStartedActivity returns only
            // what a menu item sent.
            while (nextStartedActivity() != null) {
                // what the screen started by itself is not the menu's business
            }
            // A bare menu lets the test fill it through onCreateOptionsMenu and select items
            // without any toolbar or view.
            Menu menu = new MenuBuilder(activity);
            assertTrue(screen, activity.onCreateOptionsMenu(menu));

            assertTrue(screen, activity.onOptionsItemSelected(menu.findItem(R.id.rate)));
            Intent rate = nextStartedActivity();
            assertEquals(screen, Intent.ACTION_VIEW, rate.getAction());
            assertEquals(screen, STORE_LINK, rate.getDataString());

            assertTrue(screen, activity.onOptionsItemSelected(menu.findItem(R.id.share)));
            // Share goes through a chooser; the helper unwraps it and checks the inner intent is a
            // send.
            Intent share = chosen(nextStartedActivity(), screen);
            assertEquals(screen, "text/plain", share.getType());
            assertTrue(screen, share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));

            assertTrue(screen, activity.onOptionsItemSelected(menu.findItem(R.id.contact)));
            Intent contact = chosen(nextStartedActivity(), screen);
            assertEquals(screen, "message/rfc822", contact.getType());
            // Only the first recipient is checked, and only that it looks like an address.
            assertTrue(screen, contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));

            assertTrue(screen, activity.onOptionsItemSelected(menu.findItem(R.id.privacy)));
            assertEquals(screen, PrivacyPolicy.class.getName(), nextStartedActivity().getComponent().getClassName());

            assertTrue(screen, activity.onOptionsItemSelected(menu.findItem(R.id.change_consent)));
            assertEquals(screen, ChangeConsent_Activity.class.getName(), nextStartedActivity().getComponent().getClassName());

            // With no active network the app must treat the device as offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            for (int item : new int[]{R.id.rate, R.id.share}) {
                // Cleared so the latest toast can only be the one this item shows.
                ShadowToast.reset();
                assertTrue(screen, activity.onOptionsItemSelected(menu.findItem(item)));
                assertEquals(screen, "No Internet Connection..", ShadowToast.getTextOfLatestToast());
                // Offline, the item must not start anything, not even a chooser.
                assertNull(screen, nextStartedActivity());
            }
            // Without this restore, every later screen would run its online checks offline and
            // fail.
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    /**
     * Checks the outer intent is a chooser wrapping a non-null send intent, and returns that inner
     * intent for the caller's own checks.
     */
    private static Intent chosen(Intent chooser, String screen) {
        assertEquals(screen, Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(screen, chosen);
        assertEquals(screen, Intent.ACTION_SEND, chosen.getAction());
        return chosen;
    }
}
