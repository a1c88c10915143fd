/*
 * Draws a page turn where one page lies over the other and the lower page fades as the shift
 * changes. The two overridden ScrollPageDrawer hooks pass the shift curX and the viewer's width to
 * the subclass's getLowerPageAlpha. They then hand that alpha to the subclass's six-argument draw
 * methods. getLowerPageAlpha(float) maps the share of the lower page that is covered to that
 * alpha.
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

/**
 * Page drawer where one page lies under the other: the lower page's alpha follows the shift.
 */
public abstract class PilePageDrawer extends ScrollPageDrawer {

    public PilePageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer, @Nullable Interpolator interpolator) {
        super(book, bookViewer, interpolator);
    }

    @Override
    protected void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint outPaint,
                                                          @NonNull AlBitmap curPage, @NonNull AlBitmap prevPage, int curX) {
        // Overload resolution picks the abstract six-argument method of the same name; the alpha
        // is recomputed from the current viewer width on each call.
        drawWithPreviousPageShiftedHorizontally(canvas, outPaint, curPage, prevPage, curX, getLowerPageAlpha(curX, bookViewer.getWidth()));
    }

    @Override
    protected void drawWithNextPageShiftedHorizontal(@NonNull Canvas canvas, @NonNull Paint outPaint,
                                                     @NonNull AlBitmap curPage, @NonNull AlBitmap nextPage, int curX) {
        // The overridden hook's name lacks the final "ly" but the abstract method it calls has it,
        // so a rename must keep both names apart as they are.
        drawWithNextPageShiftedHorizontally(canvas, outPaint, curPage, nextPage, curX, getLowerPageAlpha(curX, bookViewer.getWidth()));
    }

    protected abstract void drawWithNextPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap currentPageBitmap,
                                                                @NonNull AlBitmap nextPageBitmap, int shiftXAmount, int lowerPageAlpha);

    protected abstract void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap currentPageBitmap,
                                                                    @NonNull AlBitmap previousPageBitmap, int shiftXAmount, int lowerPageAlpha);

    /**
     * Subclasses map the shift in pixels, out of totalWidth, to an alpha; the float overload below
     * can do the last step.
     */
    protected abstract int getLowerPageAlpha(int shiftXAmount, int totalWidth);

    /**
     * coveredFactor is the share of the lower page hidden by the upper one: 0 gives full alpha,
     * 1 gives none.
     */
    protected int getLowerPageAlpha(float coveredFactor) {
        // A factor of 0.25 gives three quarters of MAX_ALPHA, rounded; a factor between 0 and 1
        // keeps the result between 0 and MAX_ALPHA.
        return Math.round(MAX_ALPHA * (1.0f - coveredFactor));
    }
}
