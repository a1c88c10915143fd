/*
 * Draws a book page during horizontal paging. While the scroll closer is running, each onDraw
 * steps it, draws the next or previous page at its current point and asks for another frame until
 * the closer switches page; during a horizontal swipe the offset comes from the finger's travel;
 * otherwise the current page is drawn as is. Subclasses supply the shifted drawing by overriding
 * the two drawWith hooks.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.InterpolatingScrollCloser;
import com.melnerel.books.gui.views.reader.PageDrawer;
import com.melnerel.books.gui.views.reader.ScrollCloser;
import com.melnerel.books.gui.views.reader.TouchPoint;

public abstract class ScrollPageDrawer extends PageDrawer {

    private static final String TAG = "ud";

    /**
     * Paint alpha for a fully opaque draw.
     */
    protected static final int MAX_ALPHA = 255;

    public ScrollPageDrawer(@NonNull Book readingBook, @NonNull BookViewer bookViewer, @Nullable Interpolator scrollInterpolator) {
        // A null interpolator selects a plain ScrollCloser; otherwise an InterpolatingScrollCloser
        // applies it.
        super(readingBook, bookViewer, scrollInterpolator == null ? new ScrollCloser(readingBook, bookViewer) : new InterpolatingScrollCloser(readingBook, bookViewer, scrollInterpolator));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas,
                       @NonNull Paint outPaint,
                       @NonNull AlBitmap curPage,
                       @NonNull TouchPoint touchPoint) {
        if (this.scrollCloser.isWorking()) {
            this.scrollCloser.recalculate();
            if (this.scrollCloser.isWorkWithNext()) {
                drawNextPageAnimation(canvas, outPaint, curPage, touchPoint, this.scrollCloser.getCurrentPoint());
            } else {
                drawPrevPageAnimation(canvas, outPaint, curPage, touchPoint, this.scrollCloser.getCurrentPoint());
            }
            // check again just after redraw
            if (!this.scrollCloser.switchPageOnAnimationFinish()) {
                // Requesting a redraw after 1 ms keeps the animation running frame by frame until
                // the closer reports the switch.
                postInvalidateDelayed(1);
            }
        } else if (touchPoint.isSwipingX) {
            // Example: start_x 500 and last_x 300 give delta -200, so the next page is drawn at
            // width plus delta, 880 on a 1080 wide view; last_x 700 gives delta 200 for the
            // previous page. Equal x counts as previous with offset 0.
            int delta = touchPoint.last_x - touchPoint.start_x;

            if (touchPoint.last_x >= touchPoint.start_x) {
                drawPrevPageAnimation(canvas, outPaint, curPage, touchPoint, delta);
            } else {
                drawNextPageAnimation(canvas, outPaint, curPage, touchPoint, bookViewer.getWidth() + delta);
            }
        } else {
            canvas.drawBitmap(curPage.bmp, 0, 0, outPaint);
        }
    }

    private void drawNextPageAnimation(@NonNull Canvas canvas,
                                       Paint outPaint,
                                       AlBitmap curPage,
                                       TouchPoint touchPoint, int curX) {
        // If no next page is prepared, the current page is drawn unshifted and the scroll is
        // stopped instead.
        prepareNextPage();

        if (this.nextPage != null) {
            drawWithNextPageShiftedHorizontal(canvas, outPaint, curPage, this.nextPage, curX);
        } else {
            canvas.drawBitmap(curPage.bmp, 0, 0, outPaint);
            stopAnyScroll(touchPoint);
        }
    }

    private void drawPrevPageAnimation(@NonNull Canvas canvas,
                                       Paint outPaint,
                                       AlBitmap curPage,
                                       TouchPoint touchPoint, int curX) {
        preparePrevPage();

        if (this.prevPage != null) {
            drawWithPreviousPageShiftedHorizontally(canvas, outPaint, curPage, this.prevPage, curX);
        } else {
            canvas.drawBitmap(curPage.bmp, 0, 0, outPaint);
            stopAnyScroll(touchPoint);
        }
    }

    protected void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint outPaint,
                                                @NonNull AlBitmap curPage, @NonNull AlBitmap prevPage, int curX) {
        // The default draws only the current page at alpha 50; alpha is set back to 255 because
        // outPaint is reused by later draws.
        outPaint.setAlpha(50);
        canvas.drawBitmap(curPage.bmp, 0, 0, outPaint);
        outPaint.setAlpha(255);
    }

    protected void drawWithNextPageShiftedHorizontal(@NonNull Canvas canvas, @NonNull Paint outPaint,
                                                     @NonNull AlBitmap curPage, @NonNull AlBitmap nextPage, int curX) {
        // Same default as the previous page hook.
        outPaint.setAlpha(50);
        canvas.drawBitmap(curPage.bmp, 0, 0, outPaint);
        outPaint.setAlpha(255);

    }

}
