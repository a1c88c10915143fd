/*
 * Declares the cloud-related calls of the book list view. Each @StateStrategyType annotation picks
 * how IBookListView$$State keeps that call for views that attach later.
 */
package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.data.book.BookInfo;

import java.util.List;

/**
 * Book list view with cloud sync: sync state, cloud downloads and the permission answers that
 * repeat a cloud action.
 */
public interface IBookListView extends IBookListViewCommon {

    /**
     * Value passed to changeBookListState. That call replaces its older command, so a restored
     * view gets only the latest value.
     */
    enum BookListScreenState {
        STATE_IDLE,
        STATE_SYNCHRONIZING
    }

    @StateStrategyType(AddToEndSingleStrategy.class)
    void changeBookListState(@NonNull BookListScreenState state);

    /**
     * Only the newest progress list is kept for a view that attaches later.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onBookDownloadsProgressUpdated(@NonNull List<BookInfo> books);

    /**
     * One-shot calls: each runs once, waits in the queue if no view is attached, and is not
     * replayed on recreation.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onCloudBookDownloadFinished(@NonNull BookInfo book);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPermissionGrantedToDeleteCloudBook(@NonNull BookInfo book);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPermissionGrantedToDeleteSelectedCloudBooks();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPermissionGrantedToDownloadBook(@NonNull BookInfo book);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPermissionGrantedToSyncData();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showCloudMultiDeleteConfirmationDialog(int itemCount, @Nullable String firstSelectedItemTitle);
}
