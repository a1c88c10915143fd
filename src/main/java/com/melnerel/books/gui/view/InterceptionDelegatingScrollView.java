/*
 * A ScrollView whose touch interception can be vetoed by an optional delegate. With a delegate
 * set, a gesture is intercepted only when the delegate allows it and the ScrollView's normal logic
 * also wants it. With no delegate the view behaves as a plain ScrollView.
 */
package com.melnerel.books.gui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InterceptionDelegatingScrollView extends ScrollView {
    private ITouchEventInterceptDelegate delegate;

    public InterceptionDelegatingScrollView(Context context) {
        super(context);
    }

    public InterceptionDelegatingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptionDelegatingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InterceptionDelegatingScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (delegate == null) {
            return super.onInterceptTouchEvent(ev);
        }

        // Short-circuits: when the delegate returns false, super is not called at all, so
        // ScrollView's own intercept bookkeeping skips that event.
        return delegate.allowInterceptTouchEvent(ev) && super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing null restores default ScrollView interception.
     */
    public void setTouchEventInterceptDelegate(@Nullable ITouchEventInterceptDelegate delegate) {
        this.delegate = delegate;
    }

    public interface ITouchEventInterceptDelegate {
        boolean allowInterceptTouchEvent(MotionEvent event);
    }
}
