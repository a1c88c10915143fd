/*
 * Restarts one Animatable over and over on the main thread. Each pass stops the animation if it is
 * still running, starts it again and posts a runnable that repeats the same step. start() begins
 * the loop only when it is not already running. stop() removes the pending runnable and clears the
 * running flag, so the next start() begins a new loop.
 */
package com.melnerel.books.utils.files;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.melnerel.books.utils.Log;

/**
 * Executes set of animations multiple times.
 */
@MainThread
public class AnimationSetExecutor {

    private static final String TAG = AnimationSetExecutor.class.getSimpleName();

    @NonNull
    private final Handler handler;
    @NonNull
    private final Animatable animatable;
    private final int delayMs;

    private Runnable pendingRunnable;
    /**
     * Set by the first scheduled pass and cleared only by stop(); start() checks it to refuse a
     * second loop.
     */
    private boolean running = false;

    @MainThread
    public AnimationSetExecutor(@NonNull Animatable animatable, @NonNull Handler handler, int delayMs) {
        this.animatable = animatable;
        this.handler = handler;
        this.delayMs = delayMs;
    }

    @MainThread
    public void start() {
        if (isRunning()) {
            Log.w(TAG, "Skipping: already running");
            return;
        }

        // The restart interval is 10 ms longer than the configured delay. For example, a delay of
        // 500 restarts the animation every 510 ms.
        scheduleAnimation(animatable, delayMs + 10);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void stop() {
        // Only the latest posted runnable is removed, because each pass replaces pendingRunnable
        // with the one it just posted.
        if (running && pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);
        pendingRunnable = null;
        running = false;
    }

    /**
     * Starts provided animation and schedules its restart in "delayMs" time
     *
     * @param animatable animation
     * @param delayMs    delay in ms
     */
    private synchronized void scheduleAnimation(@NonNull final Animatable animatable, int delayMs) {
        if (animatable.isRunning())
            animatable.stop();
        animatable.start();
        // The runnable captures the delay it was given, so every later pass keeps the same
        // interval, including the extra 10 ms added in start().
        pendingRunnable = () -> scheduleAnimation(animatable, delayMs);
        handler.postDelayed(pendingRunnable, delayMs);
        running = true;
    }
}
