/*
 * Base page renderer holding the book, its viewer and scroll animator, plus at most one cached
 * neighbour page bitmap. By default it draws the current page bitmap at the origin.
 * prepareNextPage and preparePrevPage fetch a neighbour only when it is not already cached, and
 * each discards the opposite one, so only one direction is kept at a time.
 */
package com.melnerel.books.gui.views.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.melnerel.books.data.book.Book;

public abstract class PageDrawer implements IPageDrawer {
    @NonNull
    protected final Book book;
    @NonNull
    protected final BookViewer bookViewer;
    @NonNull
    protected final ScrollCloser scrollCloser;
    @Nullable
    protected AlBitmap prevPage;
    @Nullable
    protected AlBitmap nextPage;

    public PageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer, @NonNull ScrollCloser scrollCloser) {
        this.bookViewer = bookViewer;
        this.book = book;
        this.scrollCloser = scrollCloser;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull Paint p, @NonNull AlBitmap alBitmap, @NonNull final TouchPoint touchPoint) {
        c.drawBitmap(alBitmap.bmp, 0, 0, p);
    }

    /**
     * Marks the gesture as done so touch handling stops, then requests a redraw after 1 ms.
     */
    protected void stopAnyScroll(@NonNull TouchPoint touchPoint) {
        touchPoint.doIt = true;
        postInvalidateDelayed(1);
    }

    protected void postInvalidateDelayed(int delay) {
        bookViewer.postInvalidateDelayed(delay);
    }

    @Override
    public void clearCachedPages() {
        this.prevPage = this.nextPage = null;
    }

    @NonNull
    @Override
    public ScrollCloser getScrollCloser() {
        return this.scrollCloser;
    }

    protected void prepareNextPage() {
        if (this.nextPage == null) {
            this.nextPage = this.book.getNextPage();
            this.prevPage = null;
        }
    }

    protected void preparePrevPage() {
        if (this.prevPage == null) {
            this.prevPage = this.book.getPreviousPage();
            this.nextPage = null;
        }
    }

    /**
     * Releases the scroll animator's book and view references.
     */
    @Override
    public void free() {
        scrollCloser.free();
    }
}
