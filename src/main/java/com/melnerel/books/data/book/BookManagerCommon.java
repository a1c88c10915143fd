/*
 * Keeps the app's book library and its one open book in step with local storage and the reader
 * engine. Library lists load from storage on a worker thread and are filtered and sorted there.
 * They are then held both as a list and in an id-keyed cache, which several calls clear so that
 * later reads reload. Opening a book sets up the engine and reuses or builds the current Book, and
 * engine messages then mark it opened and restore its read position. An activity should be bound
 * through bindActivity so the engine has an owner, and free detaches it. Quote and bookmark edits
 * pass through to the Book with the shared storage.
 */
package com.melnerel.books.data.book;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.LongSparseArray;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.data.ICompletionResultExcListener;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.PdfAppParams;
import com.melnerel.books.data.db.Author;
import com.melnerel.books.data.db.BookInfoSqliteStorage;
import com.melnerel.books.data.db.BookRecord;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.LocalStorage;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.data.preloadedbooks.PreloadedBooksManager;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.Prefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.BookDetailsTask;
import unnamed.BookInfoUpdateTask;

public class BookManagerCommon implements EngBookListener {
    private static final String logTag = BookManagerCommon.class.getSimpleName();
    public static final String BOOKS_SUBFOLDER_NAME = "books";
    /**
     * One engine manager per instance; bindActivity, free and openBook all act on its engine.
     */
    protected final ReaderEngineManager readerEngineManager = new ReaderEngineManager();
    private final PdfAppParams pdfAppParams;
    private final PreloadedBooksManager preloadedBooksManager;
    private final BookInfoSqliteStorage bookInfoStorage;
    /**
     * Last loaded library list; null means not loaded yet, or invalidated by clearBookListCache, a
     * failed load or openBook.
     */
    @Nullable
    private List<BookInfo> books;
    /**
     * The book opened last through openBook; it stays set after closeBook and is cleared only by
     * forgetCurrentBook or by a failed engine open.
     */
    @Nullable
    private Book currentBook;
    /**
     * Books by id from the last load; getCachedBookById reads it without touching storage, and it
     * is cleared whenever the list is.
     */
    @NonNull
    private final LongSparseArray<BookInfo> bookInfoCache = new LongSparseArray<>();
    protected final LocalStorage localStorage;
    protected final String coverPagesLocationPath;
    /**
     * Hash of the bound activity, -1 when none; volatile because openBook reads it without the
     * lock that bindActivity and free hold.
     */
    private volatile int attachedActivityHash = -1;
    /**
     * Listener for preloaded-book deployment; free sets it to null, so a deployment that finishes
     * after detaching calls nobody.
     */
    private ICompletionEventListener completionListener;

    /**
     * Cover pages live in a coverpages folder under the app's internal files directory; the path
     * is set before PreloadedBooksManager is built because that manager receives it.
     */
    BookManagerCommon(@NonNull Context context, @NonNull Prefs prefs, @NonNull LocalStorage localStorage) {
        this.localStorage = localStorage;
        final File filesDir = context.getFilesDir();
        final File coverPagesDir = new File(filesDir, "coverpages");
        coverPagesLocationPath = coverPagesDir.getPath();

        pdfAppParams = new PdfAppParams(context);

        // A failed mkdirs is only logged, so construction goes on even without a usable cover
        // folder.
        if (!coverPagesDir.exists() || !coverPagesDir.canRead()) {
            if (!coverPagesDir.mkdirs()) {
                Log.e(logTag, "Failed to create directories: " + coverPagesDir.getPath());
            }
        }

        preloadedBooksManager = new PreloadedBooksManager(this, prefs, coverPagesLocationPath);
        bookInfoStorage = new BookInfoSqliteStorage(context, localStorage);
    }

