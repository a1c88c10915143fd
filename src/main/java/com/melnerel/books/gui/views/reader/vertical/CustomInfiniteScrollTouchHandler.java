/*
 * Turns the end of a vertical swipe into an animated auto scroll run by the shared ScrollCloser. A
 * new touch can interrupt a running scroll, which is then either resumed or replaced.
 * onBeforeTouchEventProcess stops the scroll, stores its signed current point in
 * touchPoint.offsetY and sets resumeAfterTouch. shouldMovePageWithSwipe clears that flag once the
 * finger travels far enough to count as a swipe. onSwipeEnd folds offsetY into the new distance
 * and reuses the previous duration, and onTouchUp resumes the stopped scroll if no swipe took
 * over, then clears offsetY.
 */
package com.melnerel.books.gui.views.reader.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlIntHolder;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.ScrollCloser;
import com.melnerel.books.gui.views.reader.TouchPoint;
import com.melnerel.books.utils.Log;

// Handles touch events to provide auto texts scrolling after user lifts the finger.
// Automatically re-schedule auto scrolling in case of another click during it's automatic scrolling.
public class CustomInfiniteScrollTouchHandler extends InfiniteScrollTouchHandler {

    private static final String TAG = CustomInfiniteScrollTouchHandler.class.getSimpleName();
    /**
     * Set when a touch stops a running scroll; if still set at touch up, the stopped scroll is
     * resumed instead of replaced.
     */
    private boolean resumeAfterTouch = false;
    /**
     * Duration of the last scroll this handler started, reused when an interrupted scroll is
     * redirected.
     */
    private int lastAutoScrollDuration;
    /**
     * Fling bonus, 70% of the visible height, computed on the first fling and kept afterwards.
     */
    private int extendedScrollDistance = 0;

    public CustomInfiniteScrollTouchHandler(@NonNull Context context, @NonNull BookViewer bookViewer, @NonNull ScrollCloser scrollCloser, @NonNull TouchPoint touchPoint) {
        super(context, bookViewer, scrollCloser, touchPoint);
    }

    // try to auto scroll after swipe up or down from last read position
    @Override
    protected synchronized void onSwipeEnd(@NonNull Book book, @NonNull AlBookEng bookEngine, int currentOffsetX, int yOld_yNew) {
        int totalContentHeightForOnePage = bookViewer.getVisibleContentHeight();
        if (touchPoint.doIt && touchPoint.isSwipingY && yOld_yNew != 0 && totalContentHeightForOnePage > 0) {
            boolean shouldScroll = true;

            // The duration becomes a line from 3000 ms at a twenty-fifth of a page to 600 ms at a
            // full page, with A = -2500/h and B = 3100; for example, h = 1000 gives A = -2.5. Both
            // are computed only while one is zero, so the first swipe's height is kept.
            if (scrollTimeCalculateKoefA == 0 || scrollTimeCalculateKoefB == 0) {
                scrollTimeCalculateKoefA = (float) (2400.f / (totalContentHeightForOnePage / 25.f - totalContentHeightForOnePage));
                scrollTimeCalculateKoefB = 600.f - scrollTimeCalculateKoefA * totalContentHeightForOnePage;
            }

            // True for a downward swipe with positive offsetY or an upward one with negative
            // offsetY. Next-page scrolls are recorded with sign +1 and a downward swipe takes the
            // previous-page branch, so this is a swipe against the interrupted scroll.
            boolean isCurrentTouchCausesScrolling = touchPoint.offsetY != 0 && (touchPoint.last_y > touchPoint.start_y && touchPoint.offsetY > 0 || touchPoint.last_y < touchPoint.start_y && touchPoint.offsetY < 0);
            // A fling: not selecting, under 300 ms from touch down and at least 50 px of travel;
            // only flings get the bonus.
            boolean isRegularTouch = !isInSelectingMode() && System.currentTimeMillis() - touchPoint.startTouchTimestamp < 300 && Math.abs(yOld_yNew) >= 50;
            int extraScrollDistance = 0;
            if (isRegularTouch) {
                if (extendedScrollDistance == 0) {
                    extendedScrollDistance = Math.round(0.7f * totalContentHeightForOnePage);
                }
                extraScrollDistance = extendedScrollDistance;
            }
            AlIntHolder newPos = new AlIntHolder(0);
            AlIntHolder endPoint = new AlIntHolder(totalContentHeightForOnePage);
            int cachedDistY = 0;

            // Resuming after an interruption keeps the previous duration instead of deriving a new
            // one from the end point.
            if (lastAutoScrollDuration > 0 && touchPoint.offsetY != 0) {
                cachedDistY = lastAutoScrollDuration;
            }

            // A downward swipe goes backward; at read position 0 it still runs if an interrupted
            // scroll left an offset to finish.
            if (touchPoint.last_y > touchPoint.start_y && (book.getReadPosition() != 0 || touchPoint.offsetY != 0)) {
                // Example with h = 1000: a 200 px fling after stopping at offsetY = -300 gives
                // swipeDistY = 500 and distY = 1200. That exceeds the page, so the 700 px bonus is
                // removed.
                int swipeDistY = yOld_yNew - touchPoint.offsetY;
                int distY = swipeDistY + extraScrollDistance;
                if (touchPoint.offsetY != 0 && !isCurrentTouchCausesScrolling && distY > totalContentHeightForOnePage) {
                    distY -= extraScrollDistance;
                }

                // A reversing swipe no longer than the stored offset skips the engine lookup; the
                // closer gets end point 0 and position -3.
                if (isCurrentTouchCausesScrolling && Math.abs(touchPoint.offsetY) >= Math.abs(yOld_yNew)) {
                    endPoint.value = 0;
                    newPos.value = -3;
                } else {
                    bookEngine.getScrollShift(false, distY, endPoint, newPos, false);

                    // A full page marks the target -1, except for a fling with negative yOld_yNew
                    // after a scroll stopped at positive offsetY.
                    if ((Math.abs(endPoint.value) >= totalContentHeightForOnePage) && (yOld_yNew >= 0 || touchPoint.offsetY <= 0 || !isRegularTouch)) {
                        newPos.value = -1;
                    }
                }

                if (cachedDistY == 0) {
                    cachedDistY = calculateAutoScrollDuration(endPoint.value);
                }

                // Starts only if the access checker, when present, allows it and no scroll runs;
                // lastAutoScrollDuration is updated only on a real start.
                if ((actionAccessChecker == null || actionAccessChecker.hasAccessToPreviousPage(book)) && !scrollCloser.isWorking()) {
                    scrollCloser.start(false, swipeDistY, endPoint.value, totalContentHeightForOnePage, newPos.value, cachedDistY);
                    lastAutoScrollDuration = cachedDistY;
                }
            } else if (touchPoint.last_y < touchPoint.start_y) {
                int distY = -yOld_yNew + touchPoint.offsetY;
                int shift;
                // On the last page only the gap up to lastPageBottomOffset is scrolled. If the
                // free space is outside [0, lastPageBottomOffset), which includes whenever that
                // offset is 0, nothing starts.
                if (book.isOnTheLastPage()) {
                    int shiftForLastPage = bookViewer.getFreeSpaceUnderCurrentPage();
                    if (shiftForLastPage >= 0 && shiftForLastPage < lastPageBottomOffset) {
                        distY = lastPageBottomOffset - shiftForLastPage + touchPoint.offsetY;
                    } else {
                        shouldScroll = false;
                    }
                    shift = distY;
                } else {
                    // The bonus enters only the engine lookup, not the distY given to the closer,
                    // and is dropped when an interrupted scroll would exceed a page.
                    shift = distY + extraScrollDistance;
                    if (touchPoint.offsetY != 0 && !isCurrentTouchCausesScrolling && Math.abs(shift) > totalContentHeightForOnePage) {
                        shift -= extraScrollDistance;
                    }
                }

                if (shouldScroll) {
                    bookEngine.getScrollShift(true, shift, endPoint, newPos, false);
                    // An end point of a full page or more marks the target -2.
                    if (endPoint.value >= totalContentHeightForOnePage) {
                        newPos.value = -2;
                    }

                    if (cachedDistY == 0) {
                        cachedDistY = calculateAutoScrollDuration(endPoint.value);
                    }

                    if ((actionAccessChecker == null || actionAccessChecker.hasAccessToNextPage(book)) && !scrollCloser.isWorking()) {
                        scrollCloser.start(true, distY, endPoint.value, totalContentHeightForOnePage, newPos.value, cachedDistY);
                        lastAutoScrollDuration = cachedDistY;
                    }
                }
            } else {
                Log.w(TAG, "No auto scrolling!");
            }
        }

        // Reset after each swipe end; updateIsSwipingFlagOnTouchDownEvent may set it again on the
        // next touch down.
        touchPoint.isSwipingY = false;
        bookViewer.postInvalidate();
    }

