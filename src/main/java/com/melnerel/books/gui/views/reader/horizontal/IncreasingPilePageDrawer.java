package com.melnerel.books.gui.views.reader.horizontal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;

import unnamed.PilePageDrawer;

/**
 * This class is responsible for drawing
 * the currently displayed page.
 * It also draws the animated transition to the previous or the next page.
 */

public class IncreasingPilePageDrawer extends PilePageDrawer {

    private static final String LOG_TAG = IncreasingPilePageDrawer.class.getSimpleName();

    public IncreasingPilePageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer, @Nullable Interpolator globalInterpolator) {
        super(book, bookViewer, globalInterpolator);
    }

    /**
     * This method draws the current page with the given alpha underneath,
     * and the next page on top of it, shifted horizontally by the given amount.
     */
    @Override
    protected void drawWithNextPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap currentPageBitmap, @NonNull AlBitmap nextPageBitmap, int shiftXAmount, int hideCurrentPageLimit) {
        // The lower page fades by the given alpha; the alpha is restored before the sliding page
        // is drawn so that page stays opaque.
        paint.setAlpha(hideCurrentPageLimit);
        canvas.drawBitmap(currentPageBitmap.bmp, 0, 0, paint);
        paint.setAlpha(255);
        // The next page enters from the right, drawn over the current page at shiftXAmount.
        canvas.drawBitmap(nextPageBitmap.bmp, shiftXAmount, 0, paint);
    }

    /**
     * This method draws the previous page with the given alpha underneath,
     * and the current page on top of it, shifted horizontally by the given amount.
     */
    @Override
    protected void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap currentPageBitmap, @NonNull AlBitmap previousPageBitmap, int shiftXAmount, int showPreviousPageLimit) {
        paint.setAlpha(showPreviousPageLimit);
        canvas.drawBitmap(previousPageBitmap.bmp, 0, 0, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(currentPageBitmap.bmp, shiftXAmount, 0, paint);
    }

    @Override
    protected int getLowerPageAlpha(int toX, int totalWidth) {
        // The alpha fraction goes from 1 at toX 0 down to 0 at the full width; a zero width
        // divides by zero.
        return getLowerPageAlpha((float) (totalWidth - toX) / totalWidth);
    }
}
