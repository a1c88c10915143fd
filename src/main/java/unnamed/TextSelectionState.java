/*
 * Keeps the state of a text selection: start and end anchors, a selection point pair, the selected
 * text, drag flags, an enabled flag and a page index. Handles are hit-tested within a square of
 * handleRadius around the top of the start anchor and the bottom of the end anchor, and a dragged
 * handle swaps from START to END, or back, once it passes the other one. isSelectionOnPage
 * compares the selection point pair with the book's current page range.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlPoint;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.utils.Log;

/**
 * State of the text selection on a page.
 */
public class TextSelectionState {

    private static final String TAG = "uc";

    @Nullable
    private AlPoint startPoint;

    @Nullable
    private AlPoint endPoint;

    /**
     * Set from the selection point, or 0 when none is given; isSelectionInRange compares this pair
     * with book positions.
     */
    private int selectionPointX;

    private int selectionPointY;

    @Nullable
    private String selectedText;

    private boolean isStartDragging = false;

    private boolean isEndDragging = false;

    /**
     * Whether selection is enabled.
     */
    private boolean selectionEnabled = false;

    /**
     * Page index of the selection, or -1 when none is set.
     */
    private int selectionPageIndex = -1; // invalid index by default

    /**
     * Half the side of each square handle hit area, in the same units as the anchors.
     */
    private final int handleRadius;

    public TextSelectionState() {
        this.handleRadius = 200;
    }

    public TextSelectionState(int handleRadius) {
        // A radius of 0 or below falls back to 200.
        if (handleRadius > 0) {
            this.handleRadius = handleRadius;
        } else {
            this.handleRadius = 200;
        }
    }

    /**
     * Only anchors and drag flags are cleared; text, selection point, enabled flag and page index
     * stay. With no anchors, getUpdatedSelectionMode returns the mode unchanged and
     * getSelectionModeAt returns null.
     */
    public void reset() {
        this.isStartDragging = false;
        this.isEndDragging = false;
        this.endPoint = null;
        this.startPoint = null;
    }

    /**
     * Calculate updated selection mode for handle in given mode at given coordinates
     *
     * @param mode current selection mode (START or END)
     * @param x X coordinate of requested selection change position
     * @param y Y coordinate of requested selection change position
     * @return updated selection mode (e.g. START changes to END when its coordinates pass the END handle)
     */
    @NonNull
    public EngBookMyType.TAL_SCREEN_SELECTION_MODE getUpdatedSelectionMode(@NonNull EngBookMyType.TAL_SCREEN_SELECTION_MODE mode,
                                                                            int x, int y) {
        EngBookMyType.TAL_SCREEN_SELECTION_MODE result = mode;

        AlPoint endPoint = this.endPoint;
        AlPoint startPoint = this.startPoint;
        if (endPoint != null && startPoint != null) {
            // Example: with the end anchor at (100, 400) and height 30, a START drag at (120, 410)
            // or anywhere below y 430 becomes END.
            if (mode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.START &&
                    (x >= endPoint.x && y >= endPoint.y ||
                            y > endPoint.y + endPoint.height)) {
                result = EngBookMyType.TAL_SCREEN_SELECTION_MODE.END;
            } else if (mode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.END &&
                    x <= startPoint.x && y <= startPoint.y + startPoint.height ||
                    y < startPoint.y) {
                // Because && binds tighter than ||, a point above the start anchor's top gives
                // START whatever the mode. Example: with the start anchor at (200, 100) and height
                // 30, an END drag at (150, 120) becomes START.
                result = EngBookMyType.TAL_SCREEN_SELECTION_MODE.START;
            }
        }

        return result;
    }

