/*
 * Displays the pages of a Book as a custom View. Drawing goes to an IPageDrawer and touch input to
 * an OnPageTouchEventHandler; both are chosen from pageSwitchType and rebuilt whenever the book or
 * that type is set. The two share touchPoint and the drawer's scroll closer, and tap results reach
 * the ITapEventDelegate through a wrapper picked by tapInteractionMode. onDraw caches the current
 * page bitmap until something clears it, reports render problems to an IDrawErrorHandler, and
 * after a state restore rebuilds an active text selection from the book engine.
 */
package com.melnerel.books.gui.views.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlCurrentPosition;
import com.obrovex.engbook.forpublic.AlPoint;
import com.melnerel.books.App;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.horizontal.DecreasingPilePageDrawer;
import com.melnerel.books.gui.views.reader.horizontal.HorizontallySwipedPagesTouchHandler;
import com.melnerel.books.gui.views.reader.horizontal.IncreasingPilePageDrawer;
import com.melnerel.books.gui.views.reader.horizontal.NoAnimationPageDrawer;
import com.melnerel.books.gui.views.reader.horizontal.NoAnimationPageSwitchTouchHandler;
import com.melnerel.books.gui.views.reader.horizontal.SliderPageDrawer;
import com.melnerel.books.gui.views.reader.vertical.SimpleInfiniteScrollTouchHandler;
import com.melnerel.books.gui.views.reader.vertical.VerticalScrollPageDrawer;
import com.melnerel.books.utils.Log;

import unnamed.TapEventForwarder;
import unnamed.TapGestureHandler;
import unnamed.NoOpTapEventHandler;
import unnamed.FootnoteTapForwarder;
import unnamed.TextSelectionState;

public class BookViewer extends View implements IBookViewerControl {
    private static final String TAG = BookViewer.class.getSimpleName();

    public static final boolean SHOW_CURRENT_PAGE_DEBUG_MODE = false;

    public static final int POST_INVALIDATE_TIME = 1;

    @Nullable
    Book book = null;

    @Nullable
    private AlBookEng bookEngine = null;
    @Nullable
    private OnPageTouchEventHandler touchHandler;
    /**
     * Shared by the page drawer, which reads it on each draw, and the touch handler, which
     * receives it at construction.
     */
    private final TouchPoint touchPoint = new TouchPoint();
    private final Paint bitmapPaint = new Paint();
    private final Paint linePaint = new Paint();
    @Nullable
    private ITapEventDelegate tapEventDelegate;

    @NonNull
    private TapInteractionMode tapInteractionMode = TapInteractionMode.ALL_INTERACTION;
    /**
     * Selects the drawer and touch handler pair in setupPageHandlers; changes go through
     * setPageSwitchType so both are rebuilt.
     */
    @NonNull
    private PageSwitchType pageSwitchType = PageSwitchType.HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT;
    @Nullable
    private IPageDrawer pageDrawer;

    /**
     * Tap zone width as a fraction of the view, plus a margin; only the horizontally swiped touch
     * handler receives them.
     */
    private float tapZoneWidth = 0.25f;
    private int tapZoneMargin = 0;
    @Nullable
    private PageScrollAccessChecker accessChecker;
    /**
     * Pixels taken off the drawing height, only in vertical scroll mode.
     */
    private int bottomOffset;

    @Nullable
    IOnTouchEventListener touchListener;

    @Nullable
    private IDrawErrorHandler drawErrorHandler;

    private IPostDrawEventListener postDrawListener;

    /**
     * Cached page for onDraw; null means the next draw fetches a fresh one from the book.
     */
    @Nullable
    private AlBitmap currentPageBitmap;

    /**
     * Set when the restored state was in selection mode; the next onDraw with a book consumes it.
     */
    private boolean pendingSelection = false;

    /**
     * Passed to the engine's page count call in onDraw, after which its haveProblem flag is
     * checked.
     */
    private AlCurrentPosition currentPosition = new AlCurrentPosition();

    public BookViewer(Context context) {
        this(context, null);
    }

    public BookViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getVisibleContentHeight();

