/*
 * Drives the collapsing app-bar header that shows the last-read book. It fills the book block,
 * then either shows and expands the bar, or scrolls it away and hides it completely so the content
 * view can take the whole screen. refreshContinueReadingBlock picks the outcome through
 * applyHeaderState, and enable and disable post the real work onto the app bar's message queue.
 * One offset listener at a time is kept in offsetListener; the expand path's listener records the
 * bar's offset, which isExpanded and applyHeaderState read and which survives recreation through
 * the saved-state bundle.
 */
package com.melnerel.books.gui.views.viewcontroller;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.views.LastReadBookBlock;
import com.melnerel.books.utils.Log;

import java.security.AccessController;

public class LastReadBookViewController {

    private static final String TAG = "LastReadBookViewController";

    @NonNull
    private LastReadBookBlock continueReadingBlock;

    @NonNull
    private View contentView;

    @NonNull
    private AppBarLayout appBarLayout;

    @NonNull
    private View headerView;

    @NonNull
    private CoordinatorLayout.LayoutParams contentLayoutParams;

    @NonNull
    private AppBarLayout.LayoutParams headerLayoutParams;

    /**
     * 0 means header is fully expanded.
     * Any other value means header has some translation from its normal position
     */
    private int verticalOffset = 0;

    @Nullable
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    /**
     * One-shot request read by the next applyHeaderState, which clears it whichever branch it
     * takes.
     */
    private boolean forceHeaderExpand = false;

    public LastReadBookViewController(@NonNull AppBarLayout appBarLayout, @NonNull LastReadBookBlock continueReadingBlock,
                                      @NonNull View contentView, @NonNull View headerView) {
        this.contentView = contentView;
        this.continueReadingBlock = continueReadingBlock;
        this.appBarLayout = appBarLayout;
        this.headerView = headerView;

        // These casts require the content view to sit in a CoordinatorLayout and the header inside
        // an AppBarLayout, or construction throws ClassCastException.
        contentLayoutParams = (CoordinatorLayout.LayoutParams) contentView.getLayoutParams();
        headerLayoutParams = (AppBarLayout.LayoutParams) headerView.getLayoutParams();
    }

