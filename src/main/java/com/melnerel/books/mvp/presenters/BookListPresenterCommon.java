package com.melnerel.books.mvp.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookListSortMode;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.mvp.views.IBookListView;
import com.melnerel.books.utils.DynamicPermissionsHelper;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.files.FileChooser;
import com.melnerel.books.utils.files.LocalFilesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Shared list presenter: keeps the fetched books, the edit-mode selection of persistent IDs and
 * the import/processing flags that gate the file picker.
 */
@InjectViewState
public abstract class BookListPresenterCommon extends MvpPresenter<IBookListView> {
    private static final String logTag = "BookListPresenterCommon";

    // Injected objects.
    @Inject Context appContext;
    @Inject protected BookManager bookManager;
    @Inject protected UserSettings userSettings;
    @Inject StatisticsHelper statisticsHelper;

    // File import helpers.
    private LocalFilesManager localFilesManager;
    /**
     * Recreated on each picker open; processSelectedFiles lazily makes one if the presenter was
     * rebuilt after the picker opened.
     */
    @Nullable private FileChooser fileChooser;

    // Asynchronous operations indicator [true/false].
    protected AtomicBoolean isLoadingBookList = new AtomicBoolean(false);

    // Books import indicator [true/false].
    private boolean importingFiles = false;

    // Processing panel indicator [true/false].
    private boolean processingFiles = false;

    // Book selection variables.
    protected final HashSet<Long> selectedBookIds = new HashSet<>();

    // Local books cache.
    @Nullable protected List<BookInfo> localBooksCache = null;

    // Edit mode indicator [true/false].
    private boolean editMode = false;

    // Last search/sort mode.
    protected String lastSearchQuery;
    /**
     * Compared with the next sort mode to detect a repeated search; null equals null.
     */
    private BookListSortMode lastSortMode;

    /**
     * Constructor.
     */
    BookListPresenterCommon() {
    }

    /**
     * Fetching/searching books, unless the same search is already cached.
     *
     * @param sortMode sort mode.
     * @param searchQuery search query.
     */
    public synchronized boolean fetchBooksAsync(final Context context, @Nullable final BookListSortMode sortMode, @Nullable final String searchQuery, boolean queryChanged) {

        if (bookManager != null) {
            final List<BookInfo> cachedBooks = bookManager.getBooks();
            // A reload is skipped only when the query is unchanged, the manager still holds a list
            // and both query and sort mode equal the last ones; any one failing starts a new
            // fetch.
            if (queryChanged || cachedBooks == null || !isSameSearch(searchQuery, sortMode)) {
                isLoadingBookList.set(true);
                setEmptyListPanelVisibility(searchQuery, false);
                // Stored before the async call so a repeat call with the same arguments, made
                // while loading, is treated as the same search.
                lastSearchQuery = searchQuery;
                lastSortMode = sortMode;

                // Get books and set into list.
                bookManager.getBookListAsync(context, sortMode, searchQuery, new ICompletionResultListener<List<BookInfo>>() {
                    @Override
                    public void onComplete(List<BookInfo> result) {
                        Log.v(logTag, "getBooks_onComplete: books = " + (result == null ? "null" : result.size() + " items"));
                        // The listener may run after later fetches were started; each result
                        // overwrites the cache with whatever query it was started for.
                        BookListPresenterCommon.this.applyFetchedBooks(result, searchQuery);
                    }
                });

                return true;
            }
        }

        // False means nothing was started: either no manager is injected or the same search is
        // already cached.
        return false;
    }

    /**
     * Is loading book list.
     */
    public boolean isLoadingBookList() {
        return isLoadingBookList.get();
    }

