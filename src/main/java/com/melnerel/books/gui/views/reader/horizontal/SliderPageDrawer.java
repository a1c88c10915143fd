package com.melnerel.books.gui.views.reader.horizontal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;

import unnamed.ScrollPageDrawer;

/**
 * This class is responsible for drawing
 * the currently displayed page.
 * It also draws the animated transition to the previous or the next page.
 */

public class SliderPageDrawer extends ScrollPageDrawer {

    private static final String LOG_TAG = SliderPageDrawer.class.getSimpleName();

    public SliderPageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer, @Nullable Interpolator globalInterpolator) {
        super(book, bookViewer, globalInterpolator);
    }

    /**
     * This method draws the next page of the book
     * which has been shifted to the left.
     * The current page is also shifted to the left.
     */
    @Override
    protected void drawWithNextPageShiftedHorizontal(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap currentPageBitmap, @NonNull AlBitmap nextPageBitmap, int shiftXAmount) {
        paint.setAlpha(255);
        // The current page sits exactly one view width to the left of the next page, so the two
        // move together without a gap.
        canvas.drawBitmap(currentPageBitmap.bmp, shiftXAmount - bookViewer.getWidth(), 0, paint);
        canvas.drawBitmap(nextPageBitmap.bmp, shiftXAmount, 0, paint);
    }

    /**
     * This method draws the previous page of the book
     * which has been shifted to the right.
     * The current page is shifted to the right by the same amount.
     */
    @Override
    protected void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap currentPageBitmap, @NonNull AlBitmap previousPageBitmap, int shiftXAmount) {
        paint.setAlpha(255);
        // The previous page is placed one view width to the left of the current page, so both
        // slide right together.
        canvas.drawBitmap(previousPageBitmap.bmp, shiftXAmount - bookViewer.getWidth(), 0, paint);
        canvas.drawBitmap(currentPageBitmap.bmp, shiftXAmount, 0, paint);
    }


}
