package com.melnerel.books.gui.views.reader.horizontal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.IPageDrawer;
import com.melnerel.books.gui.views.reader.ScrollCloser;
import com.melnerel.books.gui.views.reader.TouchPoint;

/**
 * This class is responsible for drawing
 * the currently displayed page.
 * This class doesn't draw the animated transition to the previous or the next page.
 * It simply redraws the pages.
 */

public class NoAnimationPageDrawer implements IPageDrawer {

    /**
     * Owned by this drawer and set to null in free(), so it must not be used after free().
     */
    private ScrollCloser scrollCloser;

    public NoAnimationPageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer) {
        scrollCloser = new ScrollCloser(book, bookViewer);
    }

    @Override
    public void clearCachedPages() {
        // Do nothing.
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap bitmap, @NonNull TouchPoint touchPoint) {
        // The touch state is ignored, so swipes cause no visual shift.
        canvas.drawBitmap(bitmap.bmp, 0, 0, paint);
    }

    @NonNull
    @Override
    public ScrollCloser getScrollCloser() {
        return scrollCloser;
    }

    @Override
    public void free() {
        // The closer is freed before its reference is dropped, so its resources are released as
        // well.
        scrollCloser.free();
        scrollCloser = null;
    }
}