    /**
     * Runs on the parallel AsyncTask executor, so it can overlap other tasks, but getBookListSync
     * is synchronized, so two loads still run one at a time. The result is stored and cached again
     * on the main thread before the listener runs, and the listener gets null if loading failed.
     */
    @MainThread
    public void getBookListAsync(final Context context, @Nullable final BookListSortMode sortMode,
                                 @Nullable final String searchSubstring, @Nullable final ICompletionResultListener<List<BookInfo>> completionListener) {
        AsyncTask<Void, Void, List<BookInfo>> asyncTask = new AsyncTask<Void, Void, List<BookInfo>>() {
            @Override
            protected List<BookInfo> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(@Nullable List<BookInfo> result) {
                applyBookList(result);
            }

            protected List<BookInfo> loadInBackground(final Void... params) {
                return getBookListSync(context, sortMode, searchSubstring);
            }

            protected void applyBookList(@Nullable List<BookInfo> books) {
                BookManagerCommon.this.books = books;
                if (BookManagerCommon.this.books != null) {
                    for (BookInfo bookInfo : BookManagerCommon.this.books) {
                        bookInfoCache.put(bookInfo.getId(), bookInfo);
                    }
                }
                if (completionListener != null) {
                    completionListener.onComplete(books);
                }
            }
        };
        AsyncTaskCompat.executeParallel(asyncTask);
    }

    /**
     * Marks each book whose extension PdfAppParams accepts for the PDF app and fills the id cache.
     * If loadBookList throws, null is returned and both the list field and the cache are emptied.
     */
    @Nullable
    @WorkerThread
    public synchronized List<BookInfo> getBookListSync(final Context context, @Nullable final BookListSortMode sortMode,
                                                       @Nullable final String searchSubstring) {
        List<BookInfo> books = null;
        try {
            books = loadBookList(context, sortMode, searchSubstring);
            this.books = books;
            for (BookInfo bookInfo : books) {
                if (pdfAppParams.canHandleFileType(bookInfo.getFileExtension())) {
                    bookInfo.setForPdfApp(true);
                }
                bookInfoCache.put(bookInfo.getId(), bookInfo);
            }
        } catch (Exception e) {
            Log.e(logTag, "Failed to get books list!", e);
            this.books = null;
            bookInfoCache.clear();
        }
        return books;
    }

    /**
     * Reads storage directly, bypassing the cache, and returns null when storage gives no record;
     * authors are not filled in here, unlike entries in a loaded list.
     */
    @Nullable
    public BookInfo getBookById(Context context, long bookId) {
        final BookRecord bookRecord = localStorage.getBookById(context, bookId);
        final BookInfo bookInfo = getBookInfo(bookRecord);
        return bookInfo;
    }

    @Nullable
    public BookInfo getCachedBookById(long bookId) {
        return bookInfoCache.get(bookId);
    }

    /**
     * Drops the books from the list and cache at once on the main thread, before the background
     * deletion starts, so they vanish from getBooks and getCachedBookById even if deletion later
     * fails. The listener runs on the main thread once deletion is done.
     */
    @MainThread
    public void removeBooksAsync(final Context context, @NonNull final Set<BookInfo> bookInfoList,
                                 @Nullable final ICompletionEventListener completionListener) {
        removeFromCache(bookInfoList);

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyComplete(result);
            }

            protected Void runInBackground(final Void... params) {
                removeBooksSync(context, bookInfoList);
                return null;
            }

