package com.melnerel.books.gui.views.reader.horizontal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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

public class DecreasingPilePageDrawer extends PilePageDrawer {

    private static final String LOG_TAG = DecreasingPilePageDrawer.class.getSimpleName();

    public DecreasingPilePageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer, @Nullable Interpolator globalInterpolator) {
        super(book, bookViewer, globalInterpolator);
    }

    /**
     * This method draws the next page of the book
     * which has been shifted to the left, with the current page also shifted to the left.
     * <p>
     * But the next page bitmap is being proportionally scaled down (+alpha), the more is page scrolled to the left.
     * So it's a gradually decreasing page of the book that is hidden at the bottom side of the current page.
     */
    @Override
    protected void drawWithNextPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap currentPageBitmap, @NonNull AlBitmap nextPageBitmap, int shiftXAmount, int showNextPageLimit) {

        final int totalWidth = bookViewer.getWidth();

        if (totalWidth > 0) {

            // Fraction of the view width already shifted, e.g. 270 px of a 1080 px view gives
            // 0.25.
            final float currentShiftFactor = ((float) shiftXAmount) / ((float) totalWidth);

            // The next page is contracted by up to 10%, proportionally to the shift.

            // Source rectangle covering the whole bitmap.
            Rect src = new Rect(0, 0, nextPageBitmap.bmp.getWidth() - 1, nextPageBitmap.bmp.getHeight() - 1);
            // At full shift the page loses 10% of each dimension in total, split between the two
            // sides.
            float scaleFactor = 0.1f;
            // For a 1080 px wide bitmap this is 54 px per side at full shift.
            float pageHorizontalContractionAmount = (nextPageBitmap.bmp.getWidth() * scaleFactor) / 2;
            float pageVerticalContractionAmount = (nextPageBitmap.bmp.getHeight() * scaleFactor) / 2;

            // Now we calculate the destination rectangle which is slightly contracted inside of the bitmap.
            int horizontalContractionAmount = Math.round(pageHorizontalContractionAmount * currentShiftFactor);
            // With the 0.25 factor from above, a 1920 px high bitmap gives round(96 * 0.25) = 24
            // px.
            int verticalContractionAmount = Math.round(pageVerticalContractionAmount * currentShiftFactor);
            // Right and bottom subtract twice the inset, and Rect takes coordinates rather than
            // sizes, so the right side ends up three insets in from the edge, not one.
            Rect dst = new Rect(
                    horizontalContractionAmount,
                    verticalContractionAmount,
                    Math.round(nextPageBitmap.bmp.getWidth() - (horizontalContractionAmount * 2)),
                    Math.round(nextPageBitmap.bmp.getHeight() - (verticalContractionAmount * 2))
            );

            // The caller's limit is applied as the next page's alpha; it is reset to 255
            // afterwards so the top page is drawn opaque.
            paint.setAlpha(showNextPageLimit);
            canvas.drawBitmap(
                    nextPageBitmap.bmp,
                    src, // the whole next page
                    dst, // but drawn slightly contracted
                    paint
            );
        } else
            canvas.drawBitmap(nextPageBitmap.bmp, 0, 0, paint);

        // The top page must be opaque whichever branch ran above, because the zero-width branch
        // never changed the alpha.
        paint.setAlpha(255);
        // Draw the current page as usual.
        canvas.drawBitmap(currentPageBitmap.bmp, shiftXAmount - totalWidth, 0, paint);
        paint.setAlpha(255);
    }

    /**
     * This method draws the previous page of the book
     * which has been shifted to the right.
     * <p>
     * The current page bitmap is being proportionally scaled down, the more is page scrolled to the right.
     * So it's a gradually decreasing page of the book that is hidden at the bottom side of the previous page.
     */
    @Override
    protected void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap currentPageBitmap, @NonNull AlBitmap previousPageBitmap, int shiftXAmount, int hideCurrentPageLimit) {

        final int totalHorizontalWidth = bookViewer.getWidth();

        // A zero width would make the shift factor divide by zero, so the page is drawn unscaled
        // instead.
        if (totalHorizontalWidth > 0) {

            // The further the current page is shifted to the right,
            // the smaller the page will be drawn while the previous page is pulled from the left.
            final float currentShiftFactor = ((float) shiftXAmount) / ((float) totalHorizontalWidth);

            // The current page is contracted by up to 10%, proportionally to the shift.

            // Source rectangle covering the whole bitmap.
            Rect src = new Rect(0, 0, currentPageBitmap.bmp.getWidth() - 1, currentPageBitmap.bmp.getHeight() - 1);
            float scaleFactor = 0.1f;
            float pageHorizontalContractionAmount = (currentPageBitmap.bmp.getWidth() * scaleFactor) / 2;
            float pageVerticalContractionAmount = (currentPageBitmap.bmp.getHeight() * scaleFactor) / 2;

            // Now we calculate the destination rectangle which is slightly contracted inside of the bitmap.
            int horizontalContractionAmount = Math.round(pageHorizontalContractionAmount * currentShiftFactor);
            int verticalContractionAmount = Math.round(pageVerticalContractionAmount * currentShiftFactor);
            Rect dst = new Rect(
                    horizontalContractionAmount,
                    verticalContractionAmount,
                    Math.round(currentPageBitmap.bmp.getWidth() - (horizontalContractionAmount * 2)),
                    Math.round(currentPageBitmap.bmp.getHeight() - (verticalContractionAmount * 2))
            );

            canvas.drawBitmap(
                    currentPageBitmap.bmp,
                    src, // the whole current page
                    dst, // but drawn slightly contracted
                    paint
            );
        } else
            canvas.drawBitmap(currentPageBitmap.bmp, 0, 0, paint);

        // This alpha is overwritten at once, so the hide limit has no effect on what is drawn.
        paint.setAlpha(hideCurrentPageLimit);
        paint.setAlpha(255);

        // Draw the previous page as usual, but starting from negative X.
        // Previous page will move towards the X == 0 with time.
        // So we "pull" the previous page from the left of the screen.
        canvas.drawBitmap(previousPageBitmap.bmp, shiftXAmount - totalHorizontalWidth, 0, paint);
        paint.setAlpha(255);
    }

    /**
     * This method calculates the alpha value of the lower page from the current shift.
     */
    @Override
    protected int getLowerPageAlpha(int shiftXAmount, int totalHorizontalWidth) {
        // This simplifies to shiftXAmount / totalHorizontalWidth, e.g. 270 of 1080 gives 0.25; a
        // zero width divides by zero.
        final float currentShiftFactor = 1.0f - (float) (totalHorizontalWidth - shiftXAmount) / totalHorizontalWidth;
        return getLowerPageAlpha(currentShiftFactor);
    }
}
