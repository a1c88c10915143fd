/*
 * Adds paging to a book list: a scroll listener asks IScrollToBottomListener for the next page
 * once the last item is on screen, passing the current item count as the page offset. The
 * allItemsLoaded flag gates those requests and is recomputed from the listener's canDownloadMore
 * in setAdapter and onNewItemsLoaded. The flag starts true, so the listener must be set before
 * either of those calls, or no page is ever requested. release must be called to unhook the scroll
 * listener and drop the callback.
 */
package com.melnerel.books.gui.views.viewcontroller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnerel.books.gui.adapters.BookListAdapter;

public class BookPaginatorViewController extends BookCollectionViewController {
    private IScrollToBottomListener scrollToBottomListener;
    /**
     * True means no more pages should be requested; only updateAllItemsLoaded and onNewItemsLoaded
     * change it.
     */
    private boolean allItemsLoaded;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // nothing here
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Without an adapter there is no list to page through.
            if (recyclerView.getAdapter() == null) {
                return;
            }
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItems = layoutManager.getChildCount();
            int itemsCount = layoutManager.getItemCount();
            // The cast assumes a LinearLayoutManager or a subclass of it, such as a grid manager.
            int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

            // Example: 5 visible items starting at position 15 of 20 gives 20 >= 20, so a page at
            // offset 20 is requested; findFirstVisibleItemPosition returns -1 when nothing is
            // shown, hence the bound check.
            if (!allItemsLoaded   // if new items really exist
                    && (visibleItems + firstVisibleItem >= itemsCount)   //if currently visible from the last item
                    && firstVisibleItem >= 0     // check for bound
                    && scrollToBottomListener != null  // check for listener
                    && adapter != null) {
                scrollToBottomListener.onScrolledToTheBottom(getCurrentPageOffset());
            }
        }
    };

    public BookPaginatorViewController(@NonNull Context context, @NonNull RecyclerView rvBookList, int spacing) {
        super(context, rvBookList);
        this.allItemsLoaded = true;
        // Added here and removed only in release, so a discarded controller must be released to
        // detach it from the RecyclerView.
        rvBooksList.addOnScrollListener(scrollListener);
    }

    public void setScrollToBottomListener(@Nullable IScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    public void release() {
        rvBooksList.removeOnScrollListener(scrollListener);
        scrollToBottomListener = null;
    }

    /**
     * @return offset of the next page of the book server collection
     */
    public int getCurrentPageOffset() {
        // A non-empty list of 20 items gives offset 20; an empty list gives 0.
        return adapter != null && adapter.getItemCount() != 0 ? adapter.getItemCount() : 0;
    }

    /**
     * Zero new items marks the end; otherwise the listener is asked again, and decorations are
     * recomputed so the new rows get their spacing.
     */
    public void onNewItemsLoaded(int count) {
        if (count == 0) {
            allItemsLoaded = true;
        } else {
            updateAllItemsLoaded();
            if (adapter != null) {
                rvBooksList.invalidateItemDecorations();
            }
        }
    }


    @Override
    public void setAdapter(@Nullable BookListAdapter adapter, boolean isAttachOnSwipeAllowed) {
        super.setAdapter(adapter, isAttachOnSwipeAllowed);
        // Recomputed after the base class stores the adapter, since the answer depends on its item
        // count.
        updateAllItemsLoaded();
    }

    /**
     * Refreshes the list item of the book identified by {@code bookServerId}
     */
    public void updateBookListItem(long bookServerId) {
        if (adapter != null) {
            int bookPosition = adapter.getPositionByServerId(bookServerId);
            // A position outside the list, such as a negative one for an id that is not in it, is
            // ignored.
            if (bookPosition < 0 || bookPosition >= adapter.getItemCount()) {
                return;
            }
            // Rebinds just that one row.
            adapter.notifyItemRangeChanged(bookPosition,1);
        }
    }

    /**
     * Sets "all bookItemList loaded" property according to books count in
     * books loaded by server
     */
    private void updateAllItemsLoaded() {
        // Example: a listener answering true for canDownloadMore(20) leaves paging on; a missing
        // listener or adapter turns it off.
        allItemsLoaded = scrollToBottomListener != null && adapter != null
                && scrollToBottomListener.canDownloadMore(adapter.getItemCount()) ? false : true;

    }

    /**
     * canDownloadMore is given the loaded item count, and onScrolledToTheBottom gets that same
     * count as the next page offset.
     */
    public interface IScrollToBottomListener {
        void onScrolledToTheBottom(int pageOffset);

        boolean canDownloadMore(int itemCount);

    }
}
