package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.ViewConfiguration;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.OnPageTouchEventHandler;
import com.melnerel.books.gui.views.reader.ScrollCloser;
import com.melnerel.books.gui.views.reader.TouchPoint;

/**
 * Horizontal page switching: taps in the left or right zone turn the page, a horizontal move past
 * the touch slop starts a swipe.
 */
public abstract class SwipeTouchHandler extends OnPageTouchEventHandler {

    /**
     * Duration of an animation over the whole view width.
     */
    private static final int PAGE_SCROLL_DURATION_MS = 350;

    /**
     * Minimum horizontal move, in px scaled for the screen density, before a drag counts as a
     * swipe.
     */
    private final int swipeThreshold;
    private float tapZoneRelativeWidth;
    /**
     * Upper limit of a tap zone's width in px; 0 means no limit.
     */
    private int tapZoneMaxWidth = 0;

    public SwipeTouchHandler(@NonNull Context context, @NonNull BookViewer bookViewer, @NonNull ScrollCloser scrollCloser,
                             @NonNull TouchPoint touchPoint, float tapZoneRelativeWidth) {
        super(context, bookViewer, scrollCloser, touchPoint);
        this.tapZoneRelativeWidth = tapZoneRelativeWidth;
        this.swipeThreshold = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTapToSwitchPageZoneParams(float relativeZoneWidth, int maxZoneWidth) {
        this.tapZoneRelativeWidth = relativeZoneWidth;
        this.tapZoneMaxWidth = maxZoneWidth;
    }

    private int getTapZoneWidth() {
        // Example: a 1080 px wide viewer at relative width 0.25 gives 270 px. A max of 200 then
        // caps it at 200.
        int width = Math.round(bookViewer.getWidth() * tapZoneRelativeWidth);
        return tapZoneMaxWidth > 0 ? Math.min(width, tapZoneMaxWidth) : width;
    }

    @Override
    protected boolean switchPageOnTap(@NonNull Book book) {
        final int zoneWidth = getTapZoneWidth();
        // The comparisons are strict, so a tap exactly on the zone edge falls to the middle. A tap
        // in a zone is consumed even on the first or last page, where nothing moves.
        if (touchPoint.last_x < zoneWidth) {
            if (book.getReadPosition() > 0) {
                scrollToPreviousPage(book);
            }
            return true;
        } else if (touchPoint.last_x > bookViewer.getWidth() - zoneWidth) {
            if (!book.isOnTheLastPage()) {
                scrollToNextPage(book);
            }
            return true;
        }
        // A tap in the middle is left to the listener (it toggles the reader controls).
        return false;
    }

    @Override
    protected void drawTapZones(@NonNull Canvas canvas, @NonNull Paint paint) {
        final int zoneWidth = getTapZoneWidth();
        // Uses the same widths that switchPageOnTap tests, so the drawn zones match the tap areas.
        canvas.drawRect(0, 0, zoneWidth, bookViewer.getHeight(), paint);
        canvas.drawRect(bookViewer.getWidth() - zoneWidth, 0, bookViewer.getWidth(), bookViewer.getHeight(), paint);
    }

    @Override
    protected void updateIsSwipingFlagOnTouchDownEvent() {
        // Every touch starts as not swiping. shouldMovePageWithSwipe sets the flag once the move
        // qualifies.
        touchPoint.isSwipingX = false;
    }

    @Override
    protected void processTouchInSelectionMode(@NonNull AlBookEng eng, @NonNull Book book, float x, float y) {
        // Pages are not switched while a selection handle is dragged.
    }

    @Override
    protected boolean shouldMovePageWithSwipe(int dX, int dY) {
        // No new swipe starts while a closing animation runs. The move must reach the slop
        // horizontally and be at least as horizontal as vertical, so a 45° move counts.
        if (!scrollCloser.isWorking() && Math.abs(dX) >= swipeThreshold && Math.abs(dX) >= Math.abs(dY)) {
            // From here on this touch is handled as a swipe, not a tap.
            touchPoint.isTap = false;
            touchPoint.doIt = true;
            touchPoint.isSwipingX = true;
            return true;
        }
        return false;
    }

    /**
     * Animates the page from fromX to toX, then closes as closingType says (ScrollCloser.TO_PREV,
     * TO_NEXT or TO_NOTHING).
     */
    protected void animateHorizontalScroll(@NonNull Book book, @NonNull ScrollCloser closer, int fromX, int toX,
                                           int closingType, boolean next) {
        final int width = bookViewer.getWidth();
        // Before layout (width 0), during another animation, or when the access checker refuses,
        // the call is dropped silently.
        if (width <= 0 || closer.isWorking()
                || (actionAccessChecker != null && !actionAccessChecker.isAllowedToScroll(book, closingType))) {
            return;
        }
        closer.start(next, fromX, toX, width, closingType, PAGE_SCROLL_DURATION_MS);
    }
}
