/*
 * Shared base for vertical continuous scrolling: each move asks the book engine's getScrollShift
 * for the end point and target position of a shift, then hands them to ScrollCloser to animate.
 * scrollToPreviousPage and scrollToNextPage move one full view height in 350 ms. In debug builds
 * processTouchInSelectionMode steps in small increments while a selection touch sits at the top or
 * bottom edge. Subclasses supply the swipe handling and set the coefficients used by
 * calculateAutoScrollDuration. Targets that reach a full page become -1 backward or -2 forward.
 */
package com.melnerel.books.gui.views.reader.vertical;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlIntHolder;
import com.melnerel.books.App;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.OnPageTouchEventHandler;
import com.melnerel.books.gui.views.reader.ScrollCloser;
import com.melnerel.books.gui.views.reader.TouchPoint;
import com.melnerel.books.utils.Log;

public abstract class InfiniteScrollTouchHandler extends OnPageTouchEventHandler {
	
	private static final String TAG = InfiniteScrollTouchHandler.class.getSimpleName();
	/**
	 * Duration of selection edge scrolls; equals the longest value of the swipe duration line,
	 * reached at a twenty-fifth of a page.
	 */
	protected static final int TIME_MAX_AUTO_SCROLL_PAGE_VERTICAL_MS = 3000;
	protected final int offsetForSwipeToStart = dpiMultiplex * 3;
	/**
	 * Set by subclass onSwipeEnd; while both are 0, calculateAutoScrollDuration returns 0.
	 */
	protected float scrollTimeCalculateKoefA = 0, scrollTimeCalculateKoefB = 0;
	/**
	 * Gap subclasses scroll on the last page; at its initial 0 no scroll starts there.
	 */
	protected int lastPageBottomOffset = 0;
	/**
	 * Size of each selection edge step, one dpiMultiplex.
	 */
	private final int scrollStepPx = dpiMultiplex * 1;

	public InfiniteScrollTouchHandler(@NonNull Context ctx, @NonNull BookViewer bookViewer, @NonNull ScrollCloser scrollCloser, @NonNull TouchPoint touchPoint) {
		super(ctx, bookViewer, scrollCloser, touchPoint);
	}

	@Override
	protected boolean switchPageOnTap(@NonNull Book book) {
		// Returns false so a tap does not switch pages through this hook.
		return false;
	}

	@Override
	protected boolean allowSwipeWhileInSelectionMode() {
		return true;
	}

	@Override
	protected void processTouchInSelectionMode(@NonNull final AlBookEng bookEngine, @NonNull final Book book, final float touchX, final float touchY) {
		// Edge scrolling during selection runs only when App.DEBUG is set.
		if (App.DEBUG) {
			final int totalContentHeightForOnePage = bookViewer.getVisibleContentHeight();
			final float pageHeightF = totalContentHeightForOnePage;
			AlIntHolder newPos;
			AlIntHolder endPoint;
			int distY;

			// The top 2% of the visible height is the backward zone, e.g. y < 20 for h = 1000, and
			// the bottom zone is y > 980.
			if (touchY < pageHeightF * 0.02f) { // touch near the top edge
				// Needs an idle closer, a position past the start, and a finger not moved down
				// since this edge scroll began; -1 means none began.
				if (!scrollCloser.isWorking() && book.getReadPosition() != 0 && (touchYStartedSwitchPageWhileSelecting == -1 || touchY <= touchYStartedSwitchPageWhileSelecting)) {
					newPos = new AlIntHolder(0);
					endPoint = new AlIntHolder(totalContentHeightForOnePage);

					distY = scrollStepPx;
					bookEngine.getScrollShift(false, distY, endPoint, newPos, false);

					// Accepts only targets before the read position, or -1; a full page or
					// position 0 becomes -1.
					if (newPos.value < book.getReadPosition() || newPos.value == -1) {
						if (endPoint.value == totalContentHeightForOnePage || newPos.value == 0 || book.getReadPosition() == 0) {
							newPos.value = -1;
						}
						Log.v(TAG, "processTouchInSelectionMode_PREV: touchPoint.offsetY = " + touchPoint.offsetY + "; distanceY = " + distY + "; endPoint = "
								+ endPoint.value + "; pos: " + book.getReadPosition() + " -> " + newPos.value);
						// Records whether the scroll really started; startScroll refuses when
						// busy, heightless or disallowed by the checker.
						isInSwitchPageWhileSelectingArea = startScroll(book, distY, endPoint.value, newPos.value, false, TIME_MAX_AUTO_SCROLL_PAGE_VERTICAL_MS);
						touchYStartedSwitchPageWhileSelecting = touchY;
					} else {
						Log.v(TAG, "processTouchInSelectionMode_PREV_skip!: distanceY = " + distY + "; endPoint = " + endPoint.value + "; pos: " + book.getReadPosition() + " -> " + newPos.value);
					}
				}
			} else if (touchY > pageHeightF * 0.98f && totalContentHeightForOnePage > 0) { // touch near the bottom edge
				if (!scrollCloser.isWorking() && !book.isOnTheLastPage()) {
					newPos = new AlIntHolder(0);
					endPoint = new AlIntHolder(totalContentHeightForOnePage);

					distY = scrollStepPx;
					bookEngine.getScrollShift(true, distY, endPoint, newPos, false);

					// Forward counterpart: needs a target after the read position or -2, and a
					// full-page end point becomes -2.
					if (newPos.value > book.getReadPosition() || newPos.value == -2) {
						if (endPoint.value >= totalContentHeightForOnePage) {
							newPos.value = -2;
						}
						Log.v(TAG, "processTouchInSelectionMode_NEXT: touchPoint.offsetY = " + touchPoint.offsetY + "; distanceY = " + distY + "; endPoint = " + endPoint.value + "; pos: " + book.getReadPosition() + " -> " + newPos.value);
						isInSwitchPageWhileSelectingArea = startScroll(book, 0, endPoint.value, newPos.value, true, TIME_MAX_AUTO_SCROLL_PAGE_VERTICAL_MS);
						touchYStartedSwitchPageWhileSelecting = touchY;
					}
				}
			} else {
				// Outside both zones the edge state is reset, but only once the closer is idle.
				if (!scrollCloser.isWorking()) {
					isInSwitchPageWhileSelectingArea = false;
					touchXStartedSwitchPageWhileSelecting = touchYStartedSwitchPageWhileSelecting = -1;
				}
			}
		}
	}

