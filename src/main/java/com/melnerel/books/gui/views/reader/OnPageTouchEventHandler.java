/*
 * Turns raw touch events on the book page into page swipes, taps on links, footnotes and images,
 * and text selection in the book engine. handleTouchEvent is the entry point and branches on the
 * event action. A long press is detected by posting one LongPressTask after the system long-press
 * timeout; lifting the finger, dragging a selection handle or swiping cancels it. Selection
 * progress lives in TextSelectionState as two flags: start-dragging means a selection is active,
 * and end-dragging means the current touch landed away from its handles. The TouchPoint is shared
 * with subclasses, which supply swipe geometry and page switching, while results go to the
 * TapGestureHandler listener.
 */
package com.melnerel.books.gui.views.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlPoint;
import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_SCREEN_SELECTION_MODE;
import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.ILongTapEventHandler;
import com.melnerel.books.utils.Log;

import unnamed.TapGestureHandler;
import unnamed.TapLinkHandler;
import unnamed.TextSelectionState;

public abstract class OnPageTouchEventHandler implements ILongTapEventHandler, TapLinkHandler {
    private static final String LOG_TAG = OnPageTouchEventHandler.class.getSimpleName();
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
     * built on a thread that has one, normally the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * One reusable task instance, so handler.removeCallbacks(longPressTask) cancels exactly the
     * pending long press.
     */
    private LongPressTask longPressTask = new LongPressTask();
    @Nullable
    private TapGestureHandler selectionListener;
    @Nullable
    protected PageScrollAccessChecker actionAccessChecker;
    @NonNull
    protected final BookViewer bookViewer;
    @NonNull
    protected final ScrollCloser scrollCloser;
    @NonNull
    protected final TouchPoint touchPoint;
    @NonNull
    private final TextSelectionState selectionHelper;
    protected boolean isInSwitchPageWhileSelectingArea = false;
    protected float touchXStartedSwitchPageWhileSelecting = -1;
    protected float touchYStartedSwitchPageWhileSelecting = -1;
    protected final int dpiMultiplex;