    /**
     * Delete single selected book.
     *
     * @param book book to delete.
     * @param searchQuery search query.
     */
    @MainThread
    public void deleteBook(@NonNull final Context context, @NonNull final BookInfo book, @Nullable final String searchQuery) {
        // Remove the book asynchronously.
        if (bookManager != null) {
            // Cache, empty panel and continue-reading block are updated only once the removal
            // completes, not when it is requested.
            bookManager.removeBookAsync(context, book, () -> {
                // Log select-delete event.
                if (searchQuery != null && searchQuery.length() > 0) {
                    statisticsHelper.logActionInSearchResults("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435");
                }

                // Update cache and show empty panel if need.
                onBookRemoved(book, searchQuery);
                updateEmptyListPanelVisibility();

                // Update last read book block if need.
                updateContinueReadingBlock();
            });

            // Reset last book ID if need.
            if (userSettings != null && userSettings.loadLastBookId() == book.getId()) {
                // -1 is the "no last book" marker that updateContinueReadingBlock checks before
                // looking the book up.
                userSettings.saveLastBookId(-1L);
            }

            // Log single-delete event.
            statisticsHelper.logRemoveBookEvent(book);
        }
    }

    /**
     * Updates book info.
     *
     * @param context application context.
     * @param bookInfo updated book info (with id).
     */
    public void updateBookInfo(@NonNull final Context context, @NonNull final BookInfo bookInfo) {
        if (bookManager != null) {
            // Update book info.
            bookManager.updateBookInfoAsync(context, bookInfo, new ICompletionResultListener<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    // If updated book info successfully.
                    if (result != null && result) {
                        // Reload Book list.
                        getViewState().reloadBookList(false);

                        // If it was "continue reading" book.
                        if (userSettings != null) {
                            final Long lastBookId = userSettings.loadLastBookId();
                            // Null check first: unboxing a null Long in the comparison would
                            // throw.
                            if (lastBookId != null && bookInfo.getId() == lastBookId) {
                                // Refresh block.
                                getViewState().refreshContinueReadingBlock(bookInfo, true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Scans the downloads folder for books.
     * Checks READ_EXTERNAL_STORAGE permission first.
     */
    public void scanLocalFilesAfterPermissionCheck(@NonNull final Activity activity) {
        final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        final String permissionExplanation = activity.getString(R.string.msg_request_read_sd_explanation_init);

        // Create permission helper.
        final DynamicPermissionsHelper permissionHelper = new DynamicPermissionsHelper(activity, permission, permissionExplanation);

        // The activity must implement IPermissionHelperActivity, or the cast below throws
        // ClassCastException.
        if (!permissionHelper.checkPermissionsAreGranted(activity)) {
            // Request SD read permissions.
            ((DynamicPermissionsHelper.IPermissionHelperActivity) activity).setPendingPermissionHelper(permissionHelper);
            permissionHelper.requestMissingPermissions(activity, 1, new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                @Override
                public void onAllPermissionsGranted() {
                    scanDownloadsFolder(activity);
                }

                @Override
                public void onAnyPermissionDenied() {
                    BookListPresenterCommon.this.getViewState().showMessage(R.string.msg_request_read_sd_denied_init, true);
                    // Clears the processing lock so a denied request does not leave the screen
                    // blocked.
                    setProcessingState(false);
                }
            });
        } else {
            scanDownloadsFolder(activity);
        }
    }

    /**
     * Opens file picker (to choose local file).
     * Checks permissions before.
     *
     * @param activity current activity.
     */
    public void chooseLocalBooksWithPermissionCheck(@NonNull final Activity activity) {
        final String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        final String permissionExplanation = activity.getString(R.string.msg_request_read_sd_explanation_init);

        // Create permission helper.
        final DynamicPermissionsHelper permissionHelper = new DynamicPermissionsHelper(activity, permissions, permissionExplanation);

        // Check permissions
        if (!permissionHelper.checkPermissionsAreGranted(activity)) {
            // Request permissions.
            ((DynamicPermissionsHelper.IPermissionHelperActivity) activity).setPendingPermissionHelper(permissionHelper);
            permissionHelper.requestMissingPermissions(activity, 1, new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                @Override
                public void onAllPermissionsGranted() {
                    BookListPresenterCommon.this.openFilePickerOrWait();
                }

                @Override
                public void onAnyPermissionDenied() {
                    // Unlike the scan path, no processing state was set here, so none is cleared.
                    BookListPresenterCommon.this.getViewState().showMessage(R.string.msg_request_read_sd_denied_init, true);
                }
            });
        } else {
            openFilePickerOrWait();
        }
    }

    /**
     * Handles selected files.
     *  @param activity connected activity.
     * @param requestCode result request code.
     * @param resultCode result code.
     * @param data activity result data.
     */
    @MainThread
    public void processSelectedFiles(@NonNull final Activity activity, int requestCode, int resultCode, Intent data) {
        if (fileChooser == null) {
            fileChooser = new FileChooser();
        }
        // A null list means the result carried no files; then both import flags are reset below.
        final ArrayList<String> filesList = fileChooser.getFilesListFromActivityResult(requestCode, resultCode, data);

        // Get app context
        final Context context = activity.getApplicationContext();

        if (filesList != null && bookManager != null) {
            // Set before the permission check, so if the permission is missing the processing
            // panel stays shown and the flag stays true.
            setProcessingState(true);

            final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            if (DynamicPermissionsHelper.checkPermissionIsGranted(activity, permission)) {
                // Add files to library.
                final ICompletionResultListener<Integer> onComplete = new ICompletionResultListener<Integer>() {
                    @Override
                    public void onComplete(Integer result) {
                        Log.v(logTag, "processSelectedFiles.onComplete");
                        // Null and 0 both use the "none added" text; otherwise the count selects
                        // the plural form and is also its format argument.
                        final String message = result == null || result == 0 ? context.getString(R.string.msg_no_books_have_been_added) : context.getResources().getQuantityString(R.plurals.msg_some_books_have_been_added, result, result);
                        onImportFinished(result, message);
                    }
                };

                importingFiles = true;
                setEmptyListPanelVisibility(null, false);
                if (localFilesManager != null) {
                    // Only one import runs at a time: the previous manager is cancelled before
                    // being replaced.
                    localFilesManager.cancel();
                }
                localFilesManager = new LocalFilesManager();
                localFilesManager.addSelectedFiles(context, bookManager, filesList, context.getResources().getStringArray(R.array.file_formats_choose_filter), onComplete);
            }
        } else {
            processingFiles = false;
            importingFiles = false;
        }
    }

    /**
     * Returns true, if in edit book list mode.
     */
    public boolean isInEditMode() {
        return editMode;
    }

    /**
     * Main activity options menu created.
     */
    public void onOptionsMenuCreated() {
        // Set edit mode.
        getViewState().setEditBookListModeEnabled(editMode);

        // Enable/disable edit mode button.
        updateEditModeButtonVisibility();
    }

    /**
     * Edit book list button clicked.
     */
    public void onToggleEditModeClicked() {
        // Edit mode cannot be entered during an import or when the list is empty.
        if (!importingFiles && localBooksCache != null && localBooksCache.size() > 0) {
            toggleEditMode();
        }
    }

    /**
     * Cancel edit mode button clicked.
     */
    public void onCancelEditModeClicked() {
        toggleEditMode();
    }

    /**
     * Back button pressed.
     */
    public boolean onBackButtonClicked() {
        if (editMode) {
            toggleEditMode();
            // True tells the caller the back press only left edit mode.
            return true; // handle event.
        }
        return false; // default implementation.
    }

    /**
     * Shows multi delete confirmation dialog.
     */
    public void onMultiDeleteClicked() {
        int count = selectedBookIds.size();

        String bookTitle = null;
        // A title is shown only for a single selection; for other counts, or if the book is not
        // cached, null is passed.
        if (count == 1) {
            if (bookManager != null) {
                Iterator<Long> it = selectedBookIds.iterator();
                if (it.hasNext()) {
                    Long id = it.next();
                    if (id != null) {
                        BookInfo book = bookManager.getCachedBookById(id);
                        if (book != null) {
                            bookTitle = book.getTitle();
                        }
                    }
                }
            }
        }

        getViewState().showMultiDeleteConfirmationDialog(count, bookTitle);
    }

    /**
     * Deletes all selected books.
     */
    public void onDeleteSelectedBooksActionConfirmed(final Context context, @Nullable String searchQuery) {
        this.deleteSelectedBooks(context, searchQuery);

        // Leaving edit mode also clears the selection; this runs after deleteSelectedBooks has
        // already copied what it needs.
        onCancelEditModeClicked();
        updateEmptyListPanelVisibility();

        updateContinueReadingBlock();
    }

    void onBookItemClick(@Nullable final Activity caller, @NonNull final BookInfo book, @NonNull String searchQuery, @NonNull BookListSortMode sortMode) {
        if (caller == null) {
            return;
        }

        // Books without a persistent ID can never be selected, since selection is keyed by ID.
        if (editMode && book.hasPersistentId()) {
            long bookID = book.getId();

            // Toggle book selection.
            if (selectedBookIds.contains(bookID)) {
                // Each click flips membership: a second click deselects.
                selectedBookIds.remove(bookID);
            } else {
                selectedBookIds.add(bookID);
            }

            // Notify view.
            getViewState().onBooksSelected(selectedBookIds, getLocalBooksListCount(), true);
        }
    }

    /**
     * Select book in edit book list mode (and toggles mode if not set).
     */
    public void onBookItemLongClick(@Nullable Activity caller, @NonNull BookInfo book, @NonNull String searchQuery, @NonNull BookListSortMode sortMode) {
        if (!editMode) {
            toggleEditMode();
        }

        // A long click enters edit mode first, so the same book is then selected instead of
        // ignored.
        onBookItemClick(caller, book, searchQuery, sortMode);
    }

    /**
     * Select all books in edit book list mode.
     */
    public void onSelectAllClicked() {
        if (localBooksCache != null) {
            for (BookInfo book : localBooksCache) {
                if (book.hasPersistentId()) {
                    selectedBookIds.add(book.getId());
                }
            }
        }
        getViewState().onBooksSelected(selectedBookIds, getLocalBooksListCount(), false);
    }

    /**
     * Unselects all books in edit book list mode.
     */
    public void onUnselectAllClicked() {
        selectedBookIds.clear();
        getViewState().onBooksSelected(selectedBookIds, getLocalBooksListCount(), false);
    }

    /**
     * Is Importing files now (state).
     */
    public boolean isImportingFiles() {
        return importingFiles;
    }

    /**
     * Sets empty list panel and msg visibility.
     */
    protected void setEmptyListPanelVisibility(@Nullable String searchQuery, boolean setVisible) {
        // True when a non-empty query is given, so the view can show a "nothing found" variant.
        boolean emptySearch = searchQuery != null && searchQuery.length() > 0;
        getViewState().setEmptyListPanelVisibility(setVisible, emptySearch);
    }

    /**
     * If book list is empty at all, shows empty list panel.
     */
    protected void updateEmptyListPanelVisibility() {
        // Shown only when the cache is null or empty; a non-empty list never hides the panel here.
        if (localBooksCache == null || localBooksCache.size() == 0) {
            setEmptyListPanelVisibility(lastSearchQuery, true);
        }
    }

    /**
     * Deletes all selected books.
     */
    @MainThread
    protected void deleteSelectedBooks(final Context context, @Nullable String searchQuery) {
        // With no cache nothing is deleted, even if IDs are selected.
        if (localBooksCache != null) {
            // Create ID indices set.
            HashSet<Integer> selectedIndexes = new HashSet<>();

            // Create result books set.
            HashSet<BookInfo> selectedBooks = new HashSet<>();

            // Fill in the lists of indices and books.
            for (int i = 0; i < localBooksCache.size(); ++i) {
                BookInfo book = localBooksCache.get(i);
                if (book.hasPersistentId() && selectedBookIds.contains(book.getId())) {
                    // Indices are taken before anything is removed, so they refer to the rows the
                    // view still shows.
                    selectedIndexes.add(i);
                    selectedBooks.add(book);
                }
            }

            // Remove selected books.
            deleteSelectedBooks(context, localBooksCache, selectedIndexes, selectedBooks);
        }
    }

    /**
     * Deletes selected books given.
     */
    @MainThread
    protected void deleteSelectedBooks(final Context context, @NonNull final List<BookInfo> allBooks, @NonNull final HashSet<Integer> selectedIndexes, @NonNull final HashSet<BookInfo> selectedBooks) {
        // Reset data at memory.
        for (BookInfo book : selectedBooks) {
            // Log delete-single logs.
            statisticsHelper.logRemoveBookEvent(book);
            // Removal is by equality, so the cache shrinks right away, before the async store
            // removal finishes.
            allBooks.remove(book);
        }

        // Remove the books asynchronously.
        if (context != null && bookManager != null) {
            // Skipped without a context or manager, yet the view and statistics below still record
            // the deletion.
            bookManager.removeBooksAsync(context, selectedBooks, () -> BookListPresenterCommon.this.onBooksRemoveFinished(selectedBooks));
        }

        // Reset data at view / indicate deleted lines.
        getViewState().onBooksDeleted(selectedIndexes);

        // Update edit mode button visibility.
        updateEditModeButtonVisibility();

        // Log multi-delete event (with count).
        statisticsHelper.logMultiDeleteEvent(selectedBooks.size());
    }

    protected void updateEditModeButtonVisibility() {
        // Button shown only while the cached list has at least one book.
        getViewState().updateEditModeButtonVisibility(getLocalBooksListCount() > 0);
    }

    /**
     * Invoked after the local books cache is updated.
     */
    protected abstract void onLocalBooksFetched(@Nullable List<BookInfo> books, @Nullable String searchQuery);

    /**
     * Invoked after the asynchronous remove operation completes.
     */
    void onBooksRemoveFinished(@NonNull HashSet<BookInfo> selectedBooks) {
        // SUBCLASS OVERRIDE
    }

    /**
     * Updates cache on book removed event.
     */
    protected void onBookRemoved(@NonNull BookInfo book, @Nullable String searchQuery) {
        // Remove book from cache.
        if (localBooksCache != null) {
            for (Iterator<BookInfo> it = localBooksCache.iterator(); it.hasNext(); ) {
                BookInfo cachedBook = it.next();
                // Books are matched by ID, not identity; only the first match is removed.
                if (cachedBook.getId() == book.getId()) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Opens given book and logs the event.
     */
    protected void openBook(@NonNull BookInfo book, @NonNull String searchQuery, @NonNull BookListSortMode sortMode) {
        getViewState().openBook(book);

        // Log open-book events.
        if (searchQuery.length() > 0) {
            // Log open book from search.
            statisticsHelper.logBookOpenReadEvent(book, "\u041f\u043e\u0438\u0441\u043a");
            // Log view book from search results.
            statisticsHelper.logActionInSearchResults("\u0427\u0442\u0435\u043d\u0438\u0435 \u043a\u043d\u0438\u0433\u0438");
            // Save searched book info ("opened from search").
            statisticsHelper.logSearchQueryWithBookInfo(book, searchQuery);
        } else {
            // Log reading book events.
            statisticsHelper.logBookOpenFromLibraryEvent(book, sortMode);
        }

        // Clear book list cache.
        bookManager.clearBookListCache();
    }

    @NonNull
    String[] getFileFormatsFilter() {
        return appContext.getResources().getStringArray(R.array.file_formats_choose_filter);
    }

    /**
     * Sets fetched books to view.
     */
    private void applyFetchedBooks(@Nullable final List<BookInfo> books, @Nullable final String query) {
        // Unselect all books for multi-edit action.
        selectedBookIds.clear();

        // Cache books.
        this.localBooksCache = books;

        // Update last read book block if need.
        updateContinueReadingBlock();

        // Update edit button visibility.
        updateEditModeButtonVisibility();

        // Extra resolving method.
        onLocalBooksFetched(books, query);
    }

    /**
     * Updates last book read block.
     */
    private void updateContinueReadingBlock() {
        BookInfo lastReadBook = null;
        if (bookManager != null && userSettings != null) {
            long lastBookId = userSettings.loadLastBookId();
            if (lastBookId != -1L) {
                // -1 means no last book; the block is refreshed with null then, or when the book
                // is not cached.
                lastReadBook = bookManager.getCachedBookById(lastBookId);
            }
        }
        getViewState().refreshContinueReadingBlock(lastReadBook, false);
    }

    /**
     * Opens system file picker if no scanning or importing is going on.
     */
    private void openFilePickerOrWait() {
        // While a scan or import holds the processing lock the picker is refused with a wait
        // message.
        if (processingFiles) {
            getViewState().showMessage(R.string.msg_wait_while_importing, true);
        } else {
            fileChooser = new FileChooser();
            getViewState().openFilePicker(fileChooser, getFileFormatsFilter());
        }
    }

    /**
     * Locks screen with importing files indicator.
     */
    private void setProcessingState(boolean locked) {
        processingFiles = locked;
        getViewState().setProcessingPanelVisibility(locked);
    }

    /**
     * Search for files in downloads folder.
     */
    private void scanDownloadsFolder(@NonNull final Activity activity) {
        // Rechecked here because this runs from both the granted branch and the permission
        // callback.
        if (DynamicPermissionsHelper.checkPermissionIsGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && bookManager != null) {
            // Show processing files panel while scanning.
            setProcessingState(true);

            importingFiles = true;
            final Context applicationContext = activity.getApplicationContext();
            final ICompletionResultListener<Integer> onComplete = new ICompletionResultListener<Integer>() {
                @Override
                public void onComplete(Integer result) {
                    Log.v(logTag, "startLocalFilesScan.onComplete");
                    final String message = result == null || result == 0 ? applicationContext.getString(R.string.msg_no_books_have_been_added_from_downloads) : applicationContext.getResources().getQuantityString(R.plurals.msg_some_books_have_been_added_from_downloads, result, result);
                    onImportFinished(result, message);
                }
            };

            if (localFilesManager != null) {
                localFilesManager.cancel();
            }
            localFilesManager = new LocalFilesManager();

            // Get the device's download directory.
            final HashSet<String> searchPaths = new HashSet<>(Collections.singletonList(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()));
            final String[] filterFormats = activity.getResources().getStringArray(R.array.file_formats_search_filter);

            // Start scanning downloads directory for local files.
            localFilesManager.startSearch(applicationContext, bookManager, searchPaths, filterFormats, onComplete,
                    "\u0410\u0432\u0442\u043e\u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u0441 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430");
        }
    }

    /**
     * Post-import files progress operation.
     * Updates view, shows message with result.
     */
    private void onImportFinished(@Nullable final Integer result, @NonNull final String message) {
        // A null result shows no message, but the flags and lock are still cleared.
        if (result != null) {
            // The list is reloaded only when at least one book was added.
            if (result > 0) {
                setEmptyListPanelVisibility(null, false);
                getViewState().reloadBookList(false);
            }
            getViewState().showMessage(message, true);
        }

        importingFiles = false;

        // Unlock screen from importing indicator.
        setProcessingState(false);
    }

    /**
     * IS same search?
     */
    private boolean isSameSearch(@Nullable String searchQuery, @Nullable BookListSortMode sortMode) {
        return areEqualOrBothNull(searchQuery, lastSearchQuery) && areEqualOrBothNull(sortMode, lastSortMode);
    }

    /**
     * Get local book list count.
     */
    protected int getLocalBooksListCount() {
        // A null cache counts as 0 books.
        return localBooksCache == null ? 0 : localBooksCache.size();
    }

    /**
     * Change edit mode state.
     */
    private void toggleEditMode() {
        // Toggle edit mode.
        editMode = !editMode;

        // Unselect all book items if disabled edit mode.
        if (!editMode) {
            // The selection is dropped only when leaving edit mode; entering keeps it.
            selectedBookIds.clear();

            // Notify view.
            getViewState().onBooksSelected(selectedBookIds, getLocalBooksListCount(), false);
        }

        // Toggle title.
        getViewState().setEditBookListModeEnabled(editMode);

        // Update visibility: show last book block only if not in edit mode.
        getViewState().setLastReadBookBlockEnabled(!editMode);
    }

    /**
     * Are equal or both {@code null}.
     *
     * @param obj1 first object.
     * @param obj2 second object.
     * @return true, if equal or both {@code null}.
     */
    private static boolean areEqualOrBothNull(@Nullable Object obj1, @Nullable Object obj2) {
        // Null-safe equality: two nulls match, one null never matches another value.
        if (obj1 == null && obj2 == null) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        return obj1.equals(obj2);
    }

    public void onCreate() {
    }
}
