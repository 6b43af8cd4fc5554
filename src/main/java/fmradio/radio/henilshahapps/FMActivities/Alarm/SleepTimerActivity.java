/*
 * Sleep timer screen, opened from the player. The user starts a countdown either with one of the
 * preset buttons or with the minutes chosen in the picker and the start button; AppApplication owns
 * the countdown, so it keeps running when this screen is closed. While the screen is in front it is
 * the countdown listener and shows the time left; when it returns it attaches again to a running
 * countdown. When the countdown ends, SleepTimerCountdown sends the stop broadcast to MusicService
 * and this screen shows the stopped state.
 */
package fmradio.radio.henilshahapps.FMActivities.Alarm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import fmradio.radio.henilshahapps.FMActivities.AppStart.ChangeConsent_Activity;
import fmradio.radio.henilshahapps.FMActivities.AppStart.PrivacyPolicy;
import fmradio.radio.henilshahapps.FMActivities.MediaBaseActivity;
import fmradio.radio.henilshahapps.R;
import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.sleeptimer.SleepTimerCountdown;

/**
 * One onClick serves the preset, start and cancel buttons, and the listener is kept in a final
 * field so that the same instance is handed to AppApplication both when a countdown starts and
 * when the screen resumes.
 */
public class SleepTimerActivity extends MediaBaseActivity implements View.OnClickListener {

    /**
     * Preset buttons and the minutes each one starts.
     */
    private static final int[] PRESET_BUTTON_IDS = {R.id.sleep_timer_5_btn, R.id.sleep_timer_10_btn,
            R.id.sleep_timer_15_btn, R.id.sleep_timer_30_btn, R.id.sleep_timer_60_btn};
    /**
     * Read in step with PRESET_BUTTON_IDS by index: index 2 pairs sleep_timer_15_btn with 15
     * minutes. Both arrays must keep the same length and order, because onClick walks them with
     * one index and would start the wrong time, or read past the end, if they differed.
     */
    private static final int[] PRESET_MINUTES = {5, 10, 15, 30, 60};

    Toolbar toolbar;
    private TextView mTimeLeft_tv;
    private TextView mTimerStatus_tv;
    private NumberPicker mMinutesPicker;
    /**
     * Visible only while a countdown runs; showRunningState shows it and showStoppedState removes
     * it with GONE, so it takes no space when there is nothing to cancel.
     */
    private Button mCancelButton;

    /**
     * Shows each tick ("H : MM : SS") and the stopped state at the end.
     */
    private final SleepTimerCountdown.OnCountdownListener countdownListener = new SleepTimerCountdown.OnCountdownListener() {
        @Override
        public void onComplete() {
            // Puts the screen into the same view as a resume with no countdown ticking: zero time,
            // off status, no cancel button.
            showStoppedState();
        }

        @Override
        public void onTimeChange(String time) {
            mTimeLeft_tv.setText(time);
        }
    };

    /**
     * Returns true while the active network is connected or still connecting; the share and rate
     * actions check it first.
     */
    public boolean isOnline() {
        // getActiveNetworkInfo gives null when there is no default network, and the null check
        // turns that into false rather than a crash.
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_timer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTimeLeft_tv = findViewById(R.id.sleep_timer_time_left_tv);
        mTimerStatus_tv = findViewById(R.id.sleep_timer_status_tv);
        mMinutesPicker = findViewById(R.id.sleep_timer_minutes_np);
        mCancelButton = findViewById(R.id.sleep_timer_cancel_btn);
        Button startButton = findViewById(R.id.sleep_timer_start_btn);

        // The picker allows 1 to 180 minutes and opens at 30; with wrapping off, scrolling past
        // 180 stops there instead of jumping back to 1, and likewise at 1.
        mMinutesPicker.setMinValue(1);
        mMinutesPicker.setMaxValue(180);
        mMinutesPicker.setValue(30);
        mMinutesPicker.setWrapSelectorWheel(false);

        // Every preset shares this activity as its click listener, and onClick tells them apart by
        // view id.
        for (int id : PRESET_BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        startButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * Attaches to a countdown that is still running, for example after the screen was closed and
     * opened again; otherwise shows the stopped state.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On a running countdown only the status line is filled here, from the minutes it was
        // started with; mTimeLeft_tv keeps its earlier text until the listener's next
        // onTimeChange.
        if (AppApplication.getInstance().isCountdownTicking()) {
            AppApplication.getInstance().setCountdownListener(countdownListener);
            showRunningState(AppApplication.getInstance().getSleepTimeInMinutes());
        } else {
            showStoppedState();
        }
    }

    /**
     * The countdown goes on without this screen; only the listener is taken off.
     */
    @Override
    public void onPause() {
        super.onPause();
        // With the listener cleared, ticks and completion stop reaching the views of a screen that
        // is not in front; onResume sets it again when the screen returns.
        AppApplication.getInstance().setCountdownListener(null);
    }

    @Override
    public void onClick(View v) {
        // Cancel is checked before the presets; the stopped state is set here directly after
        // cancelCountdown, not left to the listener.
        if (v.getId() == R.id.sleep_timer_cancel_btn) {
            AppApplication.getInstance().cancelCountdown();
            showStoppedState();
            Toast.makeText(getApplicationContext(), getString(R.string.sleep_timer_cancelled), Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getId() == R.id.sleep_timer_start_btn) {
            // Takes the picker's current value, always within 1 to 180.
            startSleepTimer(mMinutesPicker.getValue());
            return;
        }
        // Any other id is matched against the presets; tapping sleep_timer_30_btn matches index 3
        // and starts 30 minutes, and an id that matches none does nothing.
        for (int i = 0; i < PRESET_BUTTON_IDS.length; i++) {
            if (v.getId() == PRESET_BUTTON_IDS[i]) {
                startSleepTimer(PRESET_MINUTES[i]);
                return;
            }
        }
    }

    /**
     * Starts a new countdown, replacing any running one.
     */
    private void startSleepTimer(int minutes) {
        // The status line and the toast below use the same minutes value as the new countdown, for
        // example 15 from the 15 preset or whatever the picker shows.
        AppApplication.getInstance().setSleepTimer(minutes, countdownListener);
        showRunningState(minutes);
        Toast.makeText(getApplicationContext(), getString(R.string.sleep_timer_started, minutes), Toast.LENGTH_SHORT).show();
    }

    private void showRunningState(int minutes) {
        // minutes fills the format argument of sleep_timer_running, while the ticking time is
        // written to mTimeLeft_tv only through the listener.
        mTimerStatus_tv.setText(getString(R.string.sleep_timer_running, minutes));
        mCancelButton.setVisibility(View.VISIBLE);
    }

    private void showStoppedState() {
        mTimeLeft_tv.setText(R.string.sleep_timer_zero_time);
        mTimerStatus_tv.setText(R.string.sleep_timer_off);
        mCancelButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_example_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow and the up navigation below both lead to onBackPressed, so
            // they act like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.share: {
                // Share and rate first check isOnline and show a centered toast instead when
                // offline; contact, privacy and consent need no check.
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a FM Radio Application. Check it out:"
                            + "http://play.google.com/store/apps/details?id=" + this.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(intent, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            }
            case R.id.rate: {
                if (isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            }
            case R.id.contact: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // If the chooser cannot be started, the exception is caught and the item still
                // counts as handled.
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {

                }
                return true;
            }
            case R.id.privacy: {
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, a PrivacyPolicy already in the task is brought
                // forward with the screens above it closed, instead of a second one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
            case R.id.change_consent: {
                Intent intent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        }
        // Item ids not handled here fall through to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