        if (bookEngine != null && book != null) {
            // The page size is sent to the book on every draw, before any page is fetched.
            book.setPageSize(width, height);

            // Any exception from fetching or drawing is logged and passed to the error handler
            // instead of reaching the framework.
            try {
                boolean firstTimeDraw = false;
                // Records whether this draw fetched the page, so handleSelectionEnd can tell a
                // first draw from a repeat.
                if (currentPageBitmap == null) {
                    currentPageBitmap = book.getCurrentPageWithPageInfo();
                    firstTimeDraw = true;
                }

                if (currentPageBitmap != null) {
                    if (pageDrawer != null) {
                        pageDrawer.onDraw(canvas, bitmapPaint, currentPageBitmap, touchPoint);
                    } else {
                        Log.e(TAG, "pageDrawer == null");
                    }
                    if (touchHandler != null) {
                        touchHandler.handleSelectionEnd(firstTimeDraw);
                    }
                } else {
                    if (drawErrorHandler != null) {
                        drawErrorHandler.onNullCurrentPageBitmapError();
                    }
                }

                if (drawErrorHandler != null && bookEngine.getPageCount(currentPosition) == 0 && currentPosition.haveProblem) {
                    drawErrorHandler.onHaveProblemsFlagRaised();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to render pages", e);
                if (drawErrorHandler != null) {
                    drawErrorHandler.onCaughtException(e);
                }
            }

            // Restores a selection after a state restore. If the engine still has both end points,
            // selection dragging resumes over that range; otherwise the selection is cleared,
            // which also drops the cached page.
            if (pendingSelection && touchHandler != null) {
                pendingSelection = false;

                AlPoint selectedStart = bookEngine.getSelectedPoint(true);
                AlPoint selectedEnd = bookEngine.getSelectedPoint(false);
                AlPoint selectedText = bookEngine.getSelectionRange();

                if (selectedStart != null && selectedEnd != null) {
                    TextSelectionState selectionState = touchHandler.getSelectionHelper();

                    selectionState.setStartDragging(true);
                    selectionState.setSelectionArea(selectedStart, selectedEnd, selectedText);

                    touchHandler.showSelectedText();
                } else {
                    clearSelection();
                }
            }
        }

        // Runs on every draw, including when no book is set.
        if (postDrawListener != null) {
            postDrawListener.onViewRedrawn();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new size drops the cached page and drawer pages, and the tap zone settings are sent
        // again to the handler.
        onPagesRendered();

        applyTapZoneParams();
    }

    @Override
    @Deprecated
    public void setOnTouchListener(@Nullable View.OnTouchListener l) {
        // Always throws; external listeners must use the IOnTouchEventListener overload below.
        throw new RuntimeException("Do not set external touch listeners via this method. Use BookViewer.setOnTouchListener(IOnTouchEventListener) instead");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false when there is no handler, so without a book the view consumes no touches.
        return touchHandler != null && touchHandler.handleTouchEvent(event);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;

            Parcelable superState = savedState.getParcelable("save_state_super");
            super.onRestoreInstanceState(superState);

            // The defaults (no selection, ALL_INTERACTION) apply when the bundle lacks these keys;
            // setTapInteractionMode rebuilds the tap wrapper only if the mode actually changes.
            pendingSelection = savedState.getBoolean("is_selection_mode", false);

            setTapInteractionMode(TapInteractionMode.fromInt(savedState.getInt("tap_interaction_mode", TapInteractionMode.ALL_INTERACTION.ordinal())));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable saveStateSuper = super.onSaveInstanceState();

        Bundle saveState = new Bundle();

        // These keys are written only while a handler and engine exist, so a restore falls back to
        // the defaults otherwise.
        if (touchHandler != null && bookEngine != null) {
            saveState.putInt("tap_interaction_mode", tapInteractionMode.ordinal());

            TextSelectionState textSelectionState = touchHandler.getSelectionHelper();
            if (textSelectionState.isStartDragging()) {
                Log.v(TAG, "onSaveInstanceState: saving text selection");

                saveState.putBoolean("is_selection_mode", true);
            }
        }

        saveState.putParcelable("save_state_super", saveStateSuper);

        return saveState;
    }

    /**
     * Page bitmaps are drawn without anti-aliasing or bitmap filtering.
     */
    private void initPaints() {
        bitmapPaint.setAntiAlias(false);
        bitmapPaint.setFilterBitmap(false);
        bitmapPaint.setStrokeWidth(0.0f);
    }

    /**
     * Only the horizontally swiped handler takes tap zone settings; other handler types are left
     * unchanged.
     */
    private void applyTapZoneParams() {
        if (touchHandler instanceof HorizontallySwipedPagesTouchHandler) {
            ((HorizontallySwipedPagesTouchHandler) touchHandler).setTapToSwitchPageZoneParams(tapZoneWidth, tapZoneMargin);
        }
    }

    /**
     * Builds the drawer first because every touch handler is given the drawer's scroll closer, so
     * each PageSwitchType value needs a case in both switches. The three horizontal types share
     * one touch handler type and differ only in their drawer. Without a book, the engine, drawer
     * and handler are all dropped, so drawing and touches do nothing.
     */
    private void setupPageHandlers() {
        if (book != null && getContext() != null) {
            bookEngine = book.getBookEngine();

            if (getWidth() != 0 && getHeight() != 0) {
                applyTapZoneParams();
            }

            switch (pageSwitchType) {
                case HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT:
                    pageDrawer = new DecreasingPilePageDrawer(book, this, new FastOutSlowInInterpolator());
                    break;
                case HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT:
                    // The overshoot interpolator is used only when App.DEBUG is true; otherwise
                    // null is passed.
                    pageDrawer = new IncreasingPilePageDrawer(book, this, App.DEBUG ? new OvershootInterpolator(1.5f) : null);
                    break;
                case HORIZONTAL_THUMB_MOVE_BOTH_PAGES:
                    pageDrawer = new SliderPageDrawer(book, this, null);
                    break;
                case VERTICAL_TEXT_SCROLL:
                    pageDrawer = new VerticalScrollPageDrawer(book, this, new FastOutSlowInInterpolator());
                    break;
                case NO_ANIMATION:
                    pageDrawer = new NoAnimationPageDrawer(book, this);
                    break;
            }

            switch (pageSwitchType) {
                case HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT:
                case HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT:
                case HORIZONTAL_THUMB_MOVE_BOTH_PAGES:
                    touchHandler = new HorizontallySwipedPagesTouchHandler(getContext(), this, pageDrawer.getScrollCloser(), touchPoint, tapZoneWidth);
                    break;
                case VERTICAL_TEXT_SCROLL:
                    touchHandler = new SimpleInfiniteScrollTouchHandler(getContext(), this, pageDrawer.getScrollCloser(), touchPoint);
                    break;
                case NO_ANIMATION:
                    touchHandler = new NoAnimationPageSwitchTouchHandler(getContext(), this, pageDrawer.getScrollCloser(), touchPoint, tapZoneWidth);
                    break;
            }

            // Re-applied so a rebuilt handler keeps the checker that was set earlier.
            touchHandler.setActionAccessChecker(accessChecker);

            updateTapHandler();
        } else {
            bookEngine = null;
            pageDrawer = null;
            touchHandler = null;
        }
    }

    /**
     * Does nothing until both a handler and a delegate exist. It runs from each related setter and
     * after a rebuild, so whichever arrives last completes the link.
     */
    private void updateTapHandler() {
        if (touchHandler != null && tapEventDelegate != null) {
            TapGestureHandler tapInteractor = createTapInteractor(tapEventDelegate);

            touchHandler.setSelectionListener(tapInteractor);
        }
    }

    @NonNull
    private TapGestureHandler createTapInteractor(@NonNull ITapEventDelegate tapEventDelegate) {
        // Each mode wraps the delegate in its own handler; any mode not listed falls back to
        // TapEventForwarder.
        switch (tapInteractionMode) {
            case NO_INTERACTION:
                return new NoOpTapEventHandler();
            case ONLY_FOOTNOTES_INTERACTION:
                return new FootnoteTapForwarder(tapEventDelegate);
            case ALL_INTERACTION:
            default:
                return new TapEventForwarder(tapEventDelegate);
        }
    }

    public void setOnTouchListener(@Nullable IOnTouchEventListener l) {
        touchListener = l;
    }

    public void setTapEventDelegate(@Nullable ITapEventDelegate delegate) {
        tapEventDelegate = delegate;

        updateTapHandler();
    }

    public void setTapInteractionMode(@NonNull TapInteractionMode mode) {
        if (tapInteractionMode != mode) {
            this.tapInteractionMode = mode;

            updateTapHandler();
        }
    }

    public void setDrawErrorHandler(@Nullable IDrawErrorHandler handler) {
        drawErrorHandler = handler;
    }

    public void setPostDrawEventListener(@Nullable IPostDrawEventListener listener) {
        postDrawListener = listener;
    }

    @NonNull
    public PageSwitchType getPageSwitchType() {
        return pageSwitchType;
    }

    /**
     * The old drawer is freed before the new pair is built.
     */
    public void setPageSwitchType(@NonNull PageSwitchType pageSwitchType) {
        this.pageSwitchType = pageSwitchType;

        if (pageDrawer != null) {
            pageDrawer.free();
        }

        setupPageHandlers();
    }

    public void setTapToSwitchPageZoneParams(float relativeZoneWidth, int margin) {
        tapZoneWidth = relativeZoneWidth;
        tapZoneMargin = margin;

        applyTapZoneParams();
    }

    /**
     * A changed offset changes the visible height, so cached pages are dropped and the view is
     * redrawn; setting the same value does nothing.
     */
    public void setBottomOffset(int offset) {
        int old = bottomOffset;

        bottomOffset = offset;

        if (old != bottomOffset) {
            currentPageBitmap = null;

            if (pageDrawer != null) {
                pageDrawer.clearCachedPages();
            }

            invalidate();
        }
    }

    public boolean isInSelectionMode() {
        return touchHandler != null && touchHandler.isInSelectingMode();
    }

    /**
     * Also drops the cached page and drawer pages, so the next draw fetches the page again.
     */
    public void clearSelection() {
        currentPageBitmap = null;

        if (touchHandler != null) {
            touchHandler.clearSelection();
        }

        if (pageDrawer != null) {
            pageDrawer.clearCachedPages();
        }
    }

    public void setSelection(int startOffset, int endOffset) {
        if (touchHandler != null) {
            touchHandler.startSelectionRange(startOffset, endOffset);
        }
    }

    public int getFreeSpaceUnderCurrentPage() {
        // Returns -1 when no page is cached yet.
        return currentPageBitmap != null ? currentPageBitmap.freeSpaceAfterPage : -1;
    }

    /**
     * A checker is created even for a null controller and handed to the current handler; handlers
     * built later receive it in setupPageHandlers.
     */
    public void setActionAccessChecker(@Nullable IReadPositionAccessController controller) {
        accessChecker = new PageScrollAccessChecker(controller);

        if (touchHandler != null) {
            touchHandler.setActionAccessChecker(accessChecker);
        }
    }

    /**
     * In vertical scroll mode bottomOffset is subtracted, for example 1920 - 120 = 1800. Other
     * modes, and a view with no height yet, return the raw height.
     */
    public int getVisibleContentHeight() {
        int result = getHeight();

        if (result > 0 && pageSwitchType == PageSwitchType.VERTICAL_TEXT_SCROLL) {
            result -= bottomOffset;
        }

        return result;
    }

    public void scrollToNextPage() {
        if (touchHandler != null && book != null) {
            touchHandler.scrollToNextPage(book);
        }
    }

    public void scrollToPreviousPage() {
        if (touchHandler != null && book != null) {
            touchHandler.scrollToPreviousPage(book);
        }
    }

    /**
     * Frees the drawer but keeps the drawer and handler references; setBook rebuilds them.
     */
    @Override
    public void free() {
        book = null;
        bookEngine = null;

        if (pageDrawer != null) {
            pageDrawer.free();
        }
    }

    @Override
    public void setBook(@Nullable Book book) {
        this.book = book;

        setupPageHandlers();
    }

    @Override
    public void onPagesRendered() {
        if (book != null) {
            Log.v(TAG, "onPagesRendered");

            currentPageBitmap = null;

            if (pageDrawer != null) {
                pageDrawer.clearCachedPages();
            }
        }

        postInvalidate();
    }

}