    @Nullable
    public EngBookMyType.TAL_SCREEN_SELECTION_MODE getSelectionModeAt(int x, int y) {
        EngBookMyType.TAL_SCREEN_SELECTION_MODE result = null;

        AlPoint startPoint = this.startPoint;
        AlPoint endPoint = this.endPoint;
        if (endPoint != null && startPoint != null) {
            Point candidateStart = new Point(startPoint.x, startPoint.y);
            Rect selectionStart = new Rect(candidateStart.x - handleRadius, candidateStart.y - handleRadius,
                    candidateStart.x + handleRadius, candidateStart.y + handleRadius);

            Point candidateEnd = new Point(endPoint.x, endPoint.y);
            // The end box is centred on the anchor's bottom edge (y plus height), the same point
            // getEndPoint returns.
            Rect selectionEnd = new Rect(candidateEnd.x - handleRadius, candidateEnd.y + endPoint.height - handleRadius,
                    candidateEnd.x + handleRadius, candidateEnd.y + endPoint.height + handleRadius);

            // START is tested first, so where the two boxes overlap it wins. Rect.contains
            // excludes the right and bottom edges: with radius 200 and a start anchor at (300,
            // 500), x from 100 to 499 and y from 300 to 699 hit.
            if (selectionStart.contains(x, y)) {
                result = EngBookMyType.TAL_SCREEN_SELECTION_MODE.START;
            } else if (selectionEnd.contains(x, y)) {
                result = EngBookMyType.TAL_SCREEN_SELECTION_MODE.END;
            }
        }

        return result;
    }

    @Nullable
    public Point getStartPoint() {
        // New Point objects are returned, so callers cannot change the anchors through them.
        return this.startPoint != null ? new Point(this.startPoint.x, this.startPoint.y) : null;
    }

    @Nullable
    public Point getEndPoint() {
        return this.endPoint != null ? new Point(this.endPoint.x, this.endPoint.y + this.endPoint.height) : null;
    }

    public int getSelectionPointX() {
        return this.selectionPointX;
    }

    public int getSelectionPointY() {
        return this.selectionPointY;
    }

    public boolean isStartDragging() {
        return this.isStartDragging;
    }

    public void setStartDragging(boolean startDragging) {
        this.isStartDragging = startDragging;
    }

    public boolean isEndDragging() {
        return this.isEndDragging;
    }

    public void setEndDragging(boolean endDragging) {
        this.isEndDragging = endDragging;
    }

    public void setSelectionArea(@NonNull AlPoint startPoint, @NonNull AlPoint endPoint, @Nullable AlPoint selectionPoint) {
        Log.v(TAG, "setSelectionAreaInfo: SELECTION: (" + startPoint.x + "; " + startPoint.y + ") - (" + endPoint.x + "; " +
                endPoint.y + ") :: [" + (selectionPoint == null ? "NULL" : (selectionPoint.x + " - " + selectionPoint.y) + "]"));
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.selectionPointX = selectionPoint != null ? selectionPoint.x : 0;
        this.selectionPointY = selectionPoint != null ? selectionPoint.y : 0;
    }

    /**
     * @return selected text, or null if none has been set
     */
    @Nullable
    public String getSelectedText() {
        return this.selectedText;
    }

    public void setSelectedText(@Nullable String selectedText) {
        this.selectedText = selectedText;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public int getSelectionPageIndex() {
        return selectionPageIndex;
    }

    public boolean isSelectionEnabled() {
        return this.selectionEnabled;
    }

    /**
     * Valid once set to zero or more; -1 marks none.
     */
    public boolean hasSelectionPageIndex() {
        return this.selectionPageIndex >= 0;
    }

    public void setSelectionPageIndex(int selectionPageIndex) {
        this.selectionPageIndex = selectionPageIndex;
    }

    public void clearSelectionPageIndex() {
        this.selectionPageIndex = -1; // reset to default (invalid) index
    }

    public boolean isSelectionOnPage(@Nullable Book book) {
        // A null book gives false.
        return book != null && isSelectionInRange(book.getReadPosition(), book.getPageEndPosition());
    }

    private boolean isSelectionInRange(int startIndex, int endIndex) {
        // Requires an active start drag and non-negative bounds, then holds if X or Y lies in the
        // page range or X to Y spans it. Example with range 1000 to 2000: X 1500 is true, X 500
        // with Y 2500 is true, X 500 with Y 800 is false.
        return isStartDragging() &&
                startIndex >= 0 && endIndex >= 0 &&
                ((this.selectionPointX >= startIndex && this.selectionPointX <= endIndex) ||
                (this.selectionPointY >= startIndex && this.selectionPointY <= endIndex) ||
                (this.selectionPointX <= startIndex && this.selectionPointY >= endIndex));
    }
}