    @Override
    protected void onBeforeTouchEventProcess() {
        // Skipped during a selection edge scroll so that scroll isn't cancelled by the touch
        // driving it.
        if (scrollCloser.isWorking() && !isInSwitchPageWhileSelectingArea) {
            // Signed +1 toward the next page and -1 toward the previous; read by onSwipeEnd and
            // isInAutoScrollingState.
            touchPoint.offsetY = scrollCloser.getCurrentPoint() * (scrollCloser.isWorkWithNext() ? 1 : -1);
            scrollCloser.stopAndCancel(true);
            resumeAfterTouch = true;
        }
    }

    @Override
    protected void updateIsSwipingFlagOnTouchDownEvent() {
        // A touch that interrupted a scroll already counts as a vertical swipe, so onSwipeEnd's
        // isSwipingY check passes for it.
        touchPoint.isSwipingY |= touchPoint.offsetY != 0;
    }

    @Override
    protected void onTouchUp(@NonNull MotionEvent event, @NonNull AlBookEng bookEngine, @NonNull Book book,
                                int contentViewTop, int yOld_yNew, boolean isSwipeMove) {

        // The incoming isSwipeMove is ignored; the parent receives resumeAfterTouch instead.
        super.onTouchUp(event, bookEngine, book, contentViewTop, yOld_yNew, resumeAfterTouch);
        if (resumeAfterTouch) {
            resumeAfterTouch = false;
            scrollCloser.resume();
        }

        // Cleared last, after the parent handler and any resume, so the next touch starts without
        // an offset.
        touchPoint.offsetY = 0;
    }

    @Override
    protected void drawTapZones(@NonNull Canvas canvas, @NonNull Paint debugPaint) {
        // do nothing
    }

    @Override
    protected boolean isInAutoScrollingState() {
        // Also true between interruption and touch up, while offsetY holds the stopped position.
        return touchPoint.offsetY != 0 || scrollCloser.isWorking();
    }

    @Override
    protected boolean shouldMovePageWithSwipe(int frameCount, int yOld_yNew) {
        boolean result = false;
        // Clearing resumeAfterTouch lets onSwipeEnd's new scroll replace the stopped one rather
        // than resume it at touch up.
        if (Math.abs(yOld_yNew) >= offsetForSwipeToStart) {
            touchPoint.isTap = false;
            touchPoint.doIt = true;
            touchPoint.isSwipingY = true;
            result = true;
            resumeAfterTouch = false;
        }
        return result;
    }
}
