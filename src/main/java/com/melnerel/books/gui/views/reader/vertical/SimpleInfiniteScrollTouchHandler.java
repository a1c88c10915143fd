/*
 * Variant of the swipe auto scroll that ignores new input while a scroll runs:
 * shouldMovePageWithSwipe refuses to begin a swipe while ScrollCloser is working, and onTouchUp
 * passes that state to the parent. onSwipeEnd asks the engine for the end point of the swipe
 * distance plus a fling bonus, derives the duration from that end point and starts the closer
 * backward or forward. isSwipingY is reset on touch down rather than after the swipe.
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

// Handles touch events to provide auto texts scrolling after user lifts the finger. Skips any user input while auto scrolling is in progress.
public class SimpleInfiniteScrollTouchHandler extends InfiniteScrollTouchHandler {

	private static final String TAG = SimpleInfiniteScrollTouchHandler.class.getSimpleName();
	/**
	 * Fling bonus, 70% of the visible height, computed on the first fling only.
	 */
	private int extendedScrollDistance = 0;

	public SimpleInfiniteScrollTouchHandler(@NonNull Context ctx, @NonNull BookViewer bookViewer, @NonNull ScrollCloser scrollCloser, @NonNull TouchPoint touchPoint) {
		super(ctx, bookViewer, scrollCloser, touchPoint);
	}

	// try to auto scroll after swipe up or down from last read position
	@Override
	protected synchronized void onSwipeEnd(@NonNull Book book, @NonNull AlBookEng bookEngine, int currentTop, int distY) {
		int totalContentHeightForOnePage = bookViewer.getVisibleContentHeight();
		if (touchPoint.doIt && touchPoint.isSwipingY && distY != 0 && totalContentHeightForOnePage > 0) {
			boolean shouldScroll = true;

			// Same duration line as the other handler, fixed at the first swipe's height.
			if (scrollTimeCalculateKoefA == 0 || scrollTimeCalculateKoefB == 0) {
				scrollTimeCalculateKoefA = (float) (2400.f / (totalContentHeightForOnePage / 25.f - totalContentHeightForOnePage));
				scrollTimeCalculateKoefB = 600.f - scrollTimeCalculateKoefA * totalContentHeightForOnePage;
			}

			long eventDuration = System.currentTimeMillis() - touchPoint.startTouchTimestamp;
			// Fling: not selecting, under 300 ms and at least 50 px; only flings get the bonus.
			boolean isRegularTouch = !isInSelectingMode() && eventDuration < 300 && Math.abs(distY) >= 50;
			int extraScrollDistance = 0;
			if (isRegularTouch) {
				if (extendedScrollDistance == 0) {
					extendedScrollDistance = Math.round(0.7f * totalContentHeightForOnePage);
				}
				extraScrollDistance = extendedScrollDistance;
			}
			AlIntHolder newPos = new AlIntHolder(0);
			AlIntHolder endPoint = new AlIntHolder(totalContentHeightForOnePage);

			// Downward swipe; at read position 0 it falls through to the warning.
			if (touchPoint.last_y > touchPoint.start_y && book.getReadPosition() != 0) {
				// Example with h = 1000: a 200 px fling asks the engine for 900 px; an end point
				// of 900 then gives -2.5 * 900 + 3100 = 850 ms.
				int shift = distY + extraScrollDistance;
				bookEngine.getScrollShift(false, shift, endPoint, newPos, false);

				// Reaching a full page back, or the book start (a target of 0 would not move), sets -1 so
				// the closer switches to the previous page.
				if (Math.abs(endPoint.value) >= totalContentHeightForOnePage || newPos.value == 0) {
					newPos.value = -1;
				}
				// Holds a duration in milliseconds despite its name.
				int distanceY = calculateAutoScrollDuration(endPoint.value);

				Log.v(TAG, "onTouchUp_PREV: touchPoint.offsetY = " + touchPoint.offsetY + "; distanceY = " + distY +
						"; endPoint = " + endPoint.value + "; shift = " + shift + "; newPos = " + newPos.value + "; isExtendedScroll = " +
						isRegularTouch + "; duration = " + distanceY);
				if (actionAccessChecker == null || actionAccessChecker.hasAccessToPreviousPage(book)) {
					if (!scrollCloser.isWorking()) {
						// The closer gets the swipe distance without the bonus and the full view
						// height, and starts only if idle.
						scrollCloser.start(false, distY, endPoint.value, bookViewer.getHeight(), newPos.value, distanceY);
					}
				}
			} else
			if (touchPoint.isSwipingY && touchPoint.last_y < touchPoint.start_y) {
				// Upward swipe: distY is negated to give a forward shift.
				int shift = -distY;
				int swipeDistY;
				// On the last page only the gap up to lastPageBottomOffset is scrolled, with no
				// bonus; free space outside [0, lastPageBottomOffset) stops it.
				if (book.isOnTheLastPage()) {
					int shiftForLastPage = bookViewer.getFreeSpaceUnderCurrentPage();
					if (shiftForLastPage >= 0 && shiftForLastPage < lastPageBottomOffset) {
						shift = lastPageBottomOffset - shiftForLastPage;
					} else {
						shouldScroll = false;
					}
					swipeDistY = shift;
				} else {
					// Elsewhere the closer gets the plain swipe distance, while the engine lookup
					// includes the bonus.
					swipeDistY = shift;
					shift += extraScrollDistance;
				}

				if (shouldScroll) {
					bookEngine.getScrollShift(true, shift, endPoint, newPos, false);
					// A full page or more marks the target -2.
					if (endPoint.value >= totalContentHeightForOnePage) {
						newPos.value = -2;
					}

					int distanceY = calculateAutoScrollDuration(endPoint.value);
					if (actionAccessChecker == null || actionAccessChecker.hasAccessToNextPage(book)) {
						if (!scrollCloser.isWorking()) {
							scrollCloser.start(true, swipeDistY, endPoint.value, bookViewer.getHeight(), newPos.value, distanceY);
						}
					}
				}
			} else {
				Log.w(TAG, "No auto scrolling!");
			}
		}

		// Redraws whether or not a scroll started.
		bookViewer.postInvalidate();
	}

	@Override
	protected void updateIsSwipingFlagOnTouchDownEvent() {
		// Reset here because onSwipeEnd in this variant leaves it set.
		touchPoint.isSwipingY = false;
	}

	@Override
	protected void onTouchUp(@NonNull MotionEvent event, @NonNull AlBookEng bookEngine, @NonNull Book book,
	                         int contentViewTop, int yOld_yNew, boolean isSwipeMove) {

		// The parent gets scrollCloser.isWorking() in place of isSwipeMove.
		super.onTouchUp(event, bookEngine, book, contentViewTop, yOld_yNew, scrollCloser.isWorking());
	}

	@Override
	protected void drawTapZones(@NonNull Canvas canvas, @NonNull Paint debugPaint) {
		// do nothing
	}

	@Override
	protected boolean isInAutoScrollingState() {
		// Only the closer's state counts; this variant keeps no interrupted offset.
		return scrollCloser.isWorking();
	}

	@Override
	protected boolean shouldMovePageWithSwipe(int frameCount, int distY_prev) {
		boolean result = false;
		// No swipe begins while a scroll runs, which is how input during auto scrolling is
		// skipped.
		if (!scrollCloser.isWorking() && Math.abs(distY_prev) >= offsetForSwipeToStart) {
			touchPoint.isTap = false;
			touchPoint.doIt = true;
			touchPoint.isSwipingY = true;
			result = true;
		}

		return result;
	}
}
