/*
 * Counts down a sleep timer and formats the remaining time on each tick for an optional listener.
 * When the countdown finishes, it broadcasts MusicService's stop action, limited to this app's
 * package, and then signals completion. The clockTicking flag turns true on each tick and false at
 * finish.
 */
package fmradio.radio.henilshahapps.sleeptimer;

import android.content.Intent;
import android.os.CountDownTimer;

import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.media.service.MusicService;

public class SleepTimerCountdown extends CountDownTimer {
    private OnCountdownListener countdownListener;
    private boolean clockTicking = false;


    public SleepTimerCountdown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }


    private void sendStopBroadcast() {
        Intent intent = new Intent(MusicService.ACTION_STOP);
        // Limiting the intent to the app's own package keeps the stop broadcast from reaching
        // other apps.
        intent.setPackage(AppApplication.getInstance().getPackageName());
        AppApplication.getInstance().sendBroadcast(intent);
    }

    public boolean isClockTicking() {
        return clockTicking;
    }

    @Override
    public void onFinish() {
        clockTicking = false;
        sendStopBroadcast();
        // The listener is optional, so the stop broadcast goes out even when none is set.
        if (this.countdownListener != null) {
            this.countdownListener.onComplete();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        clockTicking = true;
        // For 3,725,000 ms: hours is 1, the remainder is 125,000, minutes is 2 and seconds is 5,
        // giving "1 : 02 : 05"; hours are not zero-padded.
        long hours = millisUntilFinished / 3600000;
        long remainder = millisUntilFinished % 3600000;
        long minutes = remainder / 60000;
        long seconds = (remainder % 60000) / 1000;
        String minutesText = Long.toString(minutes);
        if (minutesText.length() == 1) {
            minutesText = "0" + minutesText;
        }
        String secondsText = Long.toString(seconds);
        if (secondsText.length() == 1) {
            secondsText = "0" + secondsText;
        }
        if (this.countdownListener != null) {
            this.countdownListener.onTimeChange(hours + " : " + minutesText + " : " + secondsText);
        }
    }

    public void setCountdownListener(OnCountdownListener listener) {
        this.countdownListener = listener;
    }

    public interface OnCountdownListener {
        void onComplete();

        void onTimeChange(String time);
    }
}