    public void restoreInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key falls back to 0, which isExpanded treats as fully expanded.
            verticalOffset = savedInstanceState.getInt("collapsing_header_vertical_offset", 0);
        }
    }

    public void saveInstanceState(@Nullable Bundle outState) {
        // The offset is stored only when the block holds a book, so a header without a book comes
        // back with offset 0 after restore.
        if (continueReadingBlock != null && continueReadingBlock.hasBookDetails() && outState != null) {
            outState.putInt("collapsing_header_vertical_offset", verticalOffset);
        }
    }

    public void onDestroy() {
        if (offsetListener != null && appBarLayout != null) {
            appBarLayout.post(() -> {
                appBarLayout.removeOnOffsetChangedListener(offsetListener);
            });
            offsetListener = null;
        }
    }

    public void refreshContinueReadingBlock(@Nullable BookInfo book, @Nullable View.OnClickListener clickListener,
                                            boolean searching, boolean reopenBook) {
        Log.v(TAG, "refreshContinueReadingBlock: " + (book == null ? "null" : book.toString()));
        final BookInfo containedBook = continueReadingBlock.getBook();
        if (book != null) {
            // A different or absent book, or a forced reopen, rebinds the whole block; the same id
            // only updates the read percentage.
            if (containedBook == null || containedBook.getId() != book.getId() || reopenBook) {
                continueReadingBlock.setBook(book);
            } else {
                continueReadingBlock.setProgress(book.getReadProgressInPercent());
            }
        } else {
            continueReadingBlock.setBook(null);
        }

        continueReadingBlock.setOnClickListener(clickListener);
        // A null book or an active search hides the header; the click listener is set even when
        // the book is null.
        applyHeaderState(book != null && AccessController.getContext() != null && !searching);
    }

    public void setOnLongClickListener(@Nullable View.OnLongClickListener longClickListener) {
        continueReadingBlock.setOnLongClickListener(longClickListener);
    }

    public void setForceHeaderExpand(boolean forceHeaderExpand) {
        this.forceHeaderExpand = forceHeaderExpand;
    }

    public void afterPopupWindowShown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Re-applies the remembered state so a collapsed header (non-zero offset), or one
            // without a book, stays collapsed after the popup.
            appBarLayout.setExpanded(isExpanded());
        }
    }

    public boolean hasBookDetails() {
        return continueReadingBlock.hasBookDetails();
    }

    public boolean isExpanded() {
        // Needs both a book in the block and a zero recorded offset; any scroll, for example an
        // offset of -40, counts as collapsed.
        return continueReadingBlock.hasBookDetails() && verticalOffset == 0;
    }

    public void collapse() {
        if (isExpanded()) {
            Log.v(TAG, "Collapse expanded header");
            // The second argument animates the collapse.
            appBarLayout.setExpanded(false, true);
        }
    }

    public void enable(boolean expand, boolean animate) {
        Log.v(TAG, "enable: expanded = " + expand + "; animate " + animate + "; collapsedHeaderVerticalOffset = " + verticalOffset);

        if (appBarLayout != null) {
            appBarLayout.post(() -> {
                expandAndShow(expand, animate);
            });
        }
    }

    public void disable(boolean animate) {
        Log.v(TAG, "disable: animated = " + animate);
        if (appBarLayout != null) {
            appBarLayout.post(() -> {
                collapseAndHide(animate);
            });
        }
    }

    @MainThread
    private void collapseAndHide(boolean animate) {
        // Collapsing first starts the scroll that the listener below waits to see finish.
        appBarLayout.setExpanded(false, animate);
        // Remove previous offset listener
        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }

        headerLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);

        offsetListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout layout, int verticalOffset) {

                // We need to really hide header to make sure it does not occupy any
                // space in CoorDinatorLayout to let RecyclerView stretch to entire screen

                if (Math.abs(verticalOffset) >= layout.getHeight()) {
                    // Dropping the scrolling behavior stops the content being laid out below the
                    // bar, and GONE removes the bar from layout. With a 200 px bar this branch
                    // runs once the offset reaches -200.
                    contentLayoutParams.setBehavior(null);
                    headerLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);

                    contentView.requestLayout();
                    headerView.requestLayout();
                    continueReadingBlock.setVisibility(View.GONE);
                    appBarLayout.setVisibility(View.GONE);
                    // Removal is posted so it happens after the current offset dispatch; inside
                    // this lambda, this is the anonymous listener itself.
                    layout.post(() -> {
                        appBarLayout.removeOnOffsetChangedListener(this);
                        offsetListener = null;
                    });
                    offsetListener = null;
                }
            }
        };
        // Any earlier listener was removed above, so only this one is registered afterwards.
        appBarLayout.addOnOffsetChangedListener(offsetListener);
    }

    @MainThread
    private void expandAndShow(boolean expanded, boolean animate) {
        // A hidden bar gets its layout behavior back and is shown; a visible one may still carry
        // the collapsed flags of a disable, so the flags are restored and the offset listener
        // below is installed in both cases.
        if (appBarLayout.getVisibility() != View.VISIBLE) {
            // ScrollingViewBehavior lays the content out below the app bar again, undoing the null
            // behavior set when the bar was hidden.
            contentLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());

            continueReadingBlock.setVisibility(View.VISIBLE);
            appBarLayout.setVisibility(View.VISIBLE);
            contentView.requestLayout();
        }

        // Restore scrolling behavior (flags) of collapsing toolbar
        headerLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP |
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        headerView.requestLayout();

        // The expand flag comes from applyHeaderState; false keeps a scrolled-down list showing a
        // collapsed header.
        appBarLayout.setExpanded(expanded, animate);

        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }

        // From here on every offset change updates the field that isExpanded, saveInstanceState
        // and the next applyHeaderState read.
        offsetListener = (appBarLayout, verticalOffset) -> this.verticalOffset = verticalOffset;

        appBarLayout.addOnOffsetChangedListener(offsetListener);
    }

    private void applyHeaderState(boolean show) {
        if (show) {
            // Expand header if flag force is set or we're on top - always shown fully expanded
            // Otherwise we're scrolled down and must collapse header
            // In both cases we need to disable scrolling behavior and hide or show header
            // only after layout is calculated. So the change must be scheduled using Handler.
            final boolean expandedState = forceHeaderExpand || verticalOffset == 0;
            // Only a forced expand animates; restoring the remembered state jumps straight there.
            // For example, no force and offset -120 give enable(false, false), while a force gives
            // enable(true, true) and resets the offset to 0.
            final boolean animateExpandedState = forceHeaderExpand;
            verticalOffset = forceHeaderExpand ? 0 : verticalOffset;
            forceHeaderExpand = false;
            enable(expandedState, animateExpandedState);
        } else {
            forceHeaderExpand = false;
            // Hiding always animates the collapse.
            disable(true);
        }
    }
}
