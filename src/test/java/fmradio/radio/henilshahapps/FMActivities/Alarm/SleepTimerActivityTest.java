/*
 * Drives the sleep timer screen under Robolectric, always opening it from the player screen's
 * sleep timer button, and checks both the on-screen countdown and its effect on playback. Time
 * only passes when the main looper is idled, so each idleFor call moves the countdown forward by
 * exactly that much virtual time. Before each test, MediaHost is installed into the music service,
 * so the player's media controller has a session to play through. MediaHost.PacedAudioTrack is
 * registered as a shadow for the whole class. The radio stop is detected as a broadcast carrying
 * MusicService.ACTION_STOP.
 */
package fmradio.radio.henilshahapps.FMActivities.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import fmradio.radio.henilshahapps.AppTestSupport;
import fmradio.radio.henilshahapps.FMActivities.Player.NewPlayerActivity;
import fmradio.radio.henilshahapps.FMModel.StationModel;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.service.MediaHost;
import fmradio.radio.henilshahapps.media.service.MusicService;

@Config(shadows = MediaHost.PacedAudioTrack.class)
public class SleepTimerActivityTest extends AppTestSupport {

    /** The host's part of playing: a decoder and the session reached by the controllers' transport controls. */
    @Before
    public void playbackHost() throws Exception {
        MediaHost.install(musicService.get());
    }

    private static String text(SleepTimerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The time left the screen shows ("H : MM : SS"), in seconds. */
    private static int secondsLeft(SleepTimerActivity screen) {
        // The separator includes its spaces, so "0 : 03 : 45" splits into 0, 03 and 45, which
        // gives 0*3600 + 3*60 + 45 = 225 seconds.
        String[] parts = text(screen, R.id.sleep_timer_time_left_tv).split(" : ");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /** The shown time left is the given seconds, or the second below (the first tick comes a moment after start). */
    private static void assertSecondsLeft(int seconds, SleepTimerActivity screen) {
        int shown = secondsLeft(screen);
        // The message is the shown text, so a failed assertion reports what the screen actually
        // said. Allowing seconds - 1 keeps the check from depending on exactly when the first tick
        // lands.
        assertTrue(text(screen, R.id.sleep_timer_time_left_tv), shown == seconds || shown == seconds - 1);
    }

    private static SleepTimerActivity openFromPlayer(NewPlayerActivity player) throws Exception {
        // Robolectric records the started intent instead of opening the screen. The intent is
        // taken, its target is checked, and the screen is launched by hand.
        player.findViewById(R.id.sleep_timer_button).performClick();
        Intent next = nextStartedActivity();
        assertEquals(SleepTimerActivity.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    private static boolean stopSent() {
        // Scans every broadcast the application has sent since the test began. Once a stop has
        // been sent, this keeps returning true for the rest of the test.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (MusicService.ACTION_STOP.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A preset starts the app's countdown and the screen counts down the time left; reopened, the screen shows it
     * still running and counting; cancel stops it, and then nothing is stopped when its time would have come.
     */
    @Test
    public void presetStartsCountdownReopenedShowsItRunningCancelStopsIt() throws Exception {
        NewPlayerActivity player = launch(new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class));
        SleepTimerActivity timer = openFromPlayer(player);
        assertEquals("Sleep timer is off", text(timer, R.id.sleep_timer_status_tv));
        assertEquals("0 : 00 : 00", text(timer, R.id.sleep_timer_time_left_tv));
        assertEquals(View.GONE, timer.findViewById(R.id.sleep_timer_cancel_btn).getVisibility());

        timer.findViewById(R.id.sleep_timer_5_btn).performClick();
        // idle runs the work already posted without moving the clock, so the first display update
        // happens before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppApplication.getInstance().isCountdownTicking());
        assertEquals("Radio stops after 5 min", text(timer, R.id.sleep_timer_status_tv));
        assertSecondsLeft(300, timer);
        // After 75 virtual seconds the 300-second preset shows 225, or 224 if its first tick came
        // late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        assertSecondsLeft(225, timer);

        timer.onBackPressed();
        // The countdown must keep running while no timer screen is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SleepTimerActivity reopened = openFromPlayer(player);
        assertEquals("Radio stops after 5 min", text(reopened, R.id.sleep_timer_status_tv));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.sleep_timer_cancel_btn).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Elapsed time is 75 + 10 + 1 = 86 seconds, so 300 - 86 = 214 remain. The reopened screen
        // picks up the running countdown rather than starting over.
        assertSecondsLeft(214, reopened);

        reopened.findViewById(R.id.sleep_timer_cancel_btn).performClick();
        assertFalse(AppApplication.getInstance().isCountdownTicking());
        assertEquals("Sleep timer is off", text(reopened, R.id.sleep_timer_status_tv));
        assertEquals("0 : 00 : 00", text(reopened, R.id.sleep_timer_time_left_tv));
        // Five minutes is longer than the 214 seconds that were left, so any stop still pending
        // after cancel would have been broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(stopSent());
        assertEquals("0 : 00 : 00", text(reopened, R.id.sleep_timer_time_left_tv));
    }

    /** A playing station stops when the minutes picked on the sleep timer have passed. */
    @Test
    public void countdownEndStopsThePlayingStation() throws Exception {
        NewPlayerActivity player = launch(new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class));
        // Play is sent only after the player's controller has connected to the service's session.
        loopUntil(player::isMediaControllerConnected, 10000);
        StationModel station = new StationModel();
        station.setStationId("6");
        station.setStationName("Dilli Classic Hits");
        station.setStationImage(DOMAIN_1 + "img/st6.png");
        station.setStationGenre("Retro,Bollywood");
        station.setStationStreamLink(DOMAIN_1 + "stream/6");
        // Sets the station as the application-wide current model before play is requested.
        AppApplication.getInstance().setCurrentModel(station);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(player);
        controller.getTransportControls().play();
        loopUntil(() -> controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 15000);

        SleepTimerActivity timer = openFromPlayer(player);
        ((NumberPicker) timer.findViewById(R.id.sleep_timer_minutes_np)).setValue(1);
        timer.findViewById(R.id.sleep_timer_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Radio stops after 1 min", text(timer, R.id.sleep_timer_status_tv));
        assertSecondsLeft(60, timer);
        // At 59 of 60 seconds no stop may have been sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(stopSent());

        // Two more seconds brings the total to 61, past the 60-second mark, so the stop broadcast
        // and the reset status are expected here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(stopSent());
        assertEquals("Sleep timer is off", text(timer, R.id.sleep_timer_status_tv));
        // The playback state changes only after the stop has been handled, so it is polled until
        // it is neither playing nor buffering.
        loopUntil(() -> controller.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING
                && controller.getPlaybackState().getState() != PlaybackStateCompat.STATE_BUFFERING, 5000);
    }
}
