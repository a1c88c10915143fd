/*
 * Keeps a local ORMLite database of imported books and their file records, authors, author-book
 * links, bookmarks and quotes. Worker-thread methods add, query, update and delete these rows, and
 * main-thread wrappers run those methods on an AsyncTask and hand the result to a listener on the
 * main thread. Most database methods bracket their work with openDbConnection and
 * closeDbConnection, which share a reference counter and the ormLiteHelper field. Nested calls,
 * such as removeBook calling getBookById, therefore reuse one helper, and it is released only when
 * the outermost call closes. Related rows are deleted in code rather than by the database: a
 * book's bookmarks, quotes, author links, orphaned authors and file records go before the book row
 * itself.
 */
package com.melnerel.books.data.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookListSortMode;
import com.melnerel.books.utils.Log;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalStorageCommon {

    private static final String TAG = LocalStorageCommon.class.getSimpleName();
    
    /**
     * Set by openDbConnection and cleared when the connection count falls to zero; code that reads
     * it directly (the DAO getters, backupDatabase) must run while an open is outstanding and has
     * returned true, otherwise the field may be null.
     */
    protected ORMLiteHelper ormLiteHelper;
    /**
     * Counts outstanding openDbConnection calls not yet matched by closeDbConnection; it is
     * clamped so it never stays below zero after a close, nor at zero or below after an open.
     */
    @NonNull private final AtomicInteger connectionCount = new AtomicInteger(0);
    /**
     * Held while the count and the helper change together, and never while the database is used,
     * so that a close on one thread can't drop the helper that an open on another has just fetched.
     */
    private final Object connectionLock = new Object();

    /**
     * Takes one connection reference that stays held until releaseActivity, so the count stays
     * above zero and the helper is kept between operations instead of being fetched and released
     * on every call.
     */
    public void setActivity(final @NonNull Context context) {
        openDbConnection(context);
    }

    /**
     * Drops the reference taken by setActivity; if no other opens are outstanding the helper is
     * released here.
     */
    public void releaseActivity() {
        closeDbConnection();
    }

    /**
     * Builds the file record from the file's current path and length and stamps the book with the
     * current time; createBookRecord may return an already stored book when a file with the same
     * name and size exists, or null on failure.
     */
    @Nullable
    @WorkerThread
    public BookRecord addBook(final Context context, final @NonNull String fileName, final @NonNull File file) {
        FileRecord fileRecord = fileRecordOf(file);
        BookRecord bookRecord = new BookRecord(fileName, fileRecord, null, System.currentTimeMillis());
        return createBookRecord(context, bookRecord);
    }

    /**
     * All removals run inside the book DAO's callBatchTasks, which in ORMLite turns auto-commit
     * off for the batch; the outer open keeps the count above zero, so every nested open inside
     * removeBook reuses the same helper.
     */
    @WorkerThread
    public void removeBooks(final Context context, final @NonNull Set<BookInfo> bookInfoSet) {
        if (openDbConnection(context)) {
            try {
                ormLiteHelper.getBookRecordDao().callBatchTasks(() -> {
                    try {
                        for (BookInfo bookInfo : bookInfoSet) {
                            // Each book is looked up again by id; ids with no stored book are
                            // skipped because removeBook(long) returns false for them without
                            // throwing.
                            removeBook(context, bookInfo.getId());
                        }
                        return null;

                    } catch (Exception e) {
                        Log.e(TAG, "removeBooks (callBatchTasks): failed to delete book: " + e, e);
                        // Rethrown so callBatchTasks sees the failure and ends the batch; the
                        // outer catch then only logs it.
                        throw e;
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "removeBooks: failed to delete book: " + e, e);
            }
        }
        closeDbConnection();
    }

    /**
     * Returns false when the book id is not found or when the cascading removal does not delete
     * exactly one book row.
     */
    @WorkerThread
    public boolean removeBook(final Context context, final long id) {
        boolean success = false;
        if (openDbConnection(context)) {
            BookRecord bookRecord = getBookById(context, id);
            if (bookRecord != null) success = removeBook(context, bookRecord);
            closeDbConnection();
        }
        return success;
    }

    /**
     * Must be called with an open connection because it uses ormLiteHelper directly. Deletes in
     * this order: bookmarks, quotes, author links with any authors left without books, cover file
     * record, book file record, and last the book row. An exception stops the remaining steps and
     * returns false, and rows already removed are not restored here. Example: a book with authors
     * A and B, where B also wrote another book, loses both links, A is deleted, and B stays
     * because its other link remains.
     */
    @WorkerThread
    protected boolean removeBook(final Context context, final @NonNull BookRecord book) {
        // delete related records (not db cascade deletion)
        // 1. Bookmarks
        boolean success = false;
        try {
            DeleteBuilder<Bookmark, Long> bookmarkRecords = ormLiteHelper.getBookmarkDao().deleteBuilder();
            bookmarkRecords.where().eq("book_id", book.getId());
            int totalBookmarksDeleted = bookmarkRecords.delete();
            Log.v(TAG, "Deleted bookmarks count: " + totalBookmarksDeleted);

            // 2. Quotes
            DeleteBuilder<Quote, Long> quoteRecords = ormLiteHelper.getQuoteDao().deleteBuilder();
            quoteRecords.where().eq("book_id", book.getId());
            int totalQuotesDeleted = quoteRecords.delete();
            Log.v(TAG, "Deleted quotes count: " + totalQuotesDeleted);

            // 3. Authors (and corresponding link records)
            List<Author> authorsForBook = getAuthorsForBook(context, book.getId());
            for (Author author : authorsForBook) {
                // delete author-book link record
                DeleteBuilder<AuthorBookLink, Long> linkRecords = ormLiteHelper.getAuthorBookLinkDao().deleteBuilder();
                // Deletes only this book's link for this author; links of the same author to other
                // books stay.
                linkRecords.where().eq("author_id", author.getId()).and().eq("book_id", book.getId());
                int totalLinkRecordsDeleted = linkRecords.delete();
                Log.v(TAG, "Deleted book-author link record (" + totalLinkRecordsDeleted + ")");

                // Must follow the link deletion: checked earlier, the author would still have this
                // book's link and would never count as unused.
                removeAuthorIfUnused(author);
            }

            // 4. Files
            if (book.getCoverPageFile() != null) removeFile(context, book.getCoverPageFile());
            removeFile(context, book.getFile());

            int status = ormLiteHelper.getBookRecordDao().deleteById(book.getId());
            // Success means exactly one book row was deleted; 0 means the row was already gone.
            success = status == 1;
            if (status != 1) {
                Log.e(TAG, "Warning! Deleted records count = " + status + " ( book id = " + book.getId() + ") for book: " + book.getTitle());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to remove book info from database", e);
        }
        if (!success) {
            Log.e(TAG, "Failed to remove book: " + book);
        }
        return success;
    }

    /**
     * Synchronized on this instance, like the other update methods, so concurrent metadata writes
     * for books do not interleave. Position, last-action time and metadata version are written
     * first, then bookmarks, then quotes, each list in its own batch. An exception in an earlier
     * step skips the later ones and is only logged.
     */
    @WorkerThread
    public synchronized void updateBookMetadata(final @NonNull Context context,
                                final long bookId,
                                int readPosition,
                                long lastReadActionMillis,
                                int version,
                                @NonNull List<Bookmark> bookmarks,
                                @NonNull List<Quote> quotes) {
        if (openDbConnection(context)) {
            try {
                updateBookPositionAndMetadata(context, bookId, readPosition, lastReadActionMillis, version);
                updateBookmarks(bookmarks);
                updateQuotes(quotes);

            } catch (Exception e) {
                Log.e(TAG, "Failed to update metadata", e);
            }
        }
        closeDbConnection();
    }

    /**
     * Each bookmark is written back by its id with all its fields; a bookmark without a stored row
     * changes nothing.
     */
    private void updateBookmarks(@NonNull List<Bookmark> bookmarks) throws Exception{
        ormLiteHelper.getBookmarkDao().callBatchTasks(() -> {
            for (Bookmark bookmark : bookmarks) {
                ormLiteHelper.getBookmarkDao().update(bookmark);
            }
            return null;
        });
    }

    private void updateQuotes(@NonNull List<Quote> quotes) throws Exception{
        ormLiteHelper.getQuoteDao().callBatchTasks(() -> {
            for (Quote quote : quotes) {
                ormLiteHelper.getQuoteDao().update(quote);
            }
            return null;
        });
    }

    /**
     * Updates the book row only when a change is detected, then brings its author links in line
     * with the given names. Only SQLException is caught here; the connection is closed afterwards
     * either way.
     */
    @WorkerThread
    public synchronized void updateBookInfo(final Context context,
                            final long id,
                            final @Nullable String title,
                            final @Nullable List<String> authors,
                            final @Nullable File coverPageFile,
                            final int maxReadPosition,
                            final boolean forceUpdate,
                            boolean useBookInfoFromFile) {
        if (openDbConnection(context)) {
            try {
                // Working copy of the wanted names: names already linked are removed from it, and
                // whatever remains is added afterwards, so the caller's list is never modified.
                List<String> authorsToDelete = authors == null ? null: new ArrayList<>(authors);
                Log.v(TAG, "updateBookInfo(" + id + "): "
                        + title + (authors != null ? ("; " + authors.toString()) : "")
                        + "; maxReadPosition = " + maxReadPosition
                        + (coverPageFile == null ? "" : ("; coverPage = " + coverPageFile.getPath())));

                final BookRecord book = getBookById(context, id);
                if (book != null) {
                    // Update the book record only if something has changed
                    if (!book.getTitle().equals(title)
                            || (coverPageFile != null && (book.getCoverPageFile() == null || !book.getCoverPageFile().getFullFilePath().equals(coverPageFile.getPath())))
                            || (maxReadPosition > 0 && book.getMaxReadPosition() != maxReadPosition)
                            || book.isUseBookInfoFromFile() != useBookInfoFromFile) {

                        UpdateBuilder<BookRecord, Long> books = ormLiteHelper.getBookRecordDao().updateBuilder();
                        books.where().idEq(id);
                        if (title != null) {
                            // Bound through a SelectArg so the title is sent as an argument rather
                            // than inlined into the SQL text.
                            books.updateColumnValue("title", new SelectArg(title));
                        }

                        // The flag column can only be cleared here, never set back to true.
                        if (!useBookInfoFromFile) {
                            books.updateColumnValue("use_book_info_from_file", false);
                        }

                        if (coverPageFile != null) {
                            // Reuses a file record with the same name, location and extension, or
                            // creates one; a null result leaves the cover column unchanged.
                            FileRecord fileRecord = findOrCreateFileRecord(context, coverPageFile);
                            if (fileRecord != null) {
                                books.updateColumnValue("cover_page", fileRecord);
                            }
                        }

                        if (maxReadPosition > 0) {
                            books.updateColumnValue("max_read_position", maxReadPosition);
                        }

                        // update book if required
                        if (title != null || coverPageFile != null || maxReadPosition > 0) {
                            Log.v(TAG, "updateBookInfo.update(" + id + "): "
                                    + title
                                    + "; maxReadPosition = " + maxReadPosition
                                    + (coverPageFile == null ? "" : ("; coverPage = " + coverPageFile.getPath())));
                            books.update();
                        }
                    }

                    // 1. remove redundant authors
                    if (forceUpdate && authors != null) {
                        List<Author> authorsToRemove = new ArrayList<>();
                        List<Author> authorsLinkedToBook = getAuthorsForBook(context, id);
                        for (Author authorLinkedToBook : authorsLinkedToBook) {
                            boolean noFound = true;
                            for (Iterator<String> iterator = authorsToDelete.iterator(); iterator.hasNext(); ) {
                                String authorToAdd = iterator.next();
                                // Exact, case-sensitive match against the untrimmed name; a name
                                // that matches nothing here but resolves to an already linked
                                // author after trimming is still skipped in addAuthorsForBook.
                                if (authorLinkedToBook.getName().equals(authorToAdd)) {
                                    iterator.remove();
                                    noFound = false;
                                    break;
                                }
                            }
                            if (noFound) authorsToRemove.add(authorLinkedToBook);
                        }
                        if (authorsToRemove.size() > 0) removeAuthorLinks(id, authorsToRemove);
                    }

                    // 2. add remaining
                    if (authorsToDelete != null && authorsToDelete.size() > 0) {
                        addAuthorsForBook(context, book, authorsToDelete);
                    }

                } else {
                    Log.e(TAG, "BookRecord not found for bookId = " + id);
                }

            } catch (SQLException e) {
                Log.e(TAG, "Failed to update book information", e);
            }
        }
        closeDbConnection();
    }

    /**
     * Raw SQL sets the new title and clears use_book_info_from_file for every book whose file row
     * has the given name, so several books can change at once. The title and file name are passed
     * as bound arguments.
     */
    @WorkerThread
    public synchronized void updateBookTitleByFileName(Context context, final @NonNull String fileName, @NonNull String newTitle) {
        if (openDbConnection(context)) {
            ormLiteHelper.getWritableDatabase().execSQL(
                    "UPDATE books SET title = ?, use_book_info_from_file = 0  WHERE file IN (SELECT + id FROM files WHERE name = ?);"
                    , new String[] {newTitle, fileName});
        }
        closeDbConnection();
    }

    /**
     * Runs replaceFile on an AsyncTask; onPostExecute delivers the boolean result to the listener
     * on the main thread.
     */
    @Deprecated
    @MainThread
    public void replaceFile(Context context, final long bookId, final @NonNull String newFilePath, final @NonNull ICompletionResultListener<Boolean> listener) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return replaceFile (context, bookId, newFilePath);
            }

            protected void onPostExecute(@Nullable Boolean success) {
                deliverResult(success);
            }

            protected void deliverResult(@Nullable Boolean data) {
                listener.onComplete(data);
            }
        };
        asyncTask.execute();
    }

    /**
     * Only the location column of the book's existing file record is rewritten; the name,
     * extension and size taken from the new path are not stored. Example: for a stored file
     * "novel" and newFilePath "/sdcard/Moved/novel.epub", the location becomes "/sdcard/Moved/".
     * Returns true only when exactly one file row was updated.
     */
    @WorkerThread
    public boolean replaceFile(Context context, final long bookId, final @NonNull String newFilePath) {
        boolean success = false;
        if (openDbConnection(context)) {
            try {
                BookRecord book = getBookById(context, bookId);
                FileRecord newFileRecord = fileRecordOf(new File(newFilePath));
                if (book != null) {
                    UpdateBuilder<FileRecord, Long> books = ormLiteHelper.getFileRecordDao().updateBuilder();
                    books.updateColumnValue("location", newFileRecord.getLocation())
                            .where().idEq(book.getFile().getId());
                    int statusCode = books.update();
                    success = statusCode == 1;
                }
            } catch (SQLException e) {
                Log.e(TAG, "Failed to update book information", e);
            }
        }
        closeDbConnection();
        return success;
    }

    /**
     * Requires an open connection. Removes this book's link to each given author in one batch and
     * deletes each author that no longer has links; any failure is logged and not passed on.
     */
    @WorkerThread
    private void removeAuthorLinks(long bookId, final @NonNull List<Author> authors) {
        try {
            ormLiteHelper.getAuthorBookLinkDao().callBatchTasks(() -> {
                Log.v(TAG, "deleteAuthorsLinkedToBook (" + bookId + "): " + authors.toString());
                for (Author author : authors) {
                    DeleteBuilder<AuthorBookLink, Long> linkRecords = ormLiteHelper.getAuthorBookLinkDao().deleteBuilder();
                    linkRecords.where().eq("book_id", bookId).and().eq("author_id", author.getId());
                    int deletedCount = linkRecords.delete();
                    Log.v(TAG, "Deleted link to author " + author.getName() + " (" + deletedCount + ")");

                    removeAuthorIfUnused(author);
                }
                return null;
            });

        } catch (Exception e) {
            Log.e(TAG, "Failed to delete authors linked to book (" + authors.toString() + ")", e);
        }
    }

    /**
     * Counts the author's remaining links across all books and deletes the author row only when
     * none remain. Failures are printed and not passed on.
     */
    @WorkerThread
    private void removeAuthorIfUnused(@NonNull Author author) {
        try {
            QueryBuilder<AuthorBookLink, Long> authorLinksQuery = ormLiteHelper.getAuthorBookLinkDao().queryBuilder();
            authorLinksQuery.where().eq("author_id", author.getId());
            List<AuthorBookLink> authorLinks = authorLinksQuery.query();
            if (authorLinks.size() == 0) {
                int authorDeletedCount = ormLiteHelper.getAuthorDao().delete(author);
                Log.v(TAG, "Deleted author record (" + authorDeletedCount + "): " + author.getName());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves each name to an author row, dropping authors already present in the list and
     * authors already linked to the book, then creates one link per remaining author. The
     * duplicate check uses Author.equals, while the check against existing links compares ids.
     */
    @WorkerThread
    protected void addAuthorsForBook(final @NonNull Context context, @NonNull BookRecord book, final @Nullable List<String> authorNames) {
        // Null or empty input returns before any database access.
        if (authorNames == null || authorNames.size() <= 0) return;

        Log.v(TAG, "addAuthorsForBook: " + authorNames.toString());
        // 1. get Author records
        List<Author> authorsToAdd;
        authorsToAdd = new ArrayList<>();
        for (String name : authorNames) {
            // Names are trimmed there, so "Tolstoy " and "Tolstoy" resolve to the same stored
            // author.
            Author author = findOrCreateAuthor(context, name);
            if (author != null && !authorsToAdd.contains(author)) {
                authorsToAdd.add(author);
            }
        }

        // 2. skip authors already linked to the book
        List<Author> existingBookAuthors = getAuthorsForBook(context, book.getId());
        for (Author existingBookAuthor : existingBookAuthors) {
            for (Iterator<Author> iterator = authorsToAdd.iterator(); iterator.hasNext(); ) {
                Author author = iterator.next();
                if (existingBookAuthor.getId().equals(author.getId())) {
                    iterator.remove();
                }
            }
        }

        // 3. create found new author-book link records
        for (Author author : authorsToAdd) {
            // A failed link is logged and the remaining authors are still linked.
            AuthorBookLink authorBookLink = createAuthorBookLink(context, author, book);
            if (authorBookLink == null) {
                Log.e(TAG, "Failed to create author-book link record");
            }
        }
    }

    /**
     * Joins the author table with the link rows for this book. Returns an empty list when the book
     * has no links, and null when the query fails or no connection could be opened.
     */
    public List<Author> getAuthorsForBook(Context context, final long bookId) {
        List<Author> authors = null;
        if (openDbConnection(context)) {
            try {
                QueryBuilder<AuthorBookLink, Long> authorBookLinks = ormLiteHelper.getAuthorBookLinkDao().queryBuilder();
                QueryBuilder<Author, Long> authors_query = ormLiteHelper.getAuthorDao().queryBuilder();
                authorBookLinks.where().eq("book_id", bookId);
                authors = authors_query.join(authorBookLinks).query();

            } catch (SQLException e) {
                Log.e(TAG, "Failed to retrieve authors for book", e);
            }
        }
        closeDbConnection();
        return authors;
    }

    /**
     * Creates a quote on an AsyncTask worker thread and passes the new record, or null when the
     * book is missing or the insert failed, to the listener on the main thread.
     */
    @MainThread
    void createQuoteAsync(final Context context,
                          final long bookId,
                          final int position,
                          final int length,
                          final @NonNull String selectedText,
                          final @Nullable String userComment,
                          final @Nullable ICompletionResultListener<Quote> listener) {
        AsyncTask<Void, Void, Quote> asyncTask = new AsyncTask<Void, Void, Quote>() {
            @Override
            protected Quote doInBackground(Void... voids) {
                // AsyncTask pool threads are reused, so this name stays on the thread for later
                // tasks until another task renames it.
                Thread.currentThread().setName("createQuoteRecordAsync");
                return createQuoteRecord(context, bookId, position, length, selectedText, userComment);
            }

            protected void onPostExecute(Quote data) {
                deliverResult(data);
            }

            protected void deliverResult(Quote success) {
                if (listener != null) listener.onComplete(success);
            }
        };
        asyncTask.execute();
    }

    /**
     * Updates a quote in the background and returns the re-read row, or null when no single row
     * was updated.
     */
    @MainThread
    void updateQuoteAsync(final Context context,
                          final long quoteId,
                          final int position,
                          final int length,
                          final String quote,
                          final String comment,
                          final ICompletionResultListener<Quote> listener) {
        AsyncTask<Void, Void, Quote> asyncTask = new AsyncTask<Void, Void, Quote>() {
            @Override
            protected Quote doInBackground(Void... voids) {
                Thread.currentThread().setName("updateQuoteRecordAsync");
                return updateQuoteRecord(context, quoteId, position, length, quote, comment);
            }

            protected void onPostExecute(@Nullable Quote quote) {
                deliverResult(quote);
            }

            protected void deliverResult(@Nullable Quote data) {
                if (listener != null) listener.onComplete(data);
            }
        };
        asyncTask.execute();
    }

    /**
     * Creates a bookmark in the background; the listener receives null when the book is missing or
     * the insert failed.
     */
    @MainThread
    void createBookmarkAsync(final Context context, final long bookId,
                             final int position, final @NonNull String comment, final int type,
                             final @Nullable ICompletionResultListener<Bookmark> listener) {
        AsyncTask<Void, Void, Bookmark> asyncTask = new AsyncTask<Void, Void, Bookmark>() {
            @Override
            protected Bookmark doInBackground(Void... voids) {
                Thread.currentThread().setName("createBookmarkRecordAsync");
                return createBookmarkRecord(context, bookId, position, comment, type);
            }

            protected void onPostExecute(Bookmark data) {
                deliverResult(data);
            }

            protected void deliverResult(Bookmark data) {
                if (listener != null) listener.onComplete(data);
            }
        };
        asyncTask.execute();
    }

    /**
     * Deletes a bookmark or quote in the background; the listener always gets back the id that was
     * passed in, whether or not a row was deleted.
     */
    @MainThread
    void removeRecordAsync(final Context context, final @NonNull RecordKind type, final long id, final @Nullable ICompletionResultListener<Long> listener) {
        AsyncTask<Void, Void, Long> asyncTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                Thread.currentThread().setName("removeSavedPointAsync");
                deleteRecord(context, type, id);
                return id;
            }

            protected void onPostExecute(Long data) {
                deliverResult(data);
            }

            protected void deliverResult(Long data) {
                if (listener != null) listener.onComplete(data);
            }
        };
        asyncTask.execute();
    }

    /**
     * A null position leaves the stored position unchanged and only the last-action date is
     * written.
     */
    @MainThread
    public void updateBookReadStateAsync(final Context context, final long bookId,
                                         final @Nullable Integer position,
                                         final long lastReadDate,
                                         final @Nullable ICompletionEventListener listener) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Thread.currentThread().setName("updateBookReadStateAsync");
                updateLastRead(context, bookId, position, lastReadDate);
                return null;
            }

            protected void onPostExecute(Void data) {
                deliverResult(data);
            }

            protected void deliverResult(Void data) {
                if (listener != null) listener.onComplete();
            }
        };
        asyncTask.execute();
    }

    /**
     * Returns null when the book id is unknown or the insert throws; the bookmark refers to the
     * looked-up book record.
     */
    @Nullable
    @WorkerThread
    private Bookmark createBookmarkRecord(Context context, final long bookId, final int position, final @NonNull String comment, final int type) {
        Bookmark bookmark = null;
        if (openDbConnection(context)) {
            BookRecord bookRecord = getBookById(context, bookId);
            if (bookRecord != null) {
                bookmark = new Bookmark(bookRecord, position, comment, type);
                try {
                    ormLiteHelper.getBookmarkDao().create(bookmark);
                } catch (SQLException e) {
                    bookmark = null;
                    Log.e(TAG, "Failed to create test bookmark", e);
                }
            }
        }
        closeDbConnection();
        return bookmark;
    }

    @Nullable
    @WorkerThread
    private Quote createQuoteRecord(Context context, final long bookId,
                                    final int position, final int length,
                                    final @NonNull String selectedText,
                                    final @Nullable String userComment) {
        Quote quote = null;
        if (openDbConnection(context)) {
            BookRecord bookRecord = getBookById(context, bookId);
            if (bookRecord != null) {
                quote = new Quote(bookRecord, position, length, selectedText, userComment);
                try {
                    ormLiteHelper.getQuoteDao().create(quote);
                } catch (SQLException e) {
                    quote = null;
                    Log.e(TAG, "Failed to create quote", e);
                }
            }
        }
        closeDbConnection();
        return quote;
    }

    /**
     * Writes the four quote columns by id, then reads the row back so the returned object reflects
     * what is stored. Returns null when the update did not touch exactly one row or an SQL error
     * occurred.
     */
    @Nullable
    @WorkerThread
    private Quote updateQuoteRecord(Context context, long quoteId, int position, int length, @NonNull String selectedText, @Nullable String userComment) {
        Quote quote = null;
        if (openDbConnection(context)) {
            try {
                UpdateBuilder<Quote, Long> quotes = ormLiteHelper.getQuoteDao().updateBuilder();
                quotes.where().idEq(quoteId);
                quotes.updateColumnValue("position", position);
                quotes.updateColumnValue("length", length);
                quotes.updateColumnValue("selected_text", selectedText);
                quotes.updateColumnValue("user_comment", userComment);
                int statusCode = quotes.update();
                if (statusCode == 1) {
                    quote = ormLiteHelper.getQuoteDao().queryForId(quoteId);
                }

            } catch (SQLException e) {
                quote = null;
                Log.e(TAG, "Failed to create quote", e);
            }
        }
        closeDbConnection();
        return quote;
    }

    /**
     * Any kind other than BOOKMARK goes to the quote table. A count other than 1, such as 0 for an
     * unknown id, is only logged.
     */
    private void deleteRecord(Context context, final @NonNull RecordKind type, final long id) {
        if (openDbConnection(context)) {
            try {
                DeleteBuilder<?, Long> savedPoints;
                if (type == RecordKind.BOOKMARK) {
                    savedPoints = ormLiteHelper.getBookmarkDao().deleteBuilder();
                } else {
                    savedPoints = ormLiteHelper.getQuoteDao().deleteBuilder();
                }

                savedPoints.where().idEq(id);
                int statusCode = savedPoints.delete();
                if (statusCode != 1) {
                    Log.e(TAG, "Warning! Deleted records count = " + statusCode + " ( bookmark id = " + id + ")");
                }

            } catch (Exception e) {
                Log.e(TAG, "Failed to remove bookmark info from database", e);
            }
        }
        closeDbConnection();
    }

    /**
     * Same as getBooks with no sort mode, so rows come back in whatever order the database returns
     * them.
     */
    @WorkerThread
    public synchronized List<BookRecord> getAllBooks(Context context) {
        return getBooks(context, null);
    }

    /**
     * Adds one ORDER BY for the chosen mode; a null mode adds none. Returns null on failure or
     * when no connection could be opened.
     */
    @WorkerThread
    public synchronized List<BookRecord> getBooks(Context context, @Nullable BookListSortMode sortMode) {
        List<BookRecord> books = null;
        if (openDbConnection(context)) {
            try {
                QueryBuilder<BookRecord, Long> bookRecords = ormLiteHelper.getBookRecordDao().queryBuilder();
                if (sortMode != null) {
                    switch (sortMode) {
                        case BY_DATE_DESC: bookRecords.orderBy("last_action_date", false); break;
                        case BY_DATE_ASC: bookRecords.orderBy("last_action_date", true); break;
                        case BY_TITLE_ASC: bookRecords.orderBy("title", true); break;
                        case BY_TITLE_DESC: bookRecords.orderBy("title", false); break;
                    }
                }
                books = bookRecords.query();

            } catch (SQLException e) {
                Log.e(TAG, "Failed to retrieve books", e);
            }
        }
        closeDbConnection();
        return books;
    }

    /**
     * Null when no row has this id, when the query fails, or when no connection could be opened.
     */
    @Nullable
    public BookRecord getBookById(Context context, long id) {
        BookRecord bookRecord = null;
        if (openDbConnection(context)) {
            try {
                bookRecord = ormLiteHelper.getBookRecordDao().queryForId(id);

            } catch (SQLException e) {
                Log.e(TAG, "Failed to retrieve books", e);
            }
        }
        closeDbConnection();
        return bookRecord;
    }

    /**
     * Selects the bookmark or quote table by kind, filters by the book and sorts by position
     * ascending. Returns null when the book does not exist; callers cast the elements according to
     * the kind they asked for.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    List<?> queryRecordsForBook(Context context, final @NonNull RecordKind type, long bookId) {
        List<?> savedPoints = null;
        if (openDbConnection(context)) {
            try {
                QueryBuilder<?, Long> records;
                if (type == RecordKind.BOOKMARK) {
                    records = ormLiteHelper.getBookmarkDao().queryBuilder();
                } else {
                    records = ormLiteHelper.getQuoteDao().queryBuilder();
                }

                BookRecord bookRecord = getBookById(context, bookId);
                if (bookRecord != null) {
                    // The book record itself is passed, so ORMLite compares the foreign column
                    // with its id.
                    records.where().eq("book_id", bookRecord);
                    records.orderBy("position", true);
                    savedPoints = records.query();
                }

            } catch (SQLException e) {
                Log.e(TAG, "Failed to retrieve bookmarks", e);
            }
        }
        closeDbConnection();
        return savedPoints;
    }

    /**
     * Deduplicates by the file's name and size: a book whose file matches an existing file record
     * is not inserted again. Example: importing "war.epub" from two folders with the same length
     * returns the first import's book. If the matching file record has no book or more than one,
     * null is returned.
     */
    @Nullable
    @WorkerThread
    protected BookRecord createBookRecord(Context context, @NonNull BookRecord book) {
        BookRecord addedBook = null;
        FileRecord newFileRecord = book.getFile();
        // A book without a file record is rejected before any database access.
        if (newFileRecord == null) return null;

        if (openDbConnection(context)) {
            try {
                final Dao<BookRecord, Long> dao = ormLiteHelper.getBookRecordDao();

                // check if file already exists
                FileRecord fileRecord = findFileRecord(context, newFileRecord.getName(), newFileRecord.getSize());
                if (fileRecord != null) {

                    List<BookRecord> books = dao.queryForEq("file", fileRecord.getId());
                    if (books != null && books.size() == 1) {
                        addedBook = books.get(0);
                    }

                } else {
                    // add new book
                    dao.create(book);
                    addedBook = book;
                }

            } catch (SQLException e) {
                addedBook = null;
                Log.e(TAG, "Failed to create book record", e);
            }
        }
        closeDbConnection();

        return addedBook;
    }

    /**
     * Reports a match by the same name-and-size rule that createBookRecord uses; any failure
     * yields false.
     */
    @WorkerThread
    public boolean isFileAlreadyImported(Context context, @NonNull String pathToFile) {
        boolean fileExists = false;
        try {
            FileRecord newFileRecord = fileRecordOf(new File(pathToFile));
            FileRecord existingRecord = findFileRecord(context, newFileRecord.getName(), newFileRecord.getSize());
            fileExists = existingRecord != null;

        } catch (SQLException e) {
            Log.e(TAG, "isFileAlreadyImported Exception", e);
        }
        return fileExists;
    }

    /**
     * Takes the first file record with equal name and size, binding both through SelectArg. Query
     * errors are logged here and give null rather than reaching the caller.
     */
    @Nullable
    @WorkerThread
    private FileRecord findFileRecord(Context context, @NonNull String name, long size) throws SQLException {
        FileRecord foundRecord = null;
        if (openDbConnection(context)) {
            try {
                final Dao<FileRecord, Long> dao = ormLiteHelper.getFileRecordDao();
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", new SelectArg(name));
                params.put("size", new SelectArg(size));
                List<FileRecord> results = dao.queryForFieldValues(params);
                if (results != null && results.size() > 0) {
                    foundRecord = results.get(0);
                }

            } catch (SQLException e) {
                foundRecord = null;
                Log.e(TAG, "Failed to get existing file record", e);
            }
        }
        closeDbConnection();
        return foundRecord;
    }

    /**
     * Uses ormLiteHelper without opening a connection, so it only works while one is held, for
     * example between setActivity and releaseActivity.
     */
    @SuppressWarnings("unused")
    @Nullable
    public String copyDBToExternalStorage(@NonNull Context context) {
        // Writes into a "temp" folder under the external storage root.
        File backupDir = new File(Environment.getExternalStorageDirectory(), "/temp/");
        return ormLiteHelper.backupDatabase(context, backupDir);
    }

    @SuppressWarnings("unused")
    @Nullable
    public String copyDBToCacheDirectory(@NonNull Context context) {
        // Writes into an "export" folder under the app's cache directory.
        File dir = new File(context.getCacheDir(), "/export/");
        return ormLiteHelper.backupDatabase(context, dir);
    }

    @WorkerThread
    private synchronized void updateLastRead(Context context, long bookId, @Nullable Integer position, long lastReadDate) {
        // A null metadata version leaves metadata_version unchanged.
        updateBookPositionAndMetadata(context, bookId, position, lastReadDate, null);
    }

    /**
     * Always writes last_action_date; position and metadata version are written only when
     * non-null. Being synchronized on the same instance as updateBookMetadata is fine because Java
     * monitors are reentrant.
     */
    @WorkerThread
    private synchronized void updateBookPositionAndMetadata(Context context, long bookId, @Nullable Integer position,
                                                            long lastReadDate, @Nullable Integer metadataVersion) {
        if (openDbConnection(context)) {
            try {
                UpdateBuilder<BookRecord, Long> books = ormLiteHelper.getBookRecordDao().updateBuilder();
                books.where().idEq(bookId);
                if (position != null) books.updateColumnValue("position", position);
                books.updateColumnValue("last_action_date", lastReadDate);
                if (metadataVersion != null) books.updateColumnValue("metadata_version", metadataVersion);
                books.update();

            } catch (SQLException e) {
                Log.e(TAG, "Failed to update last read position", e);
            }
        }
        closeDbConnection();
    }

    /**
     * Deletes the file row by its record and only logs when the count differs from 1; failures are
     * not passed to the caller.
     */
    @WorkerThread
    protected void removeFile(Context context, @NonNull FileRecord fileRecord) {
        Log.v(TAG, "Deleting file record " + fileRecord.getFullFilePath() + "...");

        if (openDbConnection(context)) {
            int statusCode = 0;
            try {
                statusCode = ormLiteHelper.getFileRecordDao().delete(fileRecord);
                if (statusCode != 1) {
                    Log.e(TAG, "Deleted file records count = " + statusCode + " ( file id = " + fileRecord.getId() + ") for file: " + fileRecord.getFullFilePath());
                }
            } catch (SQLException e) {
                Log.e(TAG, "Failed to remove file record (id = " + fileRecord.getId() + ") for file: " + fileRecord.getFullFilePath());
            }
        }

        closeDbConnection();
    }

    /**
     * Trims the name, returns the first stored author with exactly that name, or creates one.
     * Returns null on an SQL error or when no connection could be opened.
     */
    @Nullable
    @WorkerThread
    private Author findOrCreateAuthor(Context context, @Nullable String name) {
        Author author = null;
        if (name != null) name = name.trim();
        if (openDbConnection(context)) {
            author = new Author(name);
            try {
                Dao<Author, Long> authorDao = ormLiteHelper.getAuthorDao();
                List<Author> authorsWithSameName = authorDao.queryBuilder().where().eq("name", new SelectArg(name)).query();
                if (authorsWithSameName.size() == 0) {
                    authorDao.create(author);

                } else {
                    author = authorsWithSameName.get(0);
                }

            } catch (SQLException e) {
                author = null;
                Log.e(TAG, "Failed to create author: " + name, e);
            }
        }
        closeDbConnection();
        return author;
    }

    /**
     * Matches on name, location and extension, unlike findFileRecord, which matches on name and
     * size. An existing row is reused; otherwise a new one is inserted. SQL errors are swallowed
     * and give null.
     */
    @Nullable
    @WorkerThread
    private FileRecord findOrCreateFileRecord(Context context, @NonNull File file) throws SQLException {
        FileRecord fileRecord = null;
        if (openDbConnection(context)) {
            try {
                fileRecord = fileRecordOf(file);
                Dao<FileRecord, Long> fileDao = ormLiteHelper.getFileRecordDao();
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", new SelectArg(fileRecord.getName()));
                params.put("location", new SelectArg(fileRecord.getLocation()));
                params.put("extension", new SelectArg(fileRecord.getExtension()));
                List<FileRecord> queryResult = fileDao.queryForFieldValues(params);

                if (queryResult == null || queryResult.size() == 0) {
                    ormLiteHelper.getFileRecordDao().create(fileRecord);
                } else {
                    fileRecord = queryResult.get(0);
                }

            } catch (SQLException ignored) {
                fileRecord = null;
            }
        }
        closeDbConnection();
        return fileRecord;
    }

    /**
     * Inserts one link row and returns null if the insert fails.
     */
    @Nullable
    @WorkerThread
    private AuthorBookLink createAuthorBookLink(Context context, @NonNull Author author, @NonNull BookRecord book) {
        AuthorBookLink authorBookLink = null;
        if (openDbConnection(context)) {
            authorBookLink = new AuthorBookLink(author, book);
            try {
                ormLiteHelper.getAuthorBookLinkDao().create(authorBookLink);
            } catch (SQLException e) {
                authorBookLink = null;
                Log.e(TAG, "Failed to create test book", e);
            }
        }
        closeDbConnection();
        return authorBookLink;
    }

    /**
     * Opens DB connection. Should be called in paired call with closeDbConnection, regardless of return value
     * @param context context for new DB connection
     * @return true if DB connection is ready, otherwise false
     */
    protected boolean openDbConnection(final @Nullable Context context) {
        // Each call raises the count. The helper is fetched on the first open, or whenever the
        // field is null. Example: setActivity gives count 1 and fetches the helper, removeBook(id)
        // raises it to 2 and reuses the helper, and its nested getBookById goes to 3 and back to
        // 2. A null context makes the call return false but still counts, so the matching close is
        // still required.
        synchronized (connectionLock) {
            int connectionCount = this.connectionCount.incrementAndGet();
            // The local value keeps the non-positive number, so the helper is then fetched only if
            // the field is null.
            if (connectionCount <= 0) this.connectionCount.set(1);

            if (connectionCount == 1 || ormLiteHelper == null) {
                if (context == null) return false;
                ormLiteHelper = OpenHelperManager.getHelper(context, ORMLiteHelper.class);
            }
            return true;
        }
    }

    protected void closeDbConnection() {
        synchronized (connectionLock) {
            // A close without a matching open would take the count to -1; it is reset to 0, and
            // the local -1 skips the release.
            final int connectionCount = this.connectionCount.decrementAndGet();
            if (connectionCount < 0) this.connectionCount.set(0);

            // The field is cleared before the release, under the same lock as the open, so no
            // other open can pick up a helper that is being released.
            if (connectionCount == 0) {
                ormLiteHelper = null;
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Splits a path into base name, extension and directory prefix. Example:
     * "/sdcard/Books/war.peace.epub" gives location "/sdcard/Books/", extension "epub" and name
     * "war.peace". A name with no dot, or one whose only dot is the first character such as
     * ".hidden", keeps the full name and gets an empty extension.
     */
    @NonNull
    static FileRecord createFileRecord(final @NonNull File file, long size) {
        final String name = file.getName();
        final String path = file.getPath();
        // Uses the last occurrence of the file name in the path, so a bare name such as "a.txt"
        // gives an empty location.
        final String location = path.substring(0, path.lastIndexOf(name));
        final int segmentIndex = name.lastIndexOf(".");
        final String extension = segmentIndex > 0 ? name.substring(segmentIndex + 1) : "";
        final String shortName = segmentIndex > 0 ? name.substring(0, segmentIndex) : name;
        return new FileRecord(shortName, extension, location, size);
    }

    @NonNull
    static FileRecord fileRecordOf(final @NonNull File file) {
        // File.length() returns 0 for a file that does not exist, so such a file is recorded with
        // size 0.
        return createFileRecord(file, file.length());
    }

    /**
     * Selects between the bookmark and quote tables in deleteRecord and queryRecordsForBook.
     */
    enum RecordKind {
        BOOKMARK,
        QUOTE
    }
}
