/*
 * Single-method callback for long taps; the event may be null and a boolean result is returned.
 */
package com.melnerel.books.gui.views;

import android.support.annotation.Nullable;
import android.view.MotionEvent;

public interface ILongTapEventHandler {
    boolean processLongTap(@Nullable MotionEvent event, boolean longTappedId);
}
