/*
 * Lets a view group take a delegate that decides, for a touched child that may be null, whether
 * that child consumes the touch event.
 */
package com.melnerel.books.gui.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

public interface ITouchSensitiveViewGroup {
    void setIsTouchConsumedDelegate(@Nullable ITouchConsumeDelegate delegate);

    interface ITouchConsumeDelegate {
        boolean isTouchEventConsumedByChild(@Nullable View child, @NonNull MotionEvent ev);
    }
}
