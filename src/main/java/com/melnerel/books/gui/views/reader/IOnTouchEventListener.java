/*
 * Listener for touches on the viewer: one call before each touch, and one on release with the
 * current interaction modes.
 */
package com.melnerel.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

public interface IOnTouchEventListener {
    void onBeforeTouch(@NonNull View view, @NonNull MotionEvent event);
    void onTouchUp(@NonNull View view, @NonNull MotionEvent event, boolean isInSelectionMode, boolean isInLongPressMode, boolean isInScrollMode);
}
