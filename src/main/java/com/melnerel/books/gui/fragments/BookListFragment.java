/*
 * Adds cloud behaviour to the shared book list. Taps, cancelled downloads, deletes and sync go to
 * the presenter, with the current search query and, for taps, the sort mode. Deleting a cloud book
 * while sync is on asks whether to remove it from all devices or only from this one, for a single
 * book or for a selection; other books use the parent's dialog. Presenter callbacks toggle the
 * footer progress during sync and refresh download progress and finished items. The permission
 * callbacks resume the action that was waiting for the permission.
 */
package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;

import java.util.List;

/**
 * The library screen: the common book list with the cloud actions of BookListPresenter.
 */
public class BookListFragment extends BookListFragmentCommon {

    @Override
    protected void onBookItemClick(@NonNull BookInfo bookRecord) {
        presenter.onBookItemClick(getActivity(), bookRecord, searchQuery, sortMode);
    }

    @Override
    protected void onDownloadCancelClicked(Context context, @NonNull BookInfo bookRecord, int position,
                                           List<BookInfo> bookInfoList) {
        presenter.onCancelDownloadClicked(bookRecord);
    }

    /**
     * A cloud book, while sync is on, may be removed from all devices or only from this one.
     */
    @Override
    protected void showDeleteBookConfirmationDialog(@NonNull final BookInfo bookRecord, final int position,
                                                    @NonNull final List<BookInfo> bookList) {
        // A book with no cloud id, or any book while sync is off, gets the parent's ordinary
        // confirmation.
        if (bookRecord.getCloudId() == null || !presenter.isCloudSyncEnabled()) {
            super.showDeleteBookConfirmationDialog(bookRecord, position, bookList);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.msg_remove_book_confirmation, bookRecord.getTitle()))
                .setCancelable(true)
                .setPositiveButton(R.string.btnDeleteFromAllDevices, (dialog, which) -> {
                    // The item leaves the visible list only when the presenter's call returns
                    // true; otherwise it stays in place.
                    if (presenter.deleteCloudSyncedBookFromAllDevices(getActivity(), bookRecord, searchQuery)) {
                        removeBookFromBookList(bookList, bookRecord, position);
                    }
                })
                .setNeutralButton(R.string.btnDeleteOnlyLocally, (dialog, which) -> {
                    // Skipped if the fragment has lost its context by the time of the tap; the
                    // item is removed from the list before the local delete is requested.
                    if (getContext() != null) {
                        removeBookFromBookList(bookList, bookRecord, position);
                        presenter.deleteCloudSyncedBookOnlyLocally(getContext(), bookRecord, searchQuery);
                    }
                })
                .setNegativeButton(R.string.btnCancel, null)
                .show();
    }

    @Override
    public void changeBookListState(@NonNull BookListScreenState state) {
        // Only the synchronizing state shows the footer progress; every other state hides it.
        showFooterProgressIndicator(state == BookListScreenState.STATE_SYNCHRONIZING);
    }

    @Override
    public void onBookDownloadsProgressUpdated(@NonNull List<BookInfo> books) {
        if (bookCollectionViewController != null) {
            bookCollectionViewController.updateBookDownloadsProgress(books);
        }
    }

    @Override
    public void onCloudBookDownloadFinished(@NonNull BookInfo book) {
        if (bookCollectionViewController != null) {
            bookCollectionViewController.refreshBookListItemById(book);
        }
    }

    @Override
    public void onPermissionGrantedToDeleteCloudBook(@NonNull BookInfo book) {
        // Repeats the all-devices delete that was waiting for the permission, with the current
        // search query.
        presenter.deleteCloudSyncedBookFromAllDevices(getActivity(), book, searchQuery);
    }

    @Override
    public void onPermissionGrantedToDeleteSelectedCloudBooks() {
        // false for the last argument matches the all-devices button of the multi-delete dialog,
        // so the selection is removed everywhere.
        presenter.onDeleteSelectedCloudBooksActionConfirmed(getActivity(), searchQuery, false);
    }

    @Override
    public void onPermissionGrantedToDownloadBook(@NonNull BookInfo book) {
        // Repeats the tap that was waiting for the permission, so the presenter gets the current
        // query and sort mode as usual.
        onBookItemClick(book);
    }

    @Override
    public void onPermissionGrantedToSyncData() {
        presenter.startCloudSync(getActivity());
    }

    @Override
    public void showCloudMultiDeleteConfirmationDialog(int itemCount, @Nullable String firstSelectedItemTitle) {
        final Context context = getContext();
        // No dialog is shown without a context or when nothing is selected.
        if (context == null || itemCount <= 0) {
            return;
        }
        // Captured now, so both buttons use the query as it was when the dialog opened, even if
        // the field changes before the tap.
        final String searchQueryCopy = searchQuery;
        // A single item with a known title is named in the message; otherwise the plural message
        // shows the count, for example 3 books fill 3 into the plural string. The last presenter
        // argument is true only for the local-only button.
        new AlertDialog.Builder(context)
                .setMessage(itemCount <= 1 && firstSelectedItemTitle != null ?
                        getString(R.string.msg_remove_book_confirmation, firstSelectedItemTitle) :
                        context.getResources().getQuantityString(R.plurals.msg_remove_books_confirmation, itemCount, itemCount))
                .setCancelable(true)
                .setPositiveButton(R.string.btnDeleteFromAllDevices, (dialog, which) ->
                        presenter.onDeleteSelectedCloudBooksActionConfirmed(getActivity(), searchQueryCopy, false))
                .setNeutralButton(R.string.btnDeleteOnlyLocally, (dialog, which) ->
                        presenter.onDeleteSelectedCloudBooksActionConfirmed(getActivity(), searchQueryCopy, true))
                .setNegativeButton(R.string.btnCancel, null)
                .show();
    }
}
