/*
 * Draws the current page bitmap each frame using the shared touch point, supplies the scroll
 * closer for the touch handler, and clears or frees cached pages.
 */
package com.melnerel.books.gui.views.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlBitmap;

public interface IPageDrawer {
    @NonNull
    ScrollCloser getScrollCloser();

    void onDraw(@NonNull Canvas canvas, @NonNull Paint bitmapPaint, @NonNull AlBitmap currentPage, @NonNull TouchPoint touchPoint);

    void clearCachedPages();

    void free();
}
