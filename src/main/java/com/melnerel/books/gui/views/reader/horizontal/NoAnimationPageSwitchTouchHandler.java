/*
 * Ends a horizontal swipe by switching pages at once instead of animating a transition. onSwipeEnd
 * reads the shared touchPoint flags and treats the start value as the horizontal offset, whose
 * sign picks the direction. The two navigation methods move the book only when the optional access
 * checker allows it. Swiping state is then cleared and the view is redrawn.
 */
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
 * horizontal swipes to the next or the previous page without scrolling but with immediate switching of pages.
 */

public class NoAnimationPageSwitchTouchHandler extends SwipeTouchHandler {

    public NoAnimationPageSwitchTouchHandler(@NonNull Context context, @NonNull BookViewer bookViewer, @NonNull ScrollCloser scrollCloser, @NonNull TouchPoint touchPoint, float dpi) {
        super(context, bookViewer, scrollCloser, touchPoint, dpi);
    }

    @Override
    protected void onSwipeEnd(@NonNull Book book, @NonNull AlBookEng engine, int animationStartValue, int animationEndValue) {

        // Only a swipe flagged doIt and isSwipingX, with a nonzero offset, can switch pages.
        if (touchPoint.doIt && touchPoint.isSwipingX && animationStartValue != 0) {

            // For example, an offset of 40 goes to the previous page and -40 to the next, unless
            // the book is at read position 0 or on its last page.
            if (animationStartValue > 0 && book.getReadPosition() > 0)
                scrollToPreviousPage(book);
            else if (animationStartValue < 0 && !book.isOnTheLastPage())
                scrollToNextPage(book);

        }

        // End horizontal swiping
        touchPoint.isSwipingX = false;

        // The view is invalidated even when no page changed, so it repaints after the swiping flag
        // is cleared.
        bookViewer.postInvalidate();

    }

    @Override
    public void scrollToPreviousPage(@NonNull Book book) {
        // A null checker allows every move; otherwise a refusal makes the call do nothing.
        if (actionAccessChecker == null || actionAccessChecker.hasAccessToPreviousPage(book))
            book.navigateToPreviousPage();
    }

    @Override
    public void scrollToNextPage(@NonNull Book book) {
        if (actionAccessChecker == null || actionAccessChecker.hasAccessToNextPage(book))
            book.navigateToNextPage();
    }
}
