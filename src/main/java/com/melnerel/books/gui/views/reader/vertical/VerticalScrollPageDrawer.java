/*
 * Draws one frame of a vertically scrolling reader by stacking page bitmaps at computed y offsets.
 * onDraw picks one of three paths: a running scrollCloser animation, a live vertical swipe from
 * the TouchPoint, or the current page resting at the origin. The two moving paths call
 * preparePrevPage or prepareNextPage and then read prevPage or nextPage. They place that neighbour
 * so its content, minus its freeSpaceAfterPage, meets the current page without a gap. During an
 * animation each frame advances the scrollCloser and asks for another frame until the closer
 * reports a page switch.
 */
package com.melnerel.books.gui.views.reader.vertical;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.InterpolatingScrollCloser;
import com.melnerel.books.gui.views.reader.PageDrawer;
import com.melnerel.books.gui.views.reader.ScrollCloser;
import com.melnerel.books.gui.views.reader.TouchPoint;

public class VerticalScrollPageDrawer extends PageDrawer {

    private static final String TAG = VerticalScrollPageDrawer.class.getSimpleName();

    /**
     * Reused by every draw that copies a height-tall slice of the current page, so no Rect is
     * created per frame.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    /**
     * Largest blank strip, in pixels, that may show below the content of the last page when it is
     * dragged up; 0 or less turns that overscroll off.
     */
    private int lastPageBottomOffset = 75; // px