            protected void notifyComplete(final Void result) {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Unlike removeBooksAsync, this leaves the list and cache untouched; the book is wrapped in a
     * one-element set so that it goes through the same removeBooksSync path.
     */
    @MainThread
    public void removeBookAsync(final Context context, @NonNull final BookInfo bookInfo,
                                @Nullable final ICompletionEventListener completionListener) {

        AsyncTask<BookInfo, Void, Void> asyncTask = new AsyncTask<BookInfo, Void, Void>() {
            @Override
            protected Void doInBackground(BookInfo... params) {
                return removeInBackground(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyComplete(result);
            }

            protected Void removeInBackground(final BookInfo... params) {
                BookInfo bookInfo = params[0];
                final Set<BookInfo> bookInfoList = new HashSet<>(Collections.singletonList(bookInfo));
                removeBooksSync(context, bookInfoList);
                return null;
            }

            protected void notifyComplete(final Void result) {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        };
        asyncTask.execute(bookInfo);
    }

    /**
     * Removal from the list uses BookInfo equality and removal from the cache uses the id; a list
     * that is not loaded is skipped.
     */
    void removeFromCache(@NonNull Set<BookInfo> bookInfoList) {
        for (BookInfo bookInfo : bookInfoList) {
            if (books != null) {
                books.remove(bookInfo);
            }
            bookInfoCache.remove(bookInfo.getId());
        }
    }

    /**
     * For each non-null entry the cover file is deleted and then the book file, and the storage
     * records are removed only after the loop. A single try covers every step, so an exception
     * anywhere skips the remaining files and the storage removal and is only logged.
     */
    @WorkerThread
    void removeBooksSync(final Context context,
                         @NonNull final Set<BookInfo> bookInfoList) {
        try {
            for (BookInfo bookInfo : bookInfoList) {
                if (bookInfo != null) {
                    deleteCoverPageFile(bookInfo);
                    deleteBookFile(context, bookInfo);
                }
            }
            localStorage.removeBooks(context, bookInfoList);
        } catch (Exception e) {
            Log.e(logTag, "removeBooks: failed to delete books", e);
        }
    }

    /**
     * Deletes only files that came from the server or from the bundled assets; any other file
     * stays on disk. A null context deletes nothing, and a failed delete is only logged.
     */
    private void deleteBookFile(final Context context, @NonNull final BookInfo bookInfo) {
        if (context != null) {
            final boolean isBookFileFromServer = bookInfo.hasServerId();
            if (isBookFileFromServer || preloadedBooksManager.isBookFromAssets(context, bookInfo)) {
                Log.v(logTag, "Deleting book file from internal storage... (isBookFromAssets == " + !isBookFileFromServer +
                        "; isBookFromServer = " + isBookFileFromServer + "); book: " + bookInfo.getDescription() + "; path: " + bookInfo.getFilePath() + ")");
                final File bookFile = new File(bookInfo.getFilePath());
                if (!bookFile.delete()) {
                    Log.e(logTag, "removeBook: failed to delete file: '" + bookFile.getPath() + "'");
                }
            }
        }
    }

    /**
     * A book without a cover page is skipped; a failed delete is only logged.
     */
    protected void deleteCoverPageFile(@NonNull final BookInfo bookInfo) {
        final File f = bookInfo.getCoverPage();
        if (f != null) {
            if (!f.delete()) {
                Log.e(logTag, "Failed to delete cover page file: " + f.getPath());
            }
        }
    }

    public ReaderEngineManager getReaderEngineManager() {
        return readerEngineManager;
    }

    public AlBookEng getBookEngine() {
        return getReaderEngineManager().getEngine();
    }

    @NonNull
    public LocalStorage getLocalStorage() {
        return localStorage;
    }

    @Nullable
    public Book getCurrentBook() {
        return currentBook;
    }

    @Nullable
    public List<BookInfo> getBooks() {
        return books;
    }

    public String getCoverPagesLocationPath() {
        return coverPagesLocationPath;
    }

    /**
     * Returns the current Book, or null when the engine refuses to open it; the opened flag itself
     * is set later, when the OPENBOOK engine message arrives.
     */
    public Book openBook(@NonNull final BookInfo bookInfo) throws FileNotFoundException {
        // Invalidates the library list and cache so that the next request reloads from storage.
        clearBookListCache();

        // Opening still goes ahead without a bound activity; only a warning is logged.
        if (attachedActivityHash == -1) {
            Log.w(logTag, "openBook: WARNING! No result listener has been attached!");
        }

        final File file = new File(bookInfo.getFilePath());
        // Throws only when the file both does not exist and is unreadable.
        if (!file.exists() && !file.canRead()) {
            throw new FileNotFoundException();
        }

        setupEngineForBook(bookInfo);

        // Opening the same id again reuses the current Book and its state; a different id gets a
        // new Book on the shared engine.
        if (currentBook == null || currentBook.getBookInfo().getId() != bookInfo.getId()) {
            currentBook = createNewBook(bookInfo);
        }
        // A failed open clears currentBook, so the caller gets null back.
        if (!readerEngineManager.openBook(currentBook)) {
            Log.e(logTag, "Failed to reopen book: " + currentBook.getBookInfo().getDescription());
            currentBook = null;
        }

        if (currentBook != null) {
            currentBook.setFilterChapters(true);
        }

        return currentBook;
    }

    @NonNull
    protected Book createNewBook(@NonNull BookInfo bookInfo) {
        final AlBookEng engine = readerEngineManager.getEngine();
        return new Book(bookInfo, engine);
    }

    /**
     * Clears any decryptor left by a previous book; subclasses can override this to install one.
     */
    protected void setupEngineForBook(@NonNull BookInfo bookInfo) {
        readerEngineManager.setFileDecrypt((AlFileDecrypt) null);
    }

    public void forgetCurrentBook() {
        currentBook = null;
    }

    /**
     * Starts saving the read position before closing and returns true when no book is current;
     * currentBook stays set afterwards.
     */
    public boolean closeBook(Context context) {
        saveCurrentBookReadPositionAsync(context);
        return currentBook == null ? true : currentBook.close();
    }

    /**
     * Detaches only when this is the bound activity, so a stale activity freed after a new one was
     * bound leaves the new binding intact.
     */
    public synchronized void free(@NonNull Activity activity) {
        if (activity.hashCode() == attachedActivityHash) {
            Log.i(logTag, "free: detaching activity from book engine");
            completionListener = null;
            readerEngineManager.getEngine().freeOwner();
            localStorage.releaseActivity();
            attachedActivityHash = -1;
        }
    }

    /**
     * Called by openBook, addFileToLibrary and synchronizeBookDetailsAsync so that the next list
     * load rebuilds from storage.
     */
    public void clearBookListCache() {
        books = null;
        bookInfoCache.clear();
    }

    /**
     * Rebinding the same activity does nothing. A new activity becomes the engine owner, with
     * itself as the engine's notification target, and an activity that does not implement
     * EngBookListener raises a RuntimeException.
     */
    public synchronized void bindActivity(@NonNull Activity activity) {
        if (activity.hashCode() != attachedActivityHash) {
            Log.i(logTag, "Attaching activity: " + activity);
            attachedActivityHash = activity.hashCode();
            if (!(activity instanceof EngBookListener)) {
                throw new RuntimeException("Activity MUST implement EngBookListener!");
            }
            localStorage.setActivity(activity);
            AlEngineNotifyForUI aNotify = new AlEngineNotifyForUI();
            aNotify.appInstance = activity.getApplicationContext();
            aNotify.hWND = (EngBookListener) activity;
            getReaderEngineManager().getEngine().initializeOwner(aNotify);
        }
    }

    public boolean arePreloadedBooksDeployed() {
        return preloadedBooksManager.arePreloadedBooksDeployed();
    }

    /**
     * The caller's listener is kept in a field and reached through a wrapper that calls it once
     * and then clears it; if free ran in the meantime, the field is null and nothing is called. A
     * second call before completion replaces the stored listener, so only the latest one is
     * called, once.
     */
    public void deployPreloadedBooksAsync(@NonNull final Context context, @NonNull final ICompletionEventListener completionListener, final boolean force) {
        this.completionListener = completionListener;
        final ICompletionEventListener wrapperCompletionListener = () -> {
            if (this.completionListener != null) {
                this.completionListener.onComplete();
                this.completionListener = null;
            }
        };
        preloadedBooksManager.deployPreloadedBooksAsync(context, wrapperCompletionListener, force);
    }

    /**
     * Deploys without forcing.
     */
    public void deployPreloadedBooksAsync(@NonNull final Context context, @NonNull final ICompletionEventListener completionListener) {
        deployPreloadedBooksAsync(context, completionListener, false);
    }

    /**
     * Does nothing, and never calls the listener, when no book is open; otherwise the list cache
     * is dropped and the details task runs on the current Book.
     */
    @MainThread
    public void synchronizeBookDetailsAsync(final Context context, @NonNull final ICompletionResultExcListener<Boolean> completionListener) {
        if (currentBook != null) {
            clearBookListCache();
            final BookDetailsCollector collector = new BookDetailsCollector(localStorage, coverPagesLocationPath);
            final BookDetailsTask task = new BookDetailsTask(context, bookInfoStorage, collector, completionListener);
            task.execute(currentBook);
        }
    }

    /**
     * After a successful update, the open book's BookInfo receives the new title, authors and
     * file-info flag when its id matches. The listener is called for any result, including false
     * or null.
     */
    @MainThread
    public void updateBookInfoAsync(final Context context, @NonNull final BookInfo bookInfo, @NonNull final ICompletionResultListener<Boolean> completionListener) {
        final BookInfoUpdateTask updateTask = new BookInfoUpdateTask(context, localStorage, bookInfo, new ICompletionResultListener<Boolean>() {
            @Override
            public void onComplete(@Nullable Boolean result) {
                if (result != null && result && currentBook != null) {
                    final BookInfo currentBookInfo = currentBook.getBookInfo();
                    if (currentBookInfo.getId() == bookInfo.getId()) {
                        currentBookInfo.setUseBookInfoFromFile(bookInfo.isUseBookInfoFromFile());
                        currentBookInfo.setTitle(bookInfo.getTitle());
                        currentBookInfo.setAuthors(bookInfo.getAuthors());
                    }
                }
                completionListener.onComplete(result);
            }
        });
        updateTask.execute();
    }

    /**
     * Saves only for an opened book with a non-negative position, stamped with the current time
     * and with no listener.
     */
    @MainThread
    public void saveCurrentBookReadPositionAsync(final Context context) {
        if (currentBook != null && currentBook.isOpened()) {
            if (currentBook.getReadPosition() >= 0) {
                saveReadPosition(context, currentBook.getBookInfo(), currentBook.getReadPosition(), System.currentTimeMillis(), null);
            }
        }
    }

    /**
     * Returns null when the path is not an existing, readable regular file or when storage fails
     * to add it; the bare file name is passed along with the file.
     */
    @WorkerThread
    public BookInfo addFileToLibrary(final Context context, @NonNull final String filePath) {
        clearBookListCache();

        final File file = new File(filePath);
        BookRecord bookRecord = null;
        if (file.exists() && file.canRead() && file.isFile()) {
            bookRecord = localStorage.addBook(context, file.getName(), file);
            if (bookRecord == null) {
                Log.e(logTag, "Failed to save book record for " + file.getPath());
            }
        }

        final BookInfo bookInfo = getBookInfo(bookRecord);
        return bookInfo;
    }

    @MainThread
    public void addQuote(@NonNull final Book book, final int startPosition, final int endPosition, @NonNull final String text, @Nullable final String description, @Nullable ICompletionResultListener<Quote> completionListener) {
        book.addQuote(bookInfoStorage, startPosition, endPosition, text, description, completionListener);
    }

    @MainThread
    public void removeQuote(@NonNull final Book book, final long quoteId, @Nullable ICompletionResultListener<Long> completionListener) {
        book.removeQuote(bookInfoStorage, quoteId, completionListener);
    }

    @MainThread
    public void updateQuote(@NonNull final Book book, long quoteId, final int startPosition, final int endPosition, @NonNull final String text, @Nullable final String description, @Nullable ICompletionResultListener<Quote> completionListener) {
        book.updateQuote(bookInfoStorage, quoteId, startPosition, endPosition, text, description, completionListener);
    }

    @MainThread
    public void addBookmark(@NonNull final Book book, @Nullable ICompletionResultListener<Bookmark> completionListener) {
        book.addBookmark(bookInfoStorage, completionListener);
    }

    @MainThread
    public void removeBookmark(@NonNull final Book book, final long bookmarkId, @Nullable ICompletionResultListener<Long> completionListener) {
        book.removeBookmark(bookInfoStorage, bookmarkId, completionListener);
    }

    /**
     * Inside the storage callback, moves both the given bookInfo and the open book's BookInfo
     * (when the ids match) to the new path, then hands the given bookInfo to the listener.
     */
    @MainThread
    public void replaceFile(@NonNull final Context context, @NonNull final BookInfo bookInfo, @NonNull final File file, @NonNull ICompletionResultListener<BookInfo> completionListener) {
        final String newFileAbsolutePath = file.getPath();
        localStorage.replaceFile(context, bookInfo.getId(), newFileAbsolutePath, success -> {
            if (currentBook != null && currentBook.getBookInfo().getId() == bookInfo.getId()) {
                currentBook.getBookInfo().setFilePath(newFileAbsolutePath);
            }
            bookInfo.setFilePath(newFileAbsolutePath);
            completionListener.onComplete(bookInfo);
        });
    }

    /**
     * Paths change only when storage reports success; the same bookInfo object is returned either
     * way.
     */
    @WorkerThread
    public BookInfo replaceFile(@NonNull final Context context, @NonNull final BookInfo bookInfo, @NonNull final File file) {
        final String newFileAbsolutePath = file.getPath();
        final boolean success = localStorage.replaceFile(context, bookInfo.getId(), newFileAbsolutePath);
        if (success) {
            if (currentBook != null && currentBook.getBookInfo().getId() == bookInfo.getId()) {
                currentBook.getBookInfo().setFilePath(newFileAbsolutePath);
            }
            bookInfo.setFilePath(newFileAbsolutePath);
        }
        return bookInfo;
    }

    @WorkerThread
    public boolean isFileAlreadyImported(final Context context, @NonNull final String fileAbsolutePath) {
        return localStorage.isFileAlreadyImported(context, fileAbsolutePath);
    }

    public void updateTitleForPreloadedBook(@NonNull final Context context, @NonNull final String fileName, @NonNull final String newName) {
        localStorage.updateBookTitleByFileName(context, fileName, newName);
    }

    @MainThread
    public void saveLastActionDateTimeAsync(final Context context, final long bookId, final long lastActionTime, @Nullable final ICompletionEventListener completionListener) {
        localStorage.updateBookReadStateAsync(context, bookId, null, lastActionTime, completionListener);
    }

    /**
     * Sets the position on the in-memory BookInfo first, so reopening the same current Book sees
     * it even before the storage write finishes.
     */
    @MainThread
    private void saveReadPosition(final Context context, @NonNull BookInfo bookInfo, final int readPosition, final long lastActionTime, @Nullable final ICompletionEventListener completionListener) {
        bookInfo.setReadPosition(readPosition);
        localStorage.updateBookReadStateAsync(context, bookInfo.getId(), readPosition, lastActionTime, completionListener);
    }

    /**
     * Filters case-insensitively by upper-casing both sides: a book matches when the search text
     * is null or appears in its title or in any author's name. For example, "tol" matches a book
     * by "Leo Tolstoy" through the author even if the title lacks it, and an empty string matches
     * every book. Records that yield no BookInfo are logged and skipped.
     */
    @NonNull
    @WorkerThread
    private synchronized List<BookInfo> loadBookList(final Context context, @Nullable final BookListSortMode sortMode, @Nullable String searchSubstring) {
        final List<BookRecord> bookRecordList = localStorage.getBooks(context, sortMode);
        final ArrayList<BookInfo> bookInfoList = new ArrayList<>();
        final String upperCase = searchSubstring != null ? searchSubstring.toUpperCase() : null;
        for (BookRecord b : bookRecordList) {
            final List<Author> authors = localStorage.getAuthorsForBook(context, b.getId());
            final BookInfo bookInfo = createBookInfo(b, authors);
            if (bookInfo != null) {
                boolean matches = upperCase == null;
                if (!matches) {
                    matches = bookInfo.getTitle().toUpperCase().contains(upperCase);
                    if (!matches) {
                        for (Author a : authors) {
                            matches = a.getName().toUpperCase().contains(upperCase);
                            if (matches) {
                                break;
                            }
                        }
                    }
                }
                if (matches) {
                    bookInfoList.add(bookInfo);
                }
            } else {
                Log.e(logTag, "getBookList: bookRecord == null!");
            }
        }
        // Only the author order is applied here; other modes keep the order storage returned for
        // the given mode.
        if (sortMode == BookListSortMode.BY_AUTHOR_ASC) {
            sortByAuthor(bookInfoList);
        }
        return bookInfoList;
    }

    /**
     * Compares by first author with case-sensitive String order, placing books without authors
     * last and breaking ties, including both missing, by title. For example, [] against ["Austen"]
     * gives 1, so the authorless book goes after it, while ["Austen"] against ["Austen"] compares
     * titles.
     */
    private void sortByAuthor(@NonNull final ArrayList<BookInfo> bookInfoList) {
        Collections.sort(bookInfoList, (bookInfo1, bookInfo2) -> {
            String firstAuthor = bookInfo1.getAuthors().size() > 0 ? bookInfo1.getAuthors().get(0) : null;
            String secondAuthor = bookInfo2.getAuthors().size() > 0 ? bookInfo2.getAuthors().get(0) : null;
            boolean equal = firstAuthor == null && secondAuthor == null ||
                    firstAuthor != null && secondAuthor != null && firstAuthor.equals(secondAuthor);
            if (equal) {
                return bookInfo1.getTitle().compareTo(bookInfo2.getTitle());
            } else {
                if (firstAuthor == null) {
                    return 1;
                } else if (secondAuthor == null) {
                    return -1;
                } else {
                    return firstAuthor.compareTo(secondAuthor);
                }
            }
        });
    }

    /**
     * Copies author names in order onto the BookInfo; null authors leave it as getBookInfo built
     * it, and a null record gives null.
     */
    @Nullable
    BookInfo createBookInfo(@Nullable final BookRecord b, @Nullable final List<Author> authors) {
        final BookInfo bookInfo = getBookInfo(b);
        if (bookInfo != null && authors != null) {
            final ArrayList<String> authorsList = new ArrayList<>();

            for (Author author : authors) {
                authorsList.add(author.getName());
            }

            bookInfo.setAuthors(authorsList);
        }
        return bookInfo;
    }

    /**
     * A missing cover gives a null path and a missing file gives a size of -1; the PDF-app flag is
     * set from the file extension, and a null record gives null.
     */
    @Nullable
    protected BookInfo getBookInfo(@Nullable final BookRecord bookRecord) {
        if (bookRecord != null) {
            BookInfo bookInfo = new BookInfo(
                    bookRecord.getId(),
                    bookRecord.getTitle(),
                    bookRecord.getFullFilePath(),
                    bookRecord.getReadPosition(),
                    bookRecord.getCoverPageFile() != null ? bookRecord.getCoverPageFile().getFullFilePath() : null,
                    bookRecord.getServerId(),
                    bookRecord.getDecryptedFileFormat(),
                    bookRecord.getFile() != null ? bookRecord.getFile().getSize() : -1L,
                    bookRecord.getMaxReadPosition(),
                    bookRecord.getMetadataVersion());

            if (bookInfo != null) {
                bookInfo.setUseBookInfoFromFile(bookRecord.isUseBookInfoFromFile());
                if (pdfAppParams.canHandleFileType(bookInfo.getFileExtension())) {
                    bookInfo.setForPdfApp(true);
                }
            }
            return bookInfo;
        }
        return null;
    }

    /**
     * Ignored while no book is current. OPENBOOK sets the opened flag from the result and, on
     * success, jumps to the saved position when it is above 0. NEEDREDRAW refreshes page info only
     * for an OK result on an opened book.
     */
    @Override
    public synchronized void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        Log.v(logTag, "msg: " + id + " -> " + result);
        if (currentBook != null) {
            boolean success = result == EngBookMyType.TAL_NOTIFY_RESULT.OK;
            if (id == EngBookMyType.TAL_NOTIFY_ID.OPENBOOK) {
                currentBook.setOpened(success);
                if (success) {
                    final BookInfo bookInfo = currentBook.getBookInfo();
                    if (bookInfo.getReadPosition() > 0) {
                        Log.d(logTag, "open: " + bookInfo.getReadPosition());
                        if (!currentBook.navigateToPosition(bookInfo.getReadPosition(), false, false)) {
                            Log.e(logTag, "Open: failed to restore position " + bookInfo.getReadPosition());
                        }
                    }
                }
            } else if (id == EngBookMyType.TAL_NOTIFY_ID.NEEDREDRAW && success && currentBook.isOpened()) {
                currentBook.updateCurrentPageInfo();
            }
        }
    }

    /**
     * Returns null for every book in this class.
     */
    @Nullable
    public AlFileDecrypt getFileDecryptForBook(@NonNull BookInfo bookInfo) {
        return null;
    }
}
