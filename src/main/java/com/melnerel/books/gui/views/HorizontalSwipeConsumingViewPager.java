/*
 * A ViewPager that takes over a gesture once a horizontal move passes the touch slop. It does not
 * take over when an optional delegate decides, at the initial touch, that the touched child
 * consumes the gesture. The per-gesture state is set on DOWN and cleared on UP or CANCEL: start x,
 * dragging flag and the child's decision. touchSlop is read once from ViewConfiguration at
 * construction.
 */
package com.melnerel.books.gui.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melnerel.books.utils.ViewUtils;

public class HorizontalSwipeConsumingViewPager extends ViewPager implements ITouchSensitiveViewGroup {

    @Nullable
    private ITouchConsumeDelegate consumeDelegate;
    private float downX;
    private int touchSlop;
    private boolean isDragging;
    private boolean childConsumed = false;

    public HorizontalSwipeConsumingViewPager(Context context) {
        this(context, null);
    }

    public HorizontalSwipeConsumingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        // Resets the per-gesture state so the next DOWN starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isDragging = false;
            downX = 0;
            childConsumed = false;
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    isDragging = false;

                    // The child decision is made once per gesture, at DOWN. Without a delegate,
                    // childConsumed keeps the false left by the last reset.
                    if (consumeDelegate != null) {
                        View child = ViewUtils.getChildBeingTouched(this, ev);
                        childConsumed = consumeDelegate.isTouchEventConsumedByChild(child, ev);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once interception has started, it continues for the rest of the gesture.
                    if (isDragging) {
                        return true;
                    } else {
                        // Example: DOWN at x=100 and MOVE to x=80 gives deltaX=20. With a slop of
                        // 16 pixels that starts dragging. Either direction counts, and vertical
                        // movement is ignored.
                        final int deltaX = Math.round(downX - ev.getX());
                        if (Math.abs(deltaX) > touchSlop && !childConsumed) {
                            isDragging = true;
                            return true;
                        }
                    }
                    break;
            }
        }
        // Every other case falls through to ViewPager's own interception, which also receives the
        // DOWN event.
        return super.onInterceptTouchEvent(ev);
    }

    private void initTouchSlop(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setIsTouchConsumedDelegate(@Nullable ITouchConsumeDelegate delegate) {
        this.consumeDelegate = delegate;
    }
}
