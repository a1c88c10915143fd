/*
 * Binds a book adapter to a RecyclerView and switches it between a compact vertical list and a
 * grid. Each mode has its own margin decoration and one reused layout manager. Once a real layout
 * pass has run, a saved scroll position is restored through layout managers that report each
 * onLayoutChildren call to a listener. Download progress, edit mode and selection changes reach
 * the adapter as item-change notifications, for just the affected positions where possible. The
 * latest book list is kept so that an adapter set later can still receive its download progress.
 */
package com.melnerel.books.gui.views.viewcontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.adapters.BookListAdapter;
import com.melnerel.books.gui.views.ListItemMarginsDecoration;
import com.melnerel.books.utils.Log;

import java.util.List;
import java.util.Set;

public class BookCollectionViewController {

    private static final String TAG = BookCollectionViewController.class.getSimpleName();

    @NonNull
    protected RecyclerView rvBooksList;
    private final ListenableLinearLayoutManager listLayoutManager;
    private final ListenableGridLayoutManager gridLayoutManager;

    @Nullable
    protected BookListAdapter adapter = null;
    private ListItemMarginsDecoration itemDecoration;

    private final int marginHorizontalList;
    private final int marginVerticalList;
    private final int marginTopList;

    private final int marginHorizontalGrid;
    private final int marginVerticalGrid;
    private final int marginTopGrid;

    private final int marginBottom;

    private boolean compactMode = false;

    /**
     * Last list given to updateBookDownloadsProgress; setAdapter feeds it to a new adapter, so
     * progress known before the adapter existed is not lost.
     */
    private List<BookInfo> bookInfos;

    public BookCollectionViewController(@NonNull Context context, @NonNull RecyclerView rvBooksList) {
        this.rvBooksList = rvBooksList;

        marginHorizontalList = context.getResources().getDimensionPixelSize(R.dimen.margin_horizontal_book_list_item);
        marginVerticalList = context.getResources().getDimensionPixelSize(R.dimen.margin_vertical_book_list_item);
        marginTopList = context.getResources().getDimensionPixelSize(R.dimen.margin_top_first_book_items_list);
        marginHorizontalGrid = context.getResources().getDimensionPixelSize(R.dimen.margin_horizontal_book_grid_item);
        marginVerticalGrid = context.getResources().getDimensionPixelSize(R.dimen.margin_vertical_book_grid_item);
        marginTopGrid = context.getResources().getDimensionPixelSize(R.dimen.margin_top_first_book_items_grid);
        marginBottom = context.getResources().getDimensionPixelSize(R.dimen.margin_bottom_last_book_items);

        // Both layout managers are built once and swapped by applyViewMode; the grid span count
        // comes from resources.
        listLayoutManager = new ListenableLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        final int books_per_line_count = context.getResources().getInteger(R.integer.books_per_line_count);
        gridLayoutManager = new ListenableGridLayoutManager(context, books_per_line_count);
    }

