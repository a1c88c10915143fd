/*
 * Watches for a stretch with no user interaction and tells a listener when that period passes. The
 * caller reports each interaction through onUserInteraction, which only records a timestamp.
 * startTimer then arms a one-shot CountDownTimer for the time left in the period. On expiry the
 * timer either fires the timeout, re-arms itself while the listener asks to keep listening, or
 * stops. At most one CountDownTimer is live at a time, because every re-arm cancels the previous
 * one.
 */
package com.melnerel.books.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;

public class UserInactivityTimer {
    /**
     * shouldContinueListening is asked only when the timer expires before the full period has
     * passed since the last interaction. onNoInteractionTimeout fires once that period has
     * elapsed.
     */
    public interface IUserInactivityTimeoutListener {
        boolean shouldContinueListening();

        void onNoInteractionTimeout();
    }

    private static final String logTag = "UserInactivityTimer";
    private final long listenPeriod;
    /**
     * Wall-clock millis of the last interaction. A value of 0 means none is recorded, which makes
     * the next startTimer wait the full period.
     */
    private long lastInteractionTime;
    @NonNull
    private final IUserInactivityTimeoutListener listener;
    private boolean listening = false;
    private CountDownTimer countDownTimer;

    public UserInactivityTimer(@NonNull Context context, long listenPeriod, @NonNull IUserInactivityTimeoutListener listener) {
        // Stays 0 when the setting is missing, so the requested period is then left unchanged.
        int systemScreenTimeout = 0;
        try {
            systemScreenTimeout = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            Log.w(logTag, "SCREEN_OFF_TIMEOUT system setting wasn't found!");
        }
        // The system screen-off timeout is subtracted from the requested period when the period is
        // longer. For example, a 600000 ms period with a 120000 ms screen timeout becomes 480000
        // ms, while a 60000 ms period with the same timeout stays 60000 ms.
        if (listenPeriod > systemScreenTimeout) {
            listenPeriod = listenPeriod - systemScreenTimeout;
        }
        Log.d(logTag, "UserInactivityTimer() listen period = " + listenPeriod + "; systemScreenTimeout = " + systemScreenTimeout);
        this.listenPeriod = listenPeriod;
        this.listener = listener;
    }

    public void startTimer() {
        listening = true;
        long timerPeriod;
        // Arms the timer for the remaining time only. For example, a 480000 ms period with the
        // last interaction 100000 ms ago gives 380000 ms. With lastInteractionTime at 0 the
        // difference exceeds the period, so the full period is used.
        long sinceLastInteraction = System.currentTimeMillis() - lastInteractionTime;
        if (sinceLastInteraction < listenPeriod) {
            timerPeriod = listenPeriod - sinceLastInteraction;
        } else {
            timerPeriod = listenPeriod;
        }
        Log.d(logTag, "startTimer: period = " + timerPeriod);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The interval equals the total, so the timer acts as a one-shot and onTick does nothing.
        countDownTimer = new CountDownTimer(timerPeriod, timerPeriod) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.d(logTag, "onFinish");
                // Interactions during the wait push lastInteractionTime forward, so the expiry is
                // checked again here instead of being taken as a timeout.
                boolean interactionTimeoutExpired = System.currentTimeMillis() - lastInteractionTime > listenPeriod;
                if (interactionTimeoutExpired) {
                    handleInactivityTimeout();
                    return;
                }
                if (listener.shouldContinueListening()) {
                    startTimer();
                } else {
                    listening = false;
                    Log.d(logTag, "onFinish: stopped listening");
                }
            }
        };
        countDownTimer.start();
    }

    public void onUserInteraction() {
        Log.d(logTag, "onUserInteraction: after previous interaction: " + (lastInteractionTime > 0 ? (System.currentTimeMillis() - lastInteractionTime) : 0) + " (ms)");
        // Only records the time; a running timer keeps its deadline and checks again on expiry.
        lastInteractionTime = System.currentTimeMillis();
    }

    public void onActivityStop() {
        Log.d(logTag, "onActivityStop");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    public void reset() {
        Log.d(logTag, "reset");
        // Clearing the recorded interaction before restarting makes the new timer run the full
        // period.
        lastInteractionTime = 0;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        startTimer();
    }

    public void stop() {
        Log.d(logTag, "stop");
        listening = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void handleInactivityTimeout() {
        Log.d(logTag, "onTimerFinish");
        // Zeroing the timestamp makes a later startTimer wait the whole period.
        lastInteractionTime = 0;
        listening = false;
        listener.onNoInteractionTimeout();
    }
}
