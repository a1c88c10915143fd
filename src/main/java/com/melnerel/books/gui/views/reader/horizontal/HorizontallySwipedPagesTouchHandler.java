package com.melnerel.books.gui.views.reader.horizontal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.ScrollCloser;
import com.melnerel.books.gui.views.reader.TouchPoint;

import unnamed.SwipeTouchHandler;

/**
 * This class is responsible for handling
 * horizontal swipes to the next or the previous page with various animated transitions.
 */

public class HorizontallySwipedPagesTouchHandler extends SwipeTouchHandler {

    private static final String LOG_TAG = HorizontallySwipedPagesTouchHandler.class.getSimpleName();

    public HorizontallySwipedPagesTouchHandler(@NonNull Context context, @NonNull BookViewer bookViewer, @NonNull ScrollCloser scrollCloser, @NonNull TouchPoint touchPoint, float dpi) {
        super(context, bookViewer, scrollCloser, touchPoint, dpi);
    }

    @Override
    protected void onSwipeEnd(@NonNull Book book, @NonNull AlBookEng engine, int totalCurrentPageOffsetX, int verticalScrollCloseDestination) {

        // Only a finished horizontal swipe that actually moved the page leads to an animation.
        if (touchPoint.doIt && touchPoint.isSwipingX && totalCurrentPageOffsetX != 0) {

            int viewWidth = bookViewer.getWidth();

            // Closing types: -1 to the previous page, -2 to the next page, -3 back to the current page.
            if (totalCurrentPageOffsetX > 0 && book.getReadPosition() > 0) { // Horizontal scroll to the previous page

                // The previous page slides in from the left, so committing ends at the full width
                // and snapping back ends at 0.
                int toX = Math.abs(totalCurrentPageOffsetX) > viewWidth * 0.1f ? viewWidth : 0;
                int closingType = Math.abs(totalCurrentPageOffsetX) > viewWidth * 0.1f ? -1 : -3;

                this.animateHorizontalScroll(book, scrollCloser, totalCurrentPageOffsetX, toX, closingType, false);

            } else if (totalCurrentPageOffsetX < 0 && !book.isOnTheLastPage()) { // Horizontal scroll to the next page

                int toX = Math.abs(totalCurrentPageOffsetX) > viewWidth * 0.1f ? 0 : viewWidth;
                // A negative offset is turned into the next page's position on screen, e.g. -300
                // in a 1080 px view gives 780.
                int currentPageRealOffsetX = totalCurrentPageOffsetX + viewWidth;
                int closingType = Math.abs(totalCurrentPageOffsetX) > viewWidth * 0.1f ? -2 : -3;

                this.animateHorizontalScroll(book, scrollCloser, currentPageRealOffsetX, toX, closingType, true);

            }
        }

        // End horizontal swiping
        touchPoint.isSwipingX = false;

        // Redraw so the page is shown in its final, unswiped position.
        bookViewer.postInvalidate();

    }

    /**
     * This method does navigation to the previous page.
     * This looks like scrolling and is supposed to emulate scrolling action.
     */
    @Override
    public void scrollToPreviousPage(@NonNull Book book) {
        // A view that has not been laid out has zero width; the animation is skipped because it
        // would have no distance to travel.
        if (bookViewer.getWidth() > 0)
            this.animateHorizontalScroll(book, scrollCloser, 0, bookViewer.getWidth(), -1, false);
    }

    /**
     * This method does navigation to the next page.
     * This looks like scrolling and is supposed to emulate scrolling action.
     */
    @Override
    public void scrollToNextPage(@NonNull Book book) {
        if (bookViewer.getWidth() > 0)
            this.animateHorizontalScroll(book, scrollCloser, bookViewer.getWidth(), 0, -2, true);
    }
}