	@Override
	public void scrollToPreviousPage(@NonNull Book book) {
		// Uses the full view height, not the visible content height the swipes use.
		final int totalContentHeightForOnePage = bookViewer.getHeight();
		if (totalContentHeightForOnePage <= 0 || book.getReadPosition() == 0) {
			return;
		}
		final AlIntHolder newPos = new AlIntHolder(0);
		final AlIntHolder endPoint = new AlIntHolder(totalContentHeightForOnePage);
		if (actionAccessChecker == null || actionAccessChecker.hasAccessToPreviousPage(book)) {
			final AlBookEng bookEngine = book.getBookEngine();
			bookEngine.getScrollShift(false, totalContentHeightForOnePage, endPoint, newPos, false);
			// An engine target past the current position is not a backward move, so nothing
			// starts.
			if (newPos.value > book.getReadPosition() && newPos.value != -1) {
				return;
			}
			if (endPoint.value == totalContentHeightForOnePage || newPos.value == 0 || book.getReadPosition() == 0) {
				newPos.value = -1;
			}
			Log.v(TAG, "PREV: endPoint = " + endPoint.value + "; pos: " + book.getReadPosition() + " -> " + newPos.value);
			startScroll(book, 0, endPoint.value, newPos.value, false, 350);
		}
	}

	@Override
	public void scrollToNextPage(@NonNull Book book) {
		final int totalContentHeightForOnePage = bookViewer.getHeight();
		if (totalContentHeightForOnePage <= 0) {
			return;
		} else if (book.isOnTheLastPage()) {
			return;
		}
		final AlIntHolder newPos = new AlIntHolder(0);
		final AlIntHolder endPoint = new AlIntHolder(totalContentHeightForOnePage);
		if (actionAccessChecker == null || actionAccessChecker.hasAccessToNextPage(book)) {
			final AlBookEng bookEngine = book.getBookEngine();
			bookEngine.getScrollShift(true, totalContentHeightForOnePage, endPoint, newPos, false);
			// A target not beyond the current position, other than -2, is not a forward move.
			if (newPos.value <= book.getReadPosition() && newPos.value != -2) {
				return;
			}
			if (endPoint.value >= totalContentHeightForOnePage) {
				newPos.value = -2;
			}
			Log.v(TAG, "NEXT: endPoint = " + endPoint.value + "; pos: " + book.getReadPosition() + " -> " + newPos.value);
			startScroll(book, 0, endPoint.value, newPos.value, true, 350);
		}
	}

	/**
	 * Linear in the end point: with h = 1000, an end point of 1000 gives 600 ms and 400 gives 2100
	 * ms.
	 */
	protected int calculateAutoScrollDuration(int endPoint) {
		return (int) (scrollTimeCalculateKoefA * endPoint + scrollTimeCalculateKoefB);
	}

	/**
	 * Returns whether the closer was started; the page height it gets is the view height.
	 */
	private boolean startScroll(@NonNull Book book, int distY, int endPoint, int newPos, boolean goNext, int duration) {
		if (bookViewer.getHeight() > 0 && !scrollCloser.isWorking()
				&& (actionAccessChecker == null || actionAccessChecker.isAllowedToScroll(book, newPos))) {

			scrollCloser.start(goNext, distY, endPoint, bookViewer.getHeight(), newPos, duration);
			return true;
		}
		return false;
	}

}
