/*
 * Drives the real launch path end to end: the launcher activity, its consent dialog, the start
 * screen, then home. At each step the test consumes the intent the previous screen started and
 * launches it by hand. On home it asks the server for the same home list the test compares
 * against. It then checks that the first row of each of the three lists shows the matching name
 * from that answer.
 */
package fmradio.radio.henilshahapps.FMActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.AppStart.StartActivity;
import fmradio.radio.henilshahapps.R;

public class LaunchTest extends AppTestSupport {

    /** The launcher, after the consent choice and the start button, reaches home showing what the server sent. */
    @Test
    public void launcherReachesHomeWithServersStationsCountriesAndStates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launch intent through the package manager, so the activity that opens is
        // the one the manifest declares as launcher.
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The consent dialog shows asynchronously, so the test waits until it is both created and
        // showing before touching it.
        loopUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.lin_yes).performClick();
        // Peek leaves the intent queued, so the get on the next line still returns it.
        loopUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        Activity start = launch(next);
        start.findViewById(R.id.btn_start).performClick();
        HomeActivity home = launch(shadowOf(start).getNextStartedActivity());
        RecyclerView stations = home.findViewById(R.id.recommanded_rv);
        RecyclerView countries = home.findViewById(R.id.id_home_country_list_rv);
        RecyclerView states = home.findViewById(R.id.home_states_list_rv);
        loopUntil(() -> stations.getChildCount() > 0 && countries.getChildCount() > 0 && states.getChildCount() > 0, 10000);

        // Fetches the home list with country code US directly from the server, to compare its
        // first entries with what each list shows.
        JSONObject sent = post("api/home_list", "{\"cc\":\"US\"}");
        assertTrue(texts(stations.getChildAt(0)).contains(sent.getJSONArray("data").getJSONObject(0).getString("name")));
        assertTrue(texts(countries.getChildAt(0)).contains(sent.getJSONArray("country").getJSONObject(0).getString("c_name")));
        JSONArray stateData = sent.getJSONArray("state_data");
        assertTrue(texts(states.getChildAt(0)).contains(stateData.getJSONObject(0).getString("state_name")));
        // The states list holds at most 15 rows: with 20 states sent it shows 15, and with 9 it
        // shows all 9.
        assertEquals(Math.min(15, stateData.length()), states.getAdapter().getItemCount());
    }
}
