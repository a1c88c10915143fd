/*
 * Brings a book's stored metadata up to version 2 by running a BookEngineMigrator and then
 * restoring the reading state. update() stores the listener and starts the task. The task's
 * completion callback clears the task, marks the metadata as version 2, refreshes quote markers,
 * navigates to the saved read position and saves bookmarks and quotes through a BookMetadataSaver.
 * The listener is notified only from the saver's callback, and calls are expected on the main
 * thread.
 */
package com.melnerel.books.data.book.enginemigration;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.db.LocalStorage;

import unnamed.BookEngineMigrator;
import unnamed.BookMetadataSaver;

/**
 * Updates book's metadata with old engine.
 */
@MainThread
public class OldEngineMetadataUpdater {
    private static final String tag = "OldEngineMetadataUpdater";

    private final Book book;
    @NonNull
    private final BookInfo bookInfo;
    @NonNull
    private final LocalStorage localStorage;
    @NonNull
    private final MigrationObjectsFactory objectsFactory;


    @Nullable
    private BookEngineMigrator migrationTask;
    private ICompletionEventListener listener;

    public OldEngineMetadataUpdater(@NonNull Book book,
                                    @NonNull LocalStorage localStorage,
                                    @NonNull MigrationObjectsFactory objectsFactory) {
        this.book = book;
        bookInfo = book.getBookInfo();
        this.localStorage = localStorage;
        this.objectsFactory = objectsFactory;
    }

    /**
     * Versions 0 and 1 need the update; once onTaskFinished sets 2, this returns false.
     */
    public boolean shouldUpdateMetadata() {
        return bookInfo.getMetadataVersion() < 2;
    }

    public void update(@NonNull ICompletionEventListener listener) {
        this.listener = listener;
        migrationTask = objectsFactory.createMetadataTask(book);
        startMigration(migrationTask);
    }

    private void startMigration(@NonNull BookEngineMigrator migrationTask) {
        migrationTask.open(() -> onTaskFinished());
    }

    private void onTaskFinished() {
        migrationTask = null;
        // The version is set before the reading state is restored, so shouldUpdateMetadata already
        // returns false while the rest of the chain runs.
        bookInfo.setMetadataVersion(2);
        restoreReadingState();
    }

    private void restoreReadingState() {
        // Quote markers are refreshed only when the book has quotes; an empty list skips the call.
        if (book.getQuotes().size() > 0) {
            book.refreshQuotesTextMarkers();
        }

        book.navigateToPosition(bookInfo.getReadPosition(), false, false);
        restoreBookmarksAndQuotes();
    }

    private void restoreBookmarksAndQuotes() {
        BookMetadataSaver bookAddTask = objectsFactory.createBookInfoSaver(localStorage, bookInfo);
        bookAddTask.setBookmarks(book.getBookmarks()).setQuotes(book.getQuotes())
                .execute(() -> finishMigration());
    }

    private void finishMigration() {
        notifyComplete();
    }

    private void notifyComplete() {
        // No notification is sent if the listener is null.
        if (listener != null) listener.onComplete();
    }
}
