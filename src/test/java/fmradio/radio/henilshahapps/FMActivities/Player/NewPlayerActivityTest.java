/*
 * Checks the player screen's own buttons against the app's shared state and database. Each test
 * opens the player through one helper that waits until its media controller is connected. The
 * equalizer test clicks once with no effects panel installed, then registers one with the package
 * manager and clicks again. The favourite test reads the database directly after each tap and
 * checks the heart's drawable. The share test drains what the player started on opening, then
 * reads the chooser the button starts.
 */
package fmradio.radio.henilshahapps.FMActivities.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMDatabase.DataSource;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;

/** The player's own buttons: equalizer, favourite and share. (Its options menu: OptionsMenusTest.) */
public class NewPlayerActivityTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits for the media controller connection, so every test starts from a player whose
     * controller has connected.
     */
    private NewPlayerActivity player() throws Exception {
        NewPlayerActivity player = launch(new Intent(app, NewPlayerActivity.class));
        loopUntil(player::isMediaControllerConnected, 5000);
        return player;
    }

    /**
     * Compares icons by the drawable resource id the image was inflated from, as recorded by the
     * Robolectric shadow.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens its own database connection and closes it after the query, so the check reads stored
     * state rather than what the screen shows.
     */
    private boolean inFavourites(String stationId) {
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        boolean found = dataSource.isAlreadyInFavorites(stationId);
        dataSource.close();
        return found;
    }

    /** Opened while nothing plays, the player does not count the app as playing. */
    @Test
    public void openedWhileNothingPlaysTheAppIsNotPlaying() throws Exception {
        player();
        // Merely opening the player must leave the playing flag false.
        assertFalse(AppApplication.getInstance().isPlaying());
    }

    /**
     * The equalizer button opens the device's audio effects panel for the app's audio session; a device without
     * one gets a toast.
     */
    @Test
    public void equalizerOpensTheEffectsPanelForTheAudioSession() throws Exception {
        NewPlayerActivity player = player();
        // Nothing on the device handles the effects panel action yet, so the click starts nothing
        // and shows the error toast.
        player.findViewById(R.id.full_player_equalizer_button).performClick();
        assertNull(shadowOf(player).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.player_equlizer_error), ShadowToast.getTextOfLatestToast());

        // Registers an activity with a filter for the panel action and the default category, so
        // the second click's intent resolves.
        ComponentName panel = new ComponentName("com.example.effects", "com.example.effects.Panel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(panel);
        IntentFilter filter = new IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(panel, filter);
        player.findViewById(R.id.full_player_equalizer_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, started.intent.getAction());
        // The panel is started for a result with request code 666.
        assertEquals(666, started.requestCode);
        int session = AppApplication.getInstance().getAudioSessionId();
        assertTrue(session > 0);
        // A default of -1 tells a missing extra apart from a real session id, which must be
        // positive.
        assertEquals(session, started.intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    /** The heart adds the current station to the favourites and takes it out again, and shows which. */
    @Test
    public void favouriteButtonAddsAndRemovesTheStation() throws Exception {
        NewPlayerActivity player = player();
        ImageView heart = player.findViewById(R.id.full_player_favorite_button);
        // The test takes station id "3" to be the player's current station; it starts out of the
        // favourites, so the heart is an outline.
        assertEquals(R.drawable.ic_heart_outline_24_blue_outline, icon(heart));

        heart.performClick();
        assertTrue(inFavourites("3"));
        assertEquals(R.drawable.ic_heart_filled_24dp, icon(heart));

        // A second tap removes the same station, so the button toggles rather than only adding.
        heart.performClick();
        assertFalse(inFavourites("3"));
        assertEquals(R.drawable.ic_heart_outline_24_blue_outline, icon(heart));
    }

    /** The share button shares the current station through a chooser. */
    @Test
    public void shareButtonSharesTheStation() throws Exception {
        NewPlayerActivity player = player();
        // Drains intents the player started on opening, so the next read is the share button's
        // chooser.
        while (nextStartedActivity() != null) {
            // what the screen started by itself is not the button's business
        }
        player.findViewById(R.id.full_player_share_button).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text must name the current station.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Bollywood Radio and Beyond"));
    }
}
