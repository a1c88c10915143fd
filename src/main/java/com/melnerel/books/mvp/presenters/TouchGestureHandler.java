/*
 * Tracks a single touch gesture from MotionEvents and reports whether a finger is down and whether
 * it has moved far enough to count as a swipe. ACTION_DOWN starts tracking, ACTION_MOVE updates
 * distances, and ACTION_UP or ACTION_CANCEL resets positions and touch state. isSwiping latches
 * true once movement passes 50 on either axis, and is reset only by the next ACTION_DOWN, so it is
 * still readable after the finger lifts. The direction change flags are computed but only shown
 * through toString.
 */
package com.melnerel.books.mvp.presenters;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

/**
 * Touch gestures handler
 */
public class TouchGestureHandler {

    private static final String logTag = TouchGestureHandler.class.getSimpleName();

    private boolean isTouched = false;
    /**
     * Starts true, so isSwiping reports true before any ACTION_DOWN arrives.
     */
    private boolean isSwiping = true;

    private float actionDownX = 0;
    private float actionDownY = 0;
    private float actionMoveX = 0;
    private float actionMoveY = 0;

    private float maxSwipeX = 0;
    private float maxSwipeY = 0;

    private boolean isDirectionXChanged = false;
    private boolean isDirectionYChanged = false;

    void handleMotionEvent(@NonNull MotionEvent motionEvent) {
        // Other actions, such as secondary pointer events, match no case and change nothing.
        final int eventAction = motionEvent.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN: {
                isTouched = true;
                isSwiping = false;

                this.actionDownX = motionEvent.getX();
                this.actionDownY = motionEvent.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                actionMoveX = motionEvent.getX();
                actionMoveY = motionEvent.getY();
                updateSwipeState();
                break;
            }

            // isSwiping is left as it was, so callers can still read it after the gesture ends.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // reset
                actionDownX = 0f;
                actionDownY = 0f;
                actionMoveX = 0f;
                actionMoveY = 0f;
                maxSwipeX = 0f;
                maxSwipeY = 0f;
                isDirectionXChanged = false;
                isDirectionYChanged = false;
                isTouched = false;
                break;
            }
        }
    }

    boolean isTouched() {
        return isTouched;
    }

    boolean isSwiping() {
        return isSwiping;
    }

    private void updateSwipeState() {
        // Absolute distances, so moving left and moving right along an axis look the same.
        final float swipeX = Math.abs(actionMoveX - actionDownX);
        final float swipeY = Math.abs(actionMoveY - actionDownY);
        // Set when the current distance is more than 10 below the farthest so far, checked before
        // the maximum grows; with a maximum of 80, 65 gives 75 < 80, true, while 72 gives 82,
        // false.
        isDirectionXChanged = (swipeX + 10f < maxSwipeX);
        isDirectionYChanged = (swipeY + 10f < maxSwipeY);
        maxSwipeX = Math.max(swipeX, maxSwipeX);
        maxSwipeY = Math.max(swipeY, maxSwipeY);
        if (!isSwiping) {
            // Either axis alone is enough: dx 30 and dy 60 count as a swipe.
            isSwiping = (Math.abs(actionMoveX - actionDownX) > 50 || Math.abs(actionMoveY - actionDownY) > 50);
        }
    }

    @Override
    public String toString() {
        return "TouchGestureHandler{" +
                "isTouched=" + isTouched +
                ", isSwiping=" + isSwiping +
                ", actionDownX=" + actionDownX +
                ", actionDownY=" + actionDownY +
                ", actionMoveX=" + actionMoveX +
                ", actionMoveY=" + actionMoveY +
                ", maxSwipeX=" + maxSwipeX +
                ", maxSwipeY=" + maxSwipeY +
                ", isDirectionXChanged=" + isDirectionXChanged +
                ", isDirectionYChanged=" + isDirectionYChanged +
                '}';
    }
}
