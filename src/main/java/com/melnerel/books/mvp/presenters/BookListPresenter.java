/*
 * Drives the book list screen and adds cloud sync on top of the common list logic: opening,
 * downloading, selecting and deleting books, and showing sync progress. Dependencies are injected
 * when the presenter is built, and a sync listener registered then stays attached until onDestroy.
 * Each cloud action first checks runtime permissions. When they are missing it only asks for them
 * and tells the view on grant, so the view must call the action again. Sync and download callbacks
 * may arrive off the main thread, so every view update they cause is posted to the main thread.
 * The selected book ids and the local book cache shared with the base class decide which books a
 * bulk delete touches.
 */
package com.melnerel.books.mvp.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.arellomobile.mvp.InjectViewState;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.cloud.CloudSyncManager;
import com.melnerel.books.cloud.CloudSyncRequestResult;
import com.melnerel.books.cloud.ICloudSyncProgressListener;
import com.melnerel.books.cloud.IDownloadsProgressListener;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookListSortMode;
import com.melnerel.books.mvp.views.IBookListView;
import com.melnerel.books.utils.DynamicPermissionsHelper;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

@InjectViewState
public class BookListPresenter extends BookListPresenterCommon {

    private static final String logTag2 = "BookListPresenter";

    /**
     * Injected fields are null until the inject call in the constructor runs.
     */
    @Inject
    Context                 context;
    @Inject
    CloudSyncManager        cloudSyncManager;
    @Inject
    StatisticsHelper        statisticsHelper2;

    /**
     * Kept in a field so the same instance added in the constructor can be removed in onDestroy.
     */
    private final ICloudSyncProgressListener syncProgressListener;
    private final SystemUtils systemUtils = new SystemUtils();
    /**
     * A single runnable reused for every download progress update.
     */
    private final ProgressRunnable progressRunnable = new ProgressRunnable();

    public BookListPresenter() {
        // Must run first: the sync manager used below is an injected field.
        App.getAppComponent().inject(BookListPresenter.this);

        syncProgressListener = new ICloudSyncProgressListener() {
            @Override
            public void onSyncStarted() {
                showSyncingState();
            }

            @Override
            public void onSyncRequestComplete(@Nullable CloudSyncRequestResult result) {
                handleSyncRequestResult(result);
            }
        };

        cloudSyncManager.addSyncProgressListener(syncProgressListener);

        // A presenter created while a sync is already running shows the syncing state at once
        // instead of waiting for a callback.
        if (cloudSyncManager.isSyncInProgress()) {
            showSyncingState();
        }
    }

    @Override
    public void onCreate() {
        // Any book list change reported by the book manager makes the view reload its list.
        bookManager.setBookListUpdateListener(() -> getViewState().reloadBookList(false));
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in the constructor so the sync manager stops calling into
        // a destroyed presenter.
        cloudSyncManager.removeSyncProgressListener(syncProgressListener);

        super.onDestroy();
    }

