package fmradio.radio.henilshahapps.FMActivities.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.R;

public class ConsentTest extends AppTestSupport {

    private static SharedPreferences adsPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref_ads", Context.MODE_PRIVATE);
    }

    private static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Waits for a consent dialog other than the one shown before. */
    private static Dialog newConsentDialog(Dialog before) {
        loopUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The splash asks for consent (the stand-in reports an EEA-or-unknown place and no status yet); "no" stores
     * ads_const 1 and the interstitial request carries AdMobAdapter's npa extra, "yes" stores 0 and a plain request.
     * Back leaves the question open.
     */
    @Test
    public void splashConsentChoiceIsStoredAndTheAdRequestFollowsIt() throws Exception {
        SplashActivity splash = launch(launcher());
        Dialog consent = newConsentDialog(null);
        consent.onBackPressed();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.lin_no).performClick();
        assertFalse(consent.isShowing());
        assertEquals(1, adsPrefs().getInt("ads_const", -1));
        assertEquals("1", splash.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        SplashActivity again = launch(launcher());
        newConsentDialog(consent).findViewById(R.id.lin_yes).performClick();
        assertEquals(0, adsPrefs().getInt("ads_const", -1));
        assertNull(again.adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    /** Offline, the splash asks nothing, stores nothing, and moves on to the start screen after its pause. */
    @Test
    public void offlineSplashSkipsConsentAndMovesOn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch(launcher());
        loopUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 6000);
        assertEquals(StartActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(adsPrefs().contains("ads_const"));
    }

    /** The change-consent screen tells the place, shows the form, and each choice replaces the stored value. */
    @Test
    public void changeConsentShowsThePlaceAndChangesTheStoredChoice() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChangeConsent_Activity.class);
        adsPrefs().edit().putInt("ads_const", 0).commit();

        ChangeConsent_Activity screen = launch(open);
        Dialog form = newConsentDialog(null);
        assertEquals("You are in EEA Country ", ((TextView) screen.findViewById(R.id.txtConcent)).getText().toString());
        form.findViewById(R.id.lin_no).performClick();
        assertEquals(1, adsPrefs().getInt("ads_const", -1));
        assertTrue(screen.isFinishing());

        ChangeConsent_Activity again = launch(open);
        newConsentDialog(form).findViewById(R.id.lin_yes).performClick();
        assertEquals(0, adsPrefs().getInt("ads_const", -1));
        assertTrue(again.isFinishing());
    }
}
