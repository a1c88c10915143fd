/*
 * Drives a time-based page scroll animation. start records the endpoints and timing and requests a
 * redraw. The draw pass calls recalculate and getCurrentPoint to get the offset, then
 * switchPageOnAnimationFinish to end the animation and navigate to its target. stopAndApply ends
 * the animation at the next check, stopAndCancel halts it, and resume continues from the current
 * point with the remaining time.
 */
package com.melnerel.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.view.View;

import com.melnerel.books.data.book.Book;

public class ScrollCloser {
    /**
     * Negative sentinel targets. Any other non-zero target is treated as an absolute book
     * position, and 0 means nothing happens at the end.
     */
    public static final int TO_NOTHING = -3;
    public static final int TO_PREV = -1;
    public static final int TO_NEXT = -2;

    private static final String TAG = ScrollCloser.class.getSimpleName();
    protected long drawTime;
    private boolean working;
    protected long startTime;
    private long lastUpdateTime;
    private int startPoint;
    private int endPoint;
    private int currentPoint;
    private boolean navigateOnFinish;
    private boolean workWithNext;
    private int targetPosition;
    private boolean applyRequested;

    private Book book;
    private View view;

    public ScrollCloser(@NonNull final Book book, @NonNull final View view) {
        this.targetPosition = 0;
        this.working = false;
        this.navigateOnFinish = false;
        this.workWithNext = true;
        this.book = book;
        this.view = view;
    }

    public void start(boolean workWithNext, int startPoint, int endPoint, int duration, int targetPosition, int animationDuration) {
        this.navigateOnFinish = targetPosition != 0;
        this.targetPosition = targetPosition;
        this.workWithNext = workWithNext;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // Integer time scaled by the share of distance to cover. For example, animationDuration
        // 400, points 0 to 600 and duration 1200 give 400*600/1200 = 200 ms. duration must be
        // non-zero since it is the divisor.
        this.drawTime = animationDuration * Math.abs(endPoint - startPoint) / duration;

        // Keeps drawTime at least 1 so the percentage division never divides by zero.
        if (drawTime < 1L) {
            drawTime = 1L;
        }

        this.startTime = System.currentTimeMillis();
        this.lastUpdateTime = startTime;
        this.working = true;
        this.applyRequested = false;

        view.postInvalidate();
    }

    public void stopAndCancel(boolean silently) {
        if (working) {
            this.working = false;
            if (!silently) {
                view.postInvalidate();
            }
        }
    }

    public void stopAndApply() {
        if (working) {
            this.applyRequested = true;
            view.postInvalidate();
        }
    }

    public void recalculate() {
        updateCurrentPoint(getScrolledPercentage());
    }

    /**
     * Elapsed time as a percentage capped at 100; e.g. 50 ms into 200 ms gives 25.
     */
    protected long getScrolledPercentage() {
        long res = (System.currentTimeMillis() - startTime) * 100 / drawTime;
        if (res > 100) {
            res = 100;
        }
        return res;
    }

    /**
     * Stays working only while no apply was requested and elapsed time is within drawTime; e.g.
     * 210 ms into 200 ms stops it. It returns true once stopped, after navigating if a target was
     * set.
     */
    public boolean switchPageOnAnimationFinish() {
        lastUpdateTime = System.currentTimeMillis();
        working &= !applyRequested && (lastUpdateTime - startTime) <= drawTime;
        if (!working && navigateOnFinish) {
            navigateToTarget();
        }
        return !working;
    }

    private void navigateToTarget() {
        if (targetPosition == TO_NOTHING) {
            view.postInvalidateDelayed(1);
        } else {
            if (targetPosition == TO_PREV) {
                book.navigateToPreviousPage();
            } else {
                if (targetPosition == TO_NEXT) {
                    book.navigateToNextPage();
                } else {
                    book.navigateToPosition(targetPosition, false);
                }
            }
        }
    }

    /**
     * Linear interpolation in either direction. For example, 25 percent from 0 to 600 gives 150,
     * and from 600 to 0 gives 450.
     */
    private void updateCurrentPoint(long value) {
        if (endPoint < startPoint) {
            currentPoint = (int) (startPoint - (startPoint - endPoint) * value / 100);
        } else {
            currentPoint = (int) (startPoint + (endPoint - startPoint) * value / 100);
        }
    }

    public void free() {
        book = null;
        view = null;
    }

    public int getCurrentPoint() {
        return currentPoint;
    }

    public boolean isWorkWithNext() {
        return workWithNext;
    }

    public boolean isWorking() {
        return working;
    }

    int getTargetPosition() {
        return targetPosition;
    }

    /**
     * Shortens drawTime by the share already used, e.g. 50 of 200 ms gives 25 percent and leaves
     * 150 ms. It restarts the clock from the current point toward the same end point.
     */
    public void resume() {
        long percent = (lastUpdateTime - startTime) * 100 / drawTime;
        drawTime -= drawTime * percent / 100;
        startTime = System.currentTimeMillis();
        startPoint = currentPoint;
        working = true;
        applyRequested = false;
        view.postInvalidate();
    }
}
