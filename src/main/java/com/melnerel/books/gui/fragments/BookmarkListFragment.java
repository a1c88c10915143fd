/*
 * Bookmarks tab of the navigation screen. Its adapter shows the open book's bookmark list; tapping
 * an item navigates to that bookmark's stored position through the base class, and the delete
 * button asks for confirmation, removes the bookmark through the BookManager and then refreshes
 * the row, the empty label and the tab count before logging the removal.
 */
package com.melnerel.books.gui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.gui.adapters.BookmarksAdapter;
import com.melnerel.books.gui.adapters.OnItemClickListener;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.util.List;

public class BookmarkListFragment extends BookNavigationSectionFragment {

    private static final String TAG = BookmarkListFragment.class.getSimpleName();

    public BookmarkListFragment() {
        super();

        // Set in the constructor, so the section type is known before the view is created or the
        // count observer fires.
        sectionType = SectionType.ST_BOOKMARKS;
    }

    @Override
    protected RecyclerView.Adapter<?> getItemsAdapter() {
        BookmarksAdapter adapter = null;
        // Without an open book the adapter is null, and the base class skips the list setup.
        if (currentBook != null) {
            final List<Bookmark> bookmarks = currentBook.getBookmarks();

            OnItemClickListener onItemClickListener = new OnItemClickListener() {
                @Override
                public void onItemClicked(final Object itemData, final int position) {
                    handleBookmarkClick((Bookmark) itemData, position);
                }

                public void handleBookmarkClick(final Bookmark bookmark, final int position) {
                    if (bookmark != null) {
                        Log.v(TAG, "Clicked bookmark: " + bookmark);

                        // Reads the position from the bookmark at the clicked index of the same
                        // list the adapter was given.
                        int bookmarkPos = bookmarks.get(position).getPosition();

                        navigateToPosition(bookmarkPos);
                    }
                }
            };

            OnItemClickListener onItemDeleteClickListener = new OnItemClickListener() {
                @Override
                public void onItemClicked(final Object itemData, final int position) {
                    handleBookmarkDelete((Bookmark) itemData, position);
                }

                public void handleBookmarkDelete(final Bookmark bookmark, final int position) {
                    if (bookmark != null) {
                        Log.v(TAG, "Bookmark to delete: " + bookmark);
                        // Only the id is captured, because removal happens later, when the
                        // dialog's delete button is pressed.
                        final long bookmarkId = bookmark.getId();

                        new AlertDialog.Builder(getContext())
                                .setMessage(getString(R.string.msg_remove_bookmark_confirmation))
                                .setCancelable(true)
                                .setPositiveButton(R.string.btnDelete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Need only bookmark ID to find and delete it
                                        bookManager.removeBookmark(currentBook, bookmarkId, new ICompletionResultListener() {
                                            @Override
                                            public void onComplete(@Nullable Object result) {
                                                // The result is cast to Long; a null result means
                                                // nothing is refreshed or logged.
                                                handleRemoveResult((Long) result);
                                            }

                                            public void handleRemoveResult(Long removedBookmarkId) {
                                                if (removedBookmarkId != null) {
                                                    // The row, the empty label and the tab count are
                                                    // refreshed in that order, so the count sent to the
                                                    // observer is read from the adapter after the
                                                    // removal notice.
                                                    rvNavigationItems.getAdapter().notifyItemRemoved(position);
                                                    updateNoItemsScreenVisibility();
                                                    onObservableItemsCountChanged();

                                                    // Log event
                                                    new StatisticsHelper().logBookmarkAction("\u0421\u043d\u044f\u0442\u0438\u0435 \u0437\u0430\u043a\u043b\u0430\u0434\u043a\u0438", currentBook.getBookInfo());
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(R.string.btnCancel, null)
                                .show();
                    }
                }
            };
            adapter = new BookmarksAdapter(bookmarks, onItemClickListener, onItemDeleteClickListener);
        }
        return adapter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the layout's empty label text with the bookmark-specific message once the base
        // view exists.
        tvNoNavigationItems.setText(R.string.tvNoBookmarks);
    }
}