    // Additional capabilities
    public void startCloudSync(@Nullable Activity activity) {
        // With a null activity nothing happens, because permissions cannot be requested without
        // one.
        if (activity != null) {
            final DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(
                    new String[]{ Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE },
                    context.getString(R.string.msg_request_cloud_sync_permissions_explanation));
            // Sync starts only when both account and storage read permissions are granted.
            if (permissionsHelper.checkPermissionsAreGranted(activity)) {
                cloudSyncManager.startSync();
            }
            else {
                // On grant this does not start sync itself. The view is told and must call
                // startCloudSync again.
                permissionsHelper.requestMissingPermissions(activity, 51,
                        new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                            @Override
                            public void onAllPermissionsGranted() {
                                getViewState().onPermissionGrantedToSyncData();
                            }

                            @Override
                            public void onAnyPermissionDenied() {
                                getViewState().showMessage(R.string.msg_request_cloud_sync_permissions_denied, true);
                            }
                        });
            }
        }
    }

    public boolean isCloudSyncEnabled() {
        return cloudSyncManager.isEnabled();
    }

    // Additional functions
    @Override
    public void onBookItemClick(@Nullable Activity activity, @NonNull BookInfo book, @NonNull String searchText, @NonNull BookListSortMode currentSortMode) {
        if (activity != null) {
            // In edit mode a tap toggles selection: a book whose id is selected is unselected,
            // otherwise it is added. The view then gets the whole selection and the local book
            // count.
            if (isInEditMode()) {
                final long bookLocalId = book.getId();
                if (selectedBookIds.contains(bookLocalId)) {
                    selectedBookIds.remove(bookLocalId);
                }
                else {
                    selectedBookIds.add(bookLocalId);
                }
                getViewState().onBooksSelected(selectedBookIds, getLocalBooksListCount(), true);
            }
            else {
                // A cloud book opens only if its local file is really on disk. When its local copy
                // is flagged but the file is gone, the book is downloaded again.
                if (book.getCloudId() != null) {
                    if (book.hasLocalCopy() && (new File(book.getFilePath())).exists()) {
                        openBook(book, searchText, currentSortMode);
                    } else {
                        downloadCloudBook(activity, book);
                    }
                } else {
                    // Books without a cloud id are local only and always open directly.
                    openBook(book, searchText, currentSortMode);
                }
            }
        }
    }

    @Override
    public void onMultiDeleteClicked() {
        // With sync disabled the base class handles the multi-delete.
        if (cloudSyncManager.isEnabled()) {
            int numberOfBooksSelected = selectedBookIds.size();

            String bookTitle = null;
            // A title is shown only when exactly one book is selected. For 3 selected books the
            // dialog gets a count of 3 and a null title.
            if ((numberOfBooksSelected == 1) && (bookManager != null)) {
                Iterator<Long> iterator = selectedBookIds.iterator();
                if (iterator.hasNext()) {
                    Long bookId = iterator.next();
                    if (bookId != null) {
                        // Reads from the book manager's cache, so an uncached book leaves the
                        // title null.
                        BookInfo book = bookManager.getCachedBookById(bookId);
                        if (book != null) {
                            bookTitle = book.getTitle();
                        }
                    }
                }
            }

            getViewState().showCloudMultiDeleteConfirmationDialog(numberOfBooksSelected, bookTitle);
        }
        else {
            super.onMultiDeleteClicked();
        }
    }

    public void onDeleteSelectedCloudBooksActionConfirmed(@Nullable Activity activity, @Nullable String searchText, boolean onlyLocalBooks) {
        if (cloudSyncManager.isEnabled()) {
            // onlyLocalBooks chooses between removing the selected books on this device and
            // removing them from all devices.
            deleteSelectedBooks2(activity, searchText, onlyLocalBooks);
        }
        else {
            super.onDeleteSelectedBooksActionConfirmed(context, searchText);
        }
    }

    /**
     * Returns true only when removal from all devices was started. It returns false for a null
     * activity and when permission still has to be requested.
     */
    public boolean deleteCloudSyncedBookFromAllDevices(@Nullable Activity activity, @NonNull final BookInfo book, @Nullable final String lastSearchText) {
        if (activity != null) {
            final DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(
                    Manifest.permission.GET_ACCOUNTS,
                    context.getString(R.string.msg_request_get_accounts_delete_cloud_files_explanation));
            if (permissionsHelper.checkPermissionsAreGranted(activity)) {
                // The statistics event is logged before the removal runs, whatever its outcome.
                statisticsHelper2.logCloudBookDeleteRequest(book);
                cloudSyncManager.removeBooksFromAllDevices(Collections.singletonList(book), (result) -> {
                    // The local delete runs in the completion callback, so it follows the cloud
                    // removal whatever the result.
                    deleteBook(context, book, lastSearchText);
                });
                return true;
            }
            else {
                permissionsHelper.requestMissingPermissions(activity, 51,
                        new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                            @Override
                            public void onAllPermissionsGranted() {
                                getViewState().onPermissionGrantedToDeleteCloudBook(book);
                            }

                            @Override
                            public void onAnyPermissionDenied() {
                                getViewState().showMessage(R.string.msg_request_get_accounts_delete_cloud_files_denied, true);
                            }
                        });
            }
        }
        return false;
    }

    // cloudSyncEnabled == true && deleteFromAllDevices == false || cloudSyncEnabled == false
    @MainThread
    public void deleteCloudSyncedBookOnlyLocally(@NonNull Context context, @NonNull BookInfo book, @Nullable String lastSearchText) {
        // Does nothing when the book manager is null.
        if (bookManager != null) {
            if (cloudSyncManager.isEnabled()) {
                // With sync enabled the sync manager removes the local copy first, and the base
                // delete then runs in its completion callback.
                cloudSyncManager.removeBooksLocally(Collections.singletonList(book), (result) ->
                        super.deleteBook(context, book, lastSearchText));
            }
            else {
                super.deleteBook(context, book, lastSearchText);
            }
        }
    }

    public void onCancelDownloadClicked(@NonNull BookInfo book) {
        // The view is told the download finished right away rather than waiting for the download's
        // own completion callback.
        cloudSyncManager.cancelBookDownload(book);
        getViewState().onCloudBookDownloadFinished(book);
    }

    // Common
    private void showSyncingState() {
        // Posted to the main thread because sync callbacks may arrive on another thread.
        systemUtils.executeInMainThread(() -> {
            getViewState().changeBookListState(IBookListView.BookListScreenState.STATE_SYNCHRONIZING);
        });
    }

    private void handleSyncRequestResult(@Nullable CloudSyncRequestResult result) {
        systemUtils.executeInMainThread(() -> {
            // The screen always returns to idle, even when the result is null.
            getViewState().changeBookListState(IBookListView.BookListScreenState.STATE_IDLE);

            // The list reloads only if the result reports a changed book list or at least one
            // upload. For example, uploadedBooksCount 0 with no list change just returns the
            // screen to idle.
            if ((result != null) && (result.isBookListUpdated() || (result.uploadedBooksCount > 0))) {
                getViewState().reloadBookList(false);
            }
        });
    }

    // Download

    @MainThread
    private void downloadCloudBook(@NonNull Activity activity, @NonNull final BookInfo bookToDownload) {
        // Downloading needs account access and storage write permission.
        final DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(
                new String[]{ Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE },
                context.getString(R.string.msg_request_download_cloud_file_permission_explanation));

        if (permissionsHelper.checkPermissionsAreGranted(activity)) {
            startBookDownload(bookToDownload);
        }
        else {
            permissionsHelper.requestMissingPermissions(activity, 51,
                    new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                        @Override
                        public void onAllPermissionsGranted() {
                            // As with sync, granting only notifies the view, which must start the
                            // download again.
                            getViewState().onPermissionGrantedToDownloadBook(bookToDownload);
                        }

                        @Override
                        public void onAnyPermissionDenied() {
                            getViewState().showMessage(R.string.msg_request_download_cloud_file_permission_denied, true);
                        }
                    });
        }
    }

    @MainThread
    private void startBookDownload(@NonNull BookInfo bookToDownload) {
        cloudSyncManager.downloadBook(bookToDownload, new IDownloadsProgressListener() {
            @Override
            public void onProgressUpdated(@NonNull List<BookInfo> bookInfoList) {
                // Each update stores the new list in the shared runnable and posts it. A post that
                // runs after a later update shows that later list.
                systemUtils.executeInMainThread(progressRunnable.setBookList(bookInfoList));
            }

            @Override
            public void onComplete(@NonNull BookInfo bookInfo, @Nullable String filePath, boolean isCancelled) {
                Log.i(logTag2, "File downloaded: " + filePath + Log.isMainThread());
                // Completion is processed only while the book manager is still present.
                if (bookManager != null) {
                    onCloudBookDownloaded(bookInfo, filePath, isCancelled);
                }
            }
        });
    }

    @WorkerThread
    private void onCloudBookDownloaded(@NonNull BookInfo bookInfo, @Nullable String filePath, boolean isCancelled) {
        // When isCancelled is true, no success check is done and no error is shown. The view is
        // only told the download finished.
        if (!isCancelled) {
            // Success needs a non-null path equal to the book's own file path. A different path
            // counts as a failure and shows an error.
            if ((filePath != null) && (bookInfo.getFilePath().equals(filePath))) {
                File fileToRead = new File(filePath);
                // Statistics are logged only for an existing, readable, regular file. If the path
                // matches but the file fails this check, neither an error nor a statistic is
                // produced.
                if (fileToRead.exists() && fileToRead.canRead() && fileToRead.isFile()) {
                    statisticsHelper2.logCloudBookDownloaded(bookInfo);
                }
            } else {
                Log.e(logTag2, "Failed to download book " + bookInfo);

                systemUtils.executeInMainThread(() -> {
                    getViewState().showMessage(R.string.err_failed_to_download_file, true);
                });
            }
        }

        // Runs on every completion path, cancelled or not, so the view can always clear its
        // download progress for this book.
        systemUtils.executeInMainThread(() -> getViewState().onCloudBookDownloadFinished(bookInfo));
    }

    /**
     * Collects the selected books from the local cache, then removes them locally or from all
     * devices. The base class's delete then runs on the main thread once removal completes.
     */
    private void deleteSelectedBooks2(@Nullable Activity activity, @Nullable String searchText, boolean onlyLocalBooks) {
        List<BookInfo> selectedBooks = new ArrayList<>();
        if (localBooksCache != null) {
            for (int i = 0; i < localBooksCache.size(); i++) {
                BookInfo book = localBooksCache.get(i);
                // Only cached books with a persistent id are included. A selected id missing from
                // the cache is skipped silently.
                if ((book != null) && book.hasPersistentId() && selectedBookIds.contains(book.getId())) {
                    selectedBooks.add(book);
                    // The delete-request statistic is logged only for all-device deletion, once
                    // per matched book.
                    if (!onlyLocalBooks)
                        statisticsHelper2.logCloudBookDeleteRequest(book);
                }
            }
        } else {
            Log.e(logTag2, "Failed to get books from cache");
        }

        // An empty match, including a null cache, does nothing: no removal and no base delete.
        if (selectedBooks.size() > 0) {
            // The removal result is ignored, so the base delete runs after any completion.
            ICompletionResultListener completionResultListener = (result) -> {
                systemUtils.executeInMainThread(() -> {
                    super.onDeleteSelectedBooksActionConfirmed(context, searchText);
                });
            };

            if (onlyLocalBooks) {
                cloudSyncManager.removeBooksLocally(selectedBooks, completionResultListener);
            }
            else {
                final DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(
                        Manifest.permission.GET_ACCOUNTS,
                        context.getString(R.string.msg_request_get_accounts_delete_cloud_files_explanation));
                // The check uses the presenter's context. An activity is needed only to ask for
                // missing permissions.
                if (permissionsHelper.checkPermissionsAreGranted(context)) {
                    cloudSyncManager.removeBooksFromAllDevices(selectedBooks, completionResultListener);
                }
                else if (activity != null) {
                    permissionsHelper.requestMissingPermissions(activity, 51,
                            new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                                @Override
                                public void onAllPermissionsGranted() {
                                    // After the grant the view must confirm the deletion again to
                                    // repeat this method.
                                    getViewState().onPermissionGrantedToDeleteSelectedCloudBooks();
                                }

                                @Override
                                public void onAnyPermissionDenied() {
                                    getViewState().showMessage(R.string.msg_request_get_accounts_delete_cloud_files_denied, true);
                                }
                            });
                }
            }
        }
    }

    // Overrides
    @Override
    protected void onLocalBooksFetched(@Nullable List<BookInfo> books, @Nullable String searchText) {
        // The loading flag is cleared before the view gets the list.
        isLoadingBookList.set(false);
        getViewState().onBookListLoaded(books);

        // Both panels are refreshed after every fetch, including a null or empty result.
        updateEmptyListPanelVisibility();
        updateEditModeButtonVisibility();
    }

    @Override
    protected void onBookRemoved(@NonNull final BookInfo book, @Nullable final String searchText) {
        // The base class handles its own removal bookkeeping before the view is told.
        super.onBookRemoved(book, searchText);

        // The view gets both the local id and the server id of the removed book.
        getViewState().onBookRemoved(book.getId(), book.getServerId());

        updateEditModeButtonVisibility();
    }

    public void clearSearchCache() {}

    /**
     * Carries the latest download list into the main thread. setBookList returns the same
     * instance, so it can be passed straight to executeInMainThread.
     */
    class ProgressRunnable implements Runnable {
        private List<BookInfo> bookList = new ArrayList<>();

        private ProgressRunnable() {}

        @Override
        public void run() {
            getViewState().onBookDownloadsProgressUpdated(bookList);
        }

        @NonNull
        ProgressRunnable setBookList(@NonNull List<BookInfo> bookList) {
            // The list reference is kept as given and read later when the runnable runs on the
            // main thread.
            this.bookList = bookList;
            return this;
        }
    }

}