    /**
     * With no interpolator the plain ScrollCloser is used; otherwise an InterpolatingScrollCloser
     * eases the scroll with the given interpolator.
     */
    public VerticalScrollPageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer, @Nullable Interpolator interpolator) {
        super(book, bookViewer, interpolator == null ? new ScrollCloser(book, bookViewer) :
                new InterpolatingScrollCloser(book, bookViewer, interpolator));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap alBitmap, @NonNull TouchPoint tp) {
        final int height = bookViewer.getVisibleContentHeight();
        final int width = bookViewer.getWidth();

        if (scrollCloser.isWorking()) {
            // draw scroll animation
            drawScrollAnimation(canvas, paint, alBitmap, height, width);
        } else if (tp.isSwipingY) {
            // draw "Swipe mode"
            drawSwipe(canvas, paint, alBitmap, tp, height, width);
        } else {
            // no swipe - just draw page content
            canvas.drawBitmap(alBitmap.bmp, 0, 0, paint);
        }
    }

    private void drawSwipe(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap curPage, @NonNull TouchPoint tp, int height, int width) {
        // Finger travel since the gesture start, less offsetY; zero or positive means dragging
        // down, which reveals the previous page above.
        int y = tp.last_y - tp.start_y - tp.offsetY;

        if (y >= 0) {
            // Drawing PREV page
            preparePrevPage();

            if (prevPage != null) {
                // prev_page !!
                final int vc_y = y - height + prevPage.freeSpaceAfterPage;
                // A positive value would open a gap above the previous page, so that page is
                // pinned at 0 and the current page is placed right after its content; for y 900
                // that is 1000-200 = 800.
                if (vc_y > 0) { // несколько экранов
                    canvas.drawBitmap(prevPage.bmp, 0, 0, paint);
                    canvas.drawBitmap(curPage.bmp, 0, height - prevPage.freeSpaceAfterPage, paint);
                } else { // в пределах двух экранов
                    canvas.drawBitmap(prevPage.bmp, 0, vc_y, paint);
                    canvas.drawBitmap(curPage.bmp, 0, y, paint);
                }
            } else {
                // prev_page null !!
                canvas.drawBitmap(curPage.bmp, 0, 0, paint);
                // At the first page nothing can be revealed, so the page stays at 0 and the touch
                // point is passed to stopAnyScroll.
                stopAnyScroll(tp);
            }

        } else {
            // Drawing NEXT page
            final int curPageFreeSpace = curPage.freeSpaceAfterPage;
            prepareNextPage();

            if (nextPage != null) {
                // next_page !!
                final int vc_y = y + height - curPageFreeSpace;
                if (vc_y < 0) { // несколько экранов
                    canvas.drawBitmap(nextPage.bmp, 0, 0, paint);
                } else {
                    canvas.drawBitmap(nextPage.bmp, 0, vc_y, paint);

                    srcRect.top = 0;
                    srcRect.left = 0;
                    srcRect.right = width;
                    srcRect.bottom = height;
                    dstRect.left = 0;
                    dstRect.right = width;
                    dstRect.top = y;
                    dstRect.bottom = dstRect.top + height;
                    // The current page is drawn after the next one, so its trailing free space
                    // lies over the top of the next page.
                    canvas.drawBitmap(curPage.bmp, srcRect, dstRect, paint);
                }
            } else {
                // next_page null !!
                // last page: allow scrolling up to lastPageBottomOffset
                if (lastPageBottomOffset > 0 && curPage.freeSpaceAfterPage <= lastPageBottomOffset) {
                    // Distance from the content bottom to the screen bottom. Example with offset
                    // 75 and free space 20: y -40 gives 60, within the limit, so the page follows
                    // the finger; y -100 gives 120, so the page is held at 20-75 = -55, leaving
                    // exactly 75 px blank below the content.
                    final int vc_y2 = curPage.freeSpaceAfterPage - y;
                    if (vc_y2 <= lastPageBottomOffset) {
                        // end in one page
                        srcRect.top = 0;
                        srcRect.left = 0;
                        srcRect.right = width;
                        srcRect.bottom = height;
                        dstRect.left = 0;
                        dstRect.right = width;
                        dstRect.top = y;
                        dstRect.bottom = dstRect.top + height;
                        canvas.drawBitmap(curPage.bmp, srcRect, dstRect, paint);
                    } else {
                        canvas.drawBitmap(curPage.bmp, 0, curPage.freeSpaceAfterPage - lastPageBottomOffset, paint);
                    }
                } else {
                    canvas.drawBitmap(curPage.bmp, 0, 0, paint);
                }
            }
        }
    }

    private void drawScrollAnimation(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap curPage, int height, int width) {
        scrollCloser.recalculate();

        if (scrollCloser.isWorkWithNext()) {
            drawScrollWithNext(canvas, paint, curPage, height, width);
        } else {
            drawScrollPages(canvas, paint, curPage, height);
        }

        // As long as no page switch is reported, another frame is requested after 1 ms, which
        // keeps the animation going.
        if (!scrollCloser.switchPageOnAnimationFinish()) {
            postInvalidateDelayed(1);
        }
    }

    private void drawScrollPages(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap curPage, int height) {
        final AlBitmap page;
        final int currentPoint = scrollCloser.getCurrentPoint();
        // A positive current point shifts the current page down, so the previous page shows above
        // it; zero or negative brings in the next page below.
        final boolean usePrev = currentPoint > 0;

        if (usePrev) {
            preparePrevPage();
            page = prevPage;
        } else {
            prepareNextPage();
            page = nextPage;
        }

        if (page != null) {
            final int bottomOffset = page.freeSpaceAfterPage;

            // Same two-screen rule as in drawSwipe: the previous page is pinned at 0 and the
            // current page is drawn at height minus that page's free space.
            if (usePrev && currentPoint - height + bottomOffset > 0) { // prev on 2 screens !!!

                canvas.drawBitmap(page.bmp, 0, 0, paint);
                canvas.drawBitmap(curPage.bmp, 0, height - bottomOffset, paint);
            } else { // OR 1 screen

                // Drawing PREVIOUS
                if (usePrev) {
                    canvas.drawBitmap(page.bmp, 0, currentPoint - height + bottomOffset, paint);
                } else {
                    canvas.drawBitmap(page.bmp, 0, height + currentPoint - curPage.freeSpaceAfterPage, paint);
                }

                // Drawing CURRENT
                canvas.drawBitmap(curPage.bmp, 0, currentPoint, paint);
            }
        } else {
            canvas.drawBitmap(curPage.bmp, 0, 0, paint);
        }
    }

    private void drawScrollWithNext(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap curPage, int height, int width) {
        final AlBitmap page;
        final int vc_y = curPage.freeSpaceAfterPage;
        final int currentPoint = scrollCloser.getCurrentPoint();
        // The sign is reversed here: the current page is drawn at -currentPoint, so a positive
        // value moves it up and brings in the next page.
        final boolean useNext = currentPoint > 0;

        // calculate IN or OUT
        if (useNext) {
            prepareNextPage();
            page = nextPage;
        } else {
            preparePrevPage();
            page = prevPage;
        }

        if (page != null) {
            // Top of the next page, right after the current content. Example: height 1000, free
            // space 200 and currentPoint 300 give 500, which matches the content end at -300+800.
            final int s1 = height - currentPoint - vc_y; // next
            if (s1 < 0) { // next out of screen

                canvas.drawBitmap(page.bmp, 0, 0, paint);
            } else {

                if (useNext) {
                    canvas.drawBitmap(page.bmp, 0, s1, paint);
                } else {
                    // Places the previous page so that its content ends at -currentPoint, the top
                    // of the current page.
                    canvas.drawBitmap(page.bmp, 0, -currentPoint - height + page.freeSpaceAfterPage, paint);
                }

                srcRect.top = 0;
                srcRect.left = 0;
                srcRect.right = width;
                srcRect.bottom = height;
                dstRect.left = 0;
                dstRect.right = width;
                dstRect.top = -currentPoint;
                dstRect.bottom = dstRect.top + height;

                canvas.drawBitmap(curPage.bmp, srcRect, dstRect, paint);

            }
        } else {
            // no neighbour page - draw only the current one

            srcRect.top = 0;
            srcRect.left = 0;
            dstRect.left = 0;
            srcRect.right = width;
            dstRect.right = width;
            srcRect.bottom = height;
            dstRect.top = -currentPoint;
            dstRect.bottom = dstRect.top + height;
            canvas.drawBitmap(curPage.bmp, srcRect, dstRect, paint);
        }
    }

    public void setLastPageBottomOffset(int lastPageBottomOffset) {
        this.lastPageBottomOffset = lastPageBottomOffset;
    }

}