    public void setAdapter(@Nullable BookListAdapter adapter, boolean compact) {
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.updateBookDownloadsProgress(bookInfos);
        }
        // force makes the layout manager, decoration and adapter be applied even when the compact
        // flag is unchanged.
        applyViewMode(compact, true);
    }

    public void updateViewMode(boolean compact) {
        applyViewMode(compact, false);
    }

    private void applyViewMode(boolean compact, boolean force) {
        // Does nothing without an adapter, or when one is already attached, the mode is unchanged
        // and nothing forces it.
        if (adapter == null || ((rvBooksList.getAdapter() != null) && (compact == compactMode) && !force))
            return;

        compactMode = compact;

        // The old decoration is removed first; otherwise list and grid margins would both be
        // applied.
        if (itemDecoration != null) {
            rvBooksList.removeItemDecoration(itemDecoration);
        }
        itemDecoration = compact ?
                new ListItemMarginsDecoration(marginHorizontalList, marginVerticalList, marginTopList, marginBottom) :
                new ListItemMarginsDecoration(marginHorizontalGrid, marginVerticalGrid, marginTopGrid, marginBottom);
        rvBooksList.addItemDecoration(itemDecoration);

        adapter.setCompactMode(compact);

        final RecyclerView.LayoutManager layoutManager = compact ? listLayoutManager : gridLayoutManager;

        rvBooksList.setLayoutManager(layoutManager);
        rvBooksList.stopScroll();

        // The adapter is attached after the layout manager is set, so items are laid out by the
        // manager of the new mode.
        rvBooksList.setAdapter(adapter);
    }

    public void restoreInstanceState(final Parcelable state, final int minimumSizeForInstanceStateRestoration) {
        // Restoring works only through LayoutListenerHost, which both managers created here
        // implement; a null state or any other manager does nothing.
        if (state != null && rvBooksList.getLayoutManager() instanceof LayoutListenerHost) {
            final LayoutListenerHost layoutListenerHost = (LayoutListenerHost) rvBooksList.getLayoutManager();
            layoutListenerHost.setLayoutListener((recycler, state1) -> {

                // restore right away only on a real layout pass once enough items are present;
                // measuring and pre-layout passes are skipped
                if (!state1.isMeasuring() && !state1.isPreLayout() && state1.getItemCount() >= minimumSizeForInstanceStateRestoration) {
                    rvBooksList.getLayoutManager().onRestoreInstanceState(state);
                }
                // Every layout pass that reaches the listener also queues a restore on the
                // handler, even below the minimum item count; the first queued task to run removes
                // the listener, which ends further passes.
                new Handler().post(() -> {
                    rvBooksList.getLayoutManager().onRestoreInstanceState(state);
                    layoutListenerHost.setLayoutListener(null);
                });
            });
        }
    }

    /**
     * These synchronized methods share this object's lock, so updateDownloadProgress and
     * updateBookDownloadsProgress do not interleave.
     */
    public synchronized void updateDownloadProgress(@NonNull LongSparseArray<Integer> progressArray) {
        if (adapter == null)
            return;

        final LongSparseArray<Integer> previousProgressArray = adapter.getBookDownloadsProgressInfo();

        // check for changes
        for (int i = 0; i < progressArray.size(); ++i) {
            // Example: previous {5: 40, 7: 90} and new {5: 55} notify 55 for id 5 here, and the
            // second loop resets id 7 to -1 because it is gone from the new array.
            final long downloadId = progressArray.keyAt(i);
            final int progress = progressArray.get(downloadId);
            final Integer previousProgress = previousProgressArray.get(downloadId);

            if (previousProgress == null || !previousProgress.equals(progress)) {
                notifyDownloadProgress(downloadId, progress);
            }
        }

        // mark finished downloads
        for (int i = 0; i < previousProgressArray.size(); ++i) {
            final long downloadId = previousProgressArray.keyAt(i);
            final Integer searchProgress = progressArray.get(downloadId);
            // -1 is the no-progress value that resetDownloadProgress writes, so an entry already
            // reported as -1 also counts as finished.
            if (searchProgress == null || searchProgress == -1) {
                // no progress
                resetDownloadProgress(downloadId);
            }
        }
    }

    private void resetDownloadProgress(long downloadId) {
        notifyDownloadProgress(downloadId, -1);
    }

    private synchronized void notifyDownloadProgress(long downloadId, int progress) {
        Log.v(TAG, "updateDownloadProgress(" + downloadId + ") progress = " + progress);
        if (adapter != null) {
            adapter.setBookDownloadProgress(downloadId, progress);
            final int position = adapter.getPositionByDownloadId(downloadId);
            // Positions outside the adapter's range, such as a negative one for an unknown id, are
            // not notified.
            if (position >= 0 && position < adapter.getItemCount()) {
                // The non-null payload lets RecyclerView rebind the row partially instead of
                // fully.
                adapter.notifyItemChanged(position, 1);
            }
        }
    }

    public synchronized void updateBookDownloadsProgress(@NonNull List<BookInfo> newData) {
        this.bookInfos = newData;

        if (adapter == null)
            return;

        // The adapter returns the positions whose progress changed; only those rows are notified,
        // and null entries are skipped.
        final Set<Integer> changedItems = adapter.updateBookDownloadsProgress(newData);
        for (Integer position : changedItems) {
            if (position != null) {
                adapter.notifyItemChanged(position, 1);
            }
        }
    }

    public void setEditModeEnabled(boolean isEnabled) {
        if (adapter != null) {
            adapter.setEditModeEnabled(isEnabled);
            if (!isEnabled) {
                // Leaving edit mode clears the selection; every row is then refreshed with payload
                // 0.
                adapter.setBooksSelected(null);
            }
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 0);
        }
    }

    public void setBooksSelected(@NonNull Set<Long> selectedIds, boolean skipUpdate) {
        Log.v(TAG, "setBooksSelected: " + selectedIds.size());
        if (adapter != null) {
            adapter.setBooksSelected(selectedIds);
            // skipUpdate lets the caller set the selection without refreshing every row.
            if (!skipUpdate) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 0);
            }
        }
    }

    public void refreshBookListItemByServerId(long bookServerId) {
        if (adapter != null) {
            final int position = adapter.getPositionByServerId(bookServerId);
            // A negative position means the book is not in the adapter.
            if (position >= 0) {
                adapter.notifyItemChanged(position, 1);
            }
        }
    }

    public void refreshBookListItemById(@NonNull BookInfo bookInfo) {
        if (adapter != null) {
            final int position = adapter.getPositionByBookId(bookInfo.getId());
            if (position >= 0) {
                adapter.notifyItemChanged(position, 1);
            }
        }
    }

    /**
     * Called after each onLayoutChildren of a listenable manager, with the recycler and state of
     * that pass.
     */
    public interface LayoutListener {
        void onLayout(RecyclerView.Recycler recycler, RecyclerView.State state);
    }

    public interface LayoutListenerHost {
        void setLayoutListener(@Nullable LayoutListener listener);
    }

    static class ListenableLinearLayoutManager extends LinearLayoutManager implements LayoutListenerHost {

        private LayoutListener layoutListener;

        ListenableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // The listener runs after the superclass layout, so children are already placed when a
            // saved state is restored.
            super.onLayoutChildren(recycler, state);
            if (layoutListener != null) {
                layoutListener.onLayout(recycler, state);
            }
        }

        @Override
        public void setLayoutListener(@Nullable LayoutListener listener) {
            layoutListener = listener;
        }
    }

    static class ListenableGridLayoutManager extends GridLayoutManager implements LayoutListenerHost {

        private LayoutListener layoutListener;

        ListenableGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
            if (layoutListener != null) {
                layoutListener.onLayout(recycler, state);
            }
        }

        @Override
        public void setLayoutListener(@Nullable LayoutListener listener) {
            layoutListener = listener;
        }
    }

}
