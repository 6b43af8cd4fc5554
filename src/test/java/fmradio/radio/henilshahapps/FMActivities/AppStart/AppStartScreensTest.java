/*
 * Robolectric tests of the app's first screens: the start screen, its privacy policy screen with
 * two tabs, the exit question, and the process returning to the foreground. Screen changes are
 * checked through the intents captured by nextStartedActivity, and each target is then launched by
 * hand. WebView events are driven by calling the WebViewClient registered on the WebView's shadow
 * directly. Dialogs are read through ShadowDialog.getLatestDialog, so each check relies on the
 * dialog it wants being the most recent one.
 */
package fmradio.radio.henilshahapps.FMActivities.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMFragments.AppPermission;
import fmradio.radio.henilshahapps.FMFragments.Privacy;
import fmradio.radio.henilshahapps.R;

public class AppStartScreensTest extends AppTestSupport {

    /**
     * Returns the first fragment of the given type that is resumed. A tab fragment that exists but
     * is not resumed gives null, so callers poll until the pager has settled.
     */
    private static <T extends Fragment> T shown(PrivacyPolicy screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The start screen's privacy link opens the policy screen: its first tab loads the policy page in a WebView behind
     * a wait dialog that the finished page closes, a load error is reported in a dialog, and the second tab shows the
     * app's permissions.
     */
    @Test
    public void privacyLinkShowsPolicyPageThenPermissionsTab() throws Exception {
        StartActivity start = launch(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        start.findViewById(R.id.txt_privacy).performClick();
        Intent next = nextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), next.getComponent().getClassName());

        PrivacyPolicy privacy = launch(next);
        TabLayout tabs = privacy.findViewById(R.id.privacy_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Privacy Policy", tabs.getTabAt(0).getText().toString());
        assertEquals("App Permissions", tabs.getTabAt(1).getText().toString());

        // The policy fragment is created after launch, so the test waits for it.
        loopUntil(() -> shown(privacy, Privacy.class) != null, 5000);
        WebView page = shown(privacy, Privacy.class).getView().findViewById(R.id.privacy_webview);
        // Nothing is fetched from the network: the shadow only records the URL passed to the
        // WebView.
        assertEquals("https://privacy-policy.example", shadowOf(page).getLastLoadedUrl());
        // Right after the page load starts, the most recent dialog is the wait dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Calling the client's callback stands for the page finishing, and this must close the
        // wait dialog.
        client.onPageFinished(page, "https://privacy-policy.example");
        assertFalse(wait.isShowing());

        // The error dialog shows the description string unchanged as its message.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://privacy-policy.example");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissal may be posted rather than immediate, so it is polled for.
        loopUntil(() -> !error.isShowing(), 2000);

        // Clicking the tab's own view selects it as a user's tap would.
        tabs.getTabAt(1).view.performClick();
        loopUntil(() -> shown(privacy, AppPermission.class) != null, 5000);
        assertNotNull(shown(privacy, AppPermission.class).getView());
    }

    /**
     * The home key, then back to the app: the process comes to the foreground again and AppOpenManager asks for an
     * app-open ad; the stand-in's load fails, so no ad shows and the screen stays.
     */
    @Test
    public void returnToTheForegroundAsksForAnAppOpenAd() throws Exception {
        // setup runs create, start and resume. The controller is kept so the lifecycle can be
        // stepped by hand afterwards.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)).setup();
        Lifecycle process = ProcessLifecycleOwner.get().getLifecycle();
        assertEquals(Lifecycle.State.RESUMED, process.getCurrentState());
        start.pause().stop();
        // ProcessLifecycleOwner delays its pause and stop events after the last activity stops, so
        // the loop waits past that delay before checking CREATED.
        loopFor(1000);
        assertEquals(Lifecycle.State.CREATED, process.getCurrentState());

        // Clearing the log means the check below sees only entries written after the return.
        ShadowLog.clear();
        start.restart().resume();
        assertEquals(Lifecycle.State.RESUMED, process.getCurrentState());
        loopFor(100);
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(log -> log.msg.equals("Can not show ad.")));
        assertFalse(start.get().isFinishing());
        // Null means no activity was started by the return to the foreground.
        assertNull(nextStartedActivity());
    }

    /** Back on the start screen asks first: No only closes the question, Yes closes the start screen too. */
    @Test
    public void backOnStartAsksToExitNoStaysYesCloses() throws Exception {
        StartActivity start = launch(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        // Back does not finish the start screen; it starts the ExitApp question instead.
        start.onBackPressed();
        Intent ask = nextStartedActivity();
        assertEquals(ExitApp.class.getName(), ask.getComponent().getClassName());
        assertFalse(start.isFinishing());

        ExitApp no = launch(ask);
        no.findViewById(R.id.exit_app_no_btn).performClick();
        // Gives posted work a moment to run before finishing is checked.
        loopFor(50);
        assertTrue(no.isFinishing());
        assertFalse(start.isFinishing());

        start.onBackPressed();
        ExitApp yes = launch(nextStartedActivity());
        yes.findViewById(R.id.exit_app_yes_btn).performClick();
        // The start screen finishes only after Yes is handled, so it is polled with a 5-second
        // limit.
        loopUntil(start::isFinishing, 5000);
        assertTrue(yes.isFinishing());
    }
}