    protected OnPageTouchEventHandler(@NonNull Context context, @NonNull BookViewer bookViewer,
                                      @NonNull ScrollCloser scrollCloser, @NonNull TouchPoint touchPoint) {
        this.touchPoint = touchPoint;
        this.bookViewer = bookViewer;
        this.scrollCloser = scrollCloser;
        // The pixel size of the touch zone around selection handles, which TextSelectionState uses
        // to decide whether a touch grabs a handle.
        final int borderAreaWidthThreshold = context.getResources().getDimensionPixelSize(R.dimen.size_selection_border_touch_area);
        selectionHelper = new TextSelectionState(borderAreaWidthThreshold);
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Checked from the highest density down, so each branch covers every density at or above
        // its constant. XXXHIGH maps to 4, XXHIGH to 3, XHIGH to 2, and anything lower to 1.
        if (dm.densityDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            dpiMultiplex = 4;
        } else if (dm.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            dpiMultiplex = 3;
        } else if (dm.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            dpiMultiplex = 2;
        } else {
            dpiMultiplex = 1;
        }
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture; without a book
     * engine the event is consumed and ignored.
     */
    boolean handleTouchEvent(@NonNull final MotionEvent event) {
        if(this.bookViewer.touchListener != null) {
            this.bookViewer.touchListener.onBeforeTouch(this.bookViewer, event);
        }

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final AlBookEng eng = bookViewer.book != null ? bookViewer.book.getBookEngine() : null;

        if (eng == null || bookViewer.book == null) {
            return true;
        }

        onBeforeTouchEventProcess();

        // A second finger marks the gesture as done, so later MOVE events skip the swipe branch
        // and finishTouch skips tap handling.
        if (event.getPointerCount() > 1) {
            touchPoint.doIt = true;
            return true;
        }

        touchPoint.last_x = x;
        touchPoint.last_y = y;

        // These offsets are measured from the start point of the last DOWN. On DOWN itself they
        // use the old start point, but that branch does not read them.
        int dx = touchPoint.last_x - touchPoint.start_x;
        int dy = touchPoint.last_y - touchPoint.start_y;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.postDelayed(longPressTask, LONG_PRESS_TIMEOUT);
                updateIsSwipingFlagOnTouchDownEvent();
                touchPoint.doIt = false;
                touchPoint.isTap = true;
                touchPoint.isDragging = false;
                touchPoint.start_x = x;
                touchPoint.start_y = y;
                touchPoint.startTouchTimestamp = System.currentTimeMillis();
                // If a selection is active, a touch near a handle chooses which end to drag. A
                // null mode means the touch is off the handles, so end-dragging is set and the
                // selection may be cleared on UP.
                TAL_SCREEN_SELECTION_MODE selectionMode = eng.getSelectionMode();
                selectionHelper.setEndDragging(false);
                if (selectionHelper.isStartDragging()) {
                    selectionMode = selectionHelper.getSelectionModeAt(x, y);
                    Log.v(LOG_TAG, "selectionHelper.getSelectionModeOnTouchStart: " + selectionMode);
                    if (selectionMode != null) {
                        eng.setSelectionMode(selectionMode);
                    } else {
                        selectionHelper.setEndDragging(true);
                    }
                }
                // Engine processing runs only when some selection mode is active at touch-down.
                if (selectionMode != TAL_SCREEN_SELECTION_MODE.NONE) {
                    processTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event, eng, this.bookViewer.book, dx, dy, false);
                break;
            case MotionEvent.ACTION_MOVE:
                // With an active selection, an off-handle move either acts as a swipe, if the
                // subclass allows it, or drops the selection. A handle drag clears the swipe
                // flags, cancels the long press and extends the selection.
                if (selectionHelper.isStartDragging()) {
                    if (selectionHelper.isEndDragging()) {
                        if (allowSwipeWhileInSelectionMode()) {
                            cancelLongPressOnSwipe(dx, dy);
                        } else {
                            selectionHelper.setStartDragging(false);
                            eng.setSelectionMode(TAL_SCREEN_SELECTION_MODE.NONE);
                        }
                    } else {
                        touchPoint.isSwipingX = false;
                        touchPoint.isSwipingY = false;
                        eng.setSelectionMode(selectionHelper.getUpdatedSelectionMode(eng.getSelectionMode(), x, y));
                        handler.removeCallbacks(longPressTask);
                        processTouchEvent(event);
                    }

                } else if (!touchPoint.doIt) {
                    if (eng.getSelectionMode() == TAL_SCREEN_SELECTION_MODE.NONE) {
                        cancelLongPressOnSwipe(dx, dy);
                    } else {
                        processTouchEvent(event);
                    }
                }

                // Redraw during moves only while a swipe is shifting the page.
                if (touchPoint.isSwipingY || touchPoint.isSwipingX) {
                    bookViewer.postInvalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchPoint.doIt = true;
                break;
        }
        return true;
    }

    /**
     * The long press is cancelled only while the gesture still counts as a tap, and only once the
     * subclass reports a page-moving swipe distance or an auto-scroll is running.
     */
    private void cancelLongPressOnSwipe(int dx, int dy) {
        final boolean shouldCancelLongPress = touchPoint.isTap && (shouldMovePageWithSwipe(dx, dy) || isInAutoScrollingState());
        if (shouldCancelLongPress) {
            handler.removeCallbacks(longPressTask);
        }
    }

    /**
     * The long press is cancelled first so it cannot fire after the finger lifts. The swipe is
     * ended unless a selection blocks it. An off-handle touch then clears the selection, reporting
     * its text as cleared.
     */
    protected void onTouchUp(@NonNull final MotionEvent event, @NonNull AlBookEng eng, @NonNull Book book, int dX, int dY, boolean ignoreSelection) {
        handler.removeCallbacks(longPressTask);
        finishTouch(true, event, ignoreSelection);
        if (!selectionHelper.isStartDragging() || allowSwipeWhileInSelectionMode()) {
            onSwipeEnd(book, eng, dX, dY);
        }

        if (selectionHelper.isStartDragging() && selectionHelper.isEndDragging() && canFinishSelection()) {
            final String selectedText = selectionHelper.getSelectedText();
            if (selectionListener != null && selectedText != null) {
                selectionListener.onTextSelectionCleared(selectedText);
            }
            bookViewer.clearSelection();
        }
        touchPoint.isSwipingY = false;
        touchPoint.isSwipingX = false;
    }

    protected boolean isInSelectingMode() {
        return selectionHelper.isStartDragging();
    }

    protected boolean isInAutoScrollingState() {
        return scrollCloser.isWorking();
    }

    /**
     * While a swipe or an auto-scroll to another page is under way, the read position is stored as
     * the selection page and the menu is deferred. Otherwise, or when ignoreSwipe is set and the
     * page has changed, the stored page is dropped and selection is disabled. The text is then
     * shown if the selection is still on the visible page, or cleared.
     */
    void handleSelectionEnd(boolean ignoreSwipe) {
        if (isInSelectingMode() && selectionHelper.isSelectionEnabled() && bookViewer.book != null) {
            int readPosition = bookViewer.book.getReadPosition();

            if (!selectionHelper.hasSelectionPageIndex() && (touchPoint.isSwipingX || touchPoint.isSwipingY || (scrollCloser.isWorking() && scrollCloser.getTargetPosition() != readPosition && scrollCloser.getTargetPosition() != ScrollCloser.TO_NOTHING))) {
                selectionHelper.setSelectionPageIndex(readPosition);
            } else if (!selectionHelper.hasSelectionPageIndex() || (ignoreSwipe && selectionHelper.getSelectionPageIndex() != readPosition)) {
                final Point topLeft = selectionHelper.getStartPoint();
                selectionHelper.clearSelectionPageIndex();
                Log.i(LOG_TAG, "showSelectedTextMenu: topLeft.y = " + (topLeft == null ? "null" : topLeft.y) + "; readPosition = " + readPosition);
                selectionHelper.setSelectionEnabled(false);
                if (selectionHelper.isSelectionOnPage(bookViewer.book)) {
                    showSelectedText();
                } else {
                    clearSelection();
                }
            }
        }
    }

    /**
     * Resets both the engine mode and the helper state but does not request a redraw.
     */
    void clearSelection() {
        final AlBookEng eng = bookViewer.book != null ? bookViewer.book.getBookEngine() : null;
        if (eng != null) {
            eng.setSelectionMode(TAL_SCREEN_SELECTION_MODE.NONE);
        }
        selectionHelper.reset();
    }

    @NonNull
    TextSelectionState getSelectionHelper() {
        return selectionHelper;
    }

    void setActionAccessChecker(@Nullable PageScrollAccessChecker actionAccessChecker) {
        this.actionAccessChecker = actionAccessChecker;
    }

    /**
     * Fetches the selection with and without punctuation and stores the first. It passes both to
     * the listener with the handle corners, the selection point and whether the selection came
     * from a long-press drag; if a corner is missing, it only logs.
     */
    void showSelectedText() {
        if (bookViewer.book != null) {
            final AlBookEng engine = bookViewer.book.getBookEngine();
            final String selectedText = engine.getSelectedText(false);
            final String selectedTextNoPunctuation = engine.getSelectedText(true);
            Log.v(LOG_TAG, "selectedText: " + selectedText + "; selectedTextNoPunctuation: " + selectedTextNoPunctuation);
            selectionHelper.setSelectedText(selectedText);
            if (selectionListener != null) {
                Point start = selectionHelper.getStartPoint();
                Point end = selectionHelper.getEndPoint();
                if (start != null && end != null && selectedText != null) {
                    selectionListener.onTextSelected(selectedText, selectedTextNoPunctuation, start.x, start.y, end.x, end.y, selectionHelper.getSelectionPointX(), selectionHelper.getSelectionPointY(), touchPoint.isDragging);
                } else {
                    Log.e(LOG_TAG, "One or more of selection borders coordinates are not set!");
                }
            }
        }
    }

    /**
     * Marks selection active and asks for tap info in START mode at the last touch before the
     * explicit range is applied. It then copies the engine's handle geometry into the helper.
     */
    void startSelectionRange(int startPos, int endPos) {
        if (bookViewer.book != null) {
            final AlBookEng engine = bookViewer.book.getBookEngine();
            selectionHelper.setStartDragging(true);
            bookViewer.book.getTappedAreaInfo(touchPoint.last_x, touchPoint.last_y, TAL_SCREEN_SELECTION_MODE.START);
            engine.setSelectionRange(startPos, endPos);
            updateSelectionPoints(engine);
        }
    }

    private void processTouchEvent(@Nullable MotionEvent event) {
        finishTouch(false, event, false);
    }

    /**
     * ignoreTap counts the event as handled and skips tap logic. During a long-press drag the
     * listener decides; otherwise a handle drag extends the selection, and a plain tap-up tries
     * links first, then a page-switch tap. The view's touch listener hears every call that carries
     * an event. On touch-up with an unfinished selection and no auto-scroll, selection is enabled
     * and redrawn unless the page is moving.
     */
    private void finishTouch(boolean touchUp, @Nullable MotionEvent event, boolean ignoreTap) {
        final AlBookEng eng = bookViewer.book != null ? bookViewer.book.getBookEngine() : null;
        if (bookViewer.book != null) {
            boolean handled = ignoreTap;
            boolean pageSwitched = false;
            if (!ignoreTap) {
                if (touchPoint.isDragging) {
                    if (selectionListener != null) {
                        handled = selectionListener.handleLongTap(this, event, touchUp);
                    }

                } else if (!touchPoint.doIt) {
                    if (selectionHelper.isStartDragging()) {
                        startSelectionAt(event, eng, eng.getSelectionMode());
                        handled = true;
                    } else if (selectionHelper.isEndDragging()) {
                        handled = true;
                    }
                    if (touchUp && !selectionHelper.isStartDragging()) {
                        if (!handleTappedArea(touchPoint.last_x, touchPoint.last_y)) {
                            handled = selectionListener != null && selectionListener.handleSwitchTap(this);
                            pageSwitched = handled;
                        } else {
                            handled = true;
                        }
                    }
                }
            }

            if (bookViewer.touchListener != null && event != null) {
                bookViewer.touchListener.onTouchUp(bookViewer, event, touchPoint.isTap, handled, pageSwitched);
            }

            if (selectionHelper.isStartDragging() && touchUp) {
                if (!scrollCloser.isWorking() && (!selectionHelper.isEndDragging() || !canFinishSelection())) {
                    selectionHelper.setSelectionEnabled(true);

                    if (!isInAutoScrollingState() && !touchPoint.isSwipingX && !touchPoint.isSwipingY) {
                        bookViewer.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Returns true when swipes cannot keep a selection, when no swipe happened, or when the
     * selection has left the visible page. So a swipe keeps a selection only while it stays on
     * screen.
     */
    private boolean canFinishSelection() {
        return !allowSwipeWhileInSelectionMode() || (!touchPoint.isSwipingY && !touchPoint.isSwipingX)
                || !selectionHelper.isSelectionOnPage(bookViewer.book);
    }

    /**
     * Returns early when the touch is off the handles, when the book, engine or mode is missing,
     * or when the view has no size yet. The subclass sees the coordinates first and may start an
     * auto-scroll, in which case the engine is not updated at this touch point.
     */
    private void startSelectionAt(@Nullable MotionEvent event, AlBookEng eng, TAL_SCREEN_SELECTION_MODE selectionMode) {
        final Book book = bookViewer.book;
        if (selectionHelper.isEndDragging() || book == null || eng == null || selectionMode == null || bookViewer.getWidth() <= 0 || bookViewer.getHeight() <= 0) {
            return;
        }
        if (event != null) {
            processTouchInSelectionMode(eng, book, event.getX(), event.getY());
        }

        if (!scrollCloser.isWorking()) {
            book.getTappedAreaInfo(touchPoint.last_x, touchPoint.last_y, selectionMode);
            updateSelectionPoints(eng);
        }
    }

    /**
     * Copies the engine's start and end handle points and its selected range into the helper,
     * which later supplies coordinates to showSelectedText.
     */
    private void updateSelectionPoints(@NonNull AlBookEng eng) {
        final AlPoint startGeomPoint = eng.getSelectedPoint(true);
        final AlPoint endGeomPoint = eng.getSelectedPoint(false);

        getSelectionHelper().setSelectionArea(startGeomPoint, endGeomPoint, eng.getSelectionRange());
    }

    /**
     * @return true if the tapped area was handled
     */
    private boolean handleTappedArea(int x, int y) {
        // Checked in priority order. An active selection swallows the tap. A footnote counts as
        // handled only if it has non-empty text. Other local links are left to the listener.
        // External links are always handled, even without a URL. Images respond only to a long
        // press, and a plain tap asks the listener whether a quote was hit.
        final AlBookEng eng = bookViewer.book != null ? bookViewer.book.getBookEngine() : null;

        if (bookViewer.book != null) {
            final AlTapInfo tapInfo = bookViewer.book.getTappedAreaInfo(x, y, eng.getSelectionMode());
            if (tapInfo != null) {
                if (selectionHelper.isStartDragging() || selectionHelper.isEndDragging()) {
                    return true;
                }
                if (tapInfo.isLocalLink) {
                    if (tapInfo.isFootNote) {
                        if (selectionListener != null) {
                            final String text = eng.getFootNoteText(tapInfo.link.toString());
                            if (text != null && text.length() > 0) {
                                selectionListener.onFootnoteTapped(text);
                                return true;
                            }
                        }
                    } else if (selectionListener != null) {
                        return selectionListener.handleLocalLinkTap(this, tapInfo.linkLocalPosition);
                    }
                    return false;
                } else if (tapInfo.isExtLink) {
                    String url = tapInfo.link != null ? tapInfo.link.toString() : null;
                    if (selectionListener != null && url != null && url.length() != 0) {
                        selectionListener.onExternalLinkTapped(url);
                    }
                    return true;
                } else if (tapInfo.isImage && touchPoint.isDragging) {
                    String url = tapInfo.image != null ? tapInfo.image.toString() : null;
                    if (selectionListener != null && url != null && url.length() != 0) {
                        selectionListener.onImageLongTap(url);
                    }
                    return true;
                } else if (touchPoint.isTap && !touchPoint.isDragging && !isInSelectingMode() && selectionListener != null) {
                    return selectionListener.checkIfQuoteTapped(tapInfo.pos);
                }
            }
        }

        return false;
    }

    /**
     * Fired after the long-press timeout to start long-tap handling.
     */
    class LongPressTask implements Runnable {
        private LongPressTask() {
        }

        /**
         * Runs on the handler thread after the timeout. Setting isDragging routes finishTouch to
         * the listener's handleLongTap with a null event. Clearing end-dragging afterwards stops
         * the touch-up that ends this press from clearing a selection it just started.
         */
        @Override
        public void run() {
            touchPoint.isDragging = true;
            processTouchEvent(null);
            selectionHelper.setEndDragging(false);
        }
    }

    void setSelectionListener(@NonNull TapGestureHandler selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public boolean onLocalLinkTapped(int position) {
        final Book book = bookViewer.book;
        // Navigates only when a book is open and the position is reachable; having no access
        // checker means every position is reachable.
        return book != null && (actionAccessChecker == null || actionAccessChecker.isBookPositionAccessible(book, position)) && book.navigateToPosition(position, true);
    }

    @Override
    public boolean onSwitchByTap() {
        return bookViewer.book != null && switchPageOnTap(bookViewer.book);
    }

    /**
     * Returns false when there is no book or the gesture is already done. A long press on an image
     * only handles the image tap. Anywhere else, any old selection touched off its handles is
     * first reset in the engine and redrawn, then a new one starts in START mode at the touch
     * point.
     */
    @Override
    public boolean processLongTap(@Nullable MotionEvent event, boolean processTap) {
        final Book book = bookViewer.book;
        boolean res = true;
        if (book == null || touchPoint.doIt) {
            res = false;
        } else {
            final AlTapInfo tapInfo = bookViewer.book.getTappedAreaInfo(touchPoint.last_x, touchPoint.last_y, TAL_SCREEN_SELECTION_MODE.NONE);
            if (tapInfo != null && tapInfo.isImage) {
                selectionHelper.setEndDragging(false);
                if (processTap) {
                    handleTappedArea(touchPoint.last_x, touchPoint.last_y);
                }
            } else {
                final TAL_SCREEN_SELECTION_MODE selectionMode = TAL_SCREEN_SELECTION_MODE.START;
                final AlBookEng eng = bookViewer.book.getBookEngine();
                if (selectionHelper.isStartDragging() && selectionHelper.isEndDragging()) {
                    eng.setSelectionMode(TAL_SCREEN_SELECTION_MODE.NONE);
                    bookViewer.postInvalidate();
                }
                selectionHelper.setStartDragging(true);
                startSelectionAt(event, eng, selectionMode);
            }
        }
        return res;
    }

    protected abstract boolean switchPageOnTap(@NonNull Book book);

    protected abstract void drawTapZones(@NonNull Canvas canvas, @NonNull Paint paint);

    protected abstract void updateIsSwipingFlagOnTouchDownEvent();

    protected abstract void processTouchInSelectionMode(@NonNull AlBookEng eng, @NonNull Book book, float x, float y);

    protected abstract void onSwipeEnd(@NonNull Book book, @NonNull AlBookEng eng, int dX, int dY);

    /**
     * The distance test that decides when a touch stops being a tap and the long press is
     * cancelled.
     */
    protected abstract boolean shouldMovePageWithSwipe(int dX, int dY);

    /**
     * With the default false, an off-handle move during a selection drops the selection instead of
     * swiping, and touch-up skips onSwipeEnd while a selection is active.
     */
    protected boolean allowSwipeWhileInSelectionMode() {
        return false;
    }

    /**
     * Called before each touch event is processed; does nothing by default.
     */
    protected void onBeforeTouchEventProcess() {
    }

    public abstract void scrollToNextPage(@NonNull Book book);

    public abstract void scrollToPreviousPage(@NonNull Book book);
}
