/*
 * Layout that takes a touch gesture over from its children once it becomes a downward drag. That
 * means movement down from the touch-down point that is larger than three times the system touch
 * slop and larger than the horizontal movement. For a scaled slop of 16 px, a move 60 px down and
 * 20 px sideways is intercepted; 60 px down and 70 px sideways, or any upward move, is not. Once
 * interception starts, every further move is intercepted too, until the gesture ends.
 */
package com.melnerel.books.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class SwipeDownGestureConsumingRelativeLayout extends RelativeLayout {

    private float startY = 0;
    private float startX = 0;
    private int touchSlop;
    private boolean swiping;

    public SwipeDownGestureConsumingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeDownGestureConsumingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTouchSlop(context);
    }

    public SwipeDownGestureConsumingRelativeLayout(Context context) {
        this(context, null);
    }

    public SwipeDownGestureConsumingRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                swiping = false;
                break;
            case MotionEvent.ACTION_UP:
            // Clearing the state on up or cancel means the next gesture is measured only from its
            // own down event.
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                startY = 0;
                startX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    return true;
                }
                int swipeDistance = Math.round(ev.getY() - startY);
                int swipeDistanceX = Math.abs(Math.round(ev.getX() - startX));
                if (swipeDistance > 0 && swipeDistance > touchSlop && swipeDistance > swipeDistanceX) {
                    swiping = true;
                    return true;
                }
        }

        return false;
    }

    private void initTouchSlop(Context context) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        // Three times the platform slop, so short or wavering drags still reach the children.
        touchSlop = 3 * vc.getScaledTouchSlop();
    }
}
