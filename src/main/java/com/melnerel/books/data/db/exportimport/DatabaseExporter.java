/*
 * Exports the whole database as a single JSON string. buildDatabaseData makes one DaoRecordLoader
 * per record class over the shared ORMLiteHelper, stores each loadAll result in a new
 * DatabaseData, and getExportedDatabaseJson passes that object to the injected Gson. Each call
 * reads the tables again, so every export reflects the data at that moment. Because the work
 * queries the database, callers must run it off the main thread.
 */
package com.melnerel.books.data.db.exportimport;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.melnerel.books.data.db.Author;
import com.melnerel.books.data.db.AuthorBookLink;
import com.melnerel.books.data.db.BookRecord;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.CloudBookData;
import com.melnerel.books.data.db.FileRecord;
import com.melnerel.books.data.db.ORMLiteHelper;
import com.melnerel.books.data.db.Quote;

import unnamed.DaoRecordLoader;

public class DatabaseExporter {
    private static final String logTag = "DatabaseExporter";

    @NonNull
    private final ORMLiteHelper ormLiteHelper;
    @NonNull
    private final Gson gson;

    public DatabaseExporter(@NonNull ORMLiteHelper ormLiteHelper, @NonNull Gson gson) {
        this.ormLiteHelper = ormLiteHelper;
        this.gson = gson;
    }

    @NonNull
    @WorkerThread
    public String getExportedDatabaseJson() {
        // The full snapshot is held in memory before serializing, so the size of the JSON string
        // grows with the number of rows in all seven tables.
        DatabaseData databaseData = buildDatabaseData();
        return gson.toJson(databaseData);
    }

    @NonNull
    private DatabaseData buildDatabaseData() {
        DatabaseData databaseData = new DatabaseData();
        // Each loader is bound to one record class and the same helper, so all seven tables are
        // read through one database connection source.
        DaoRecordLoader<BookRecord> booksLoader = new DaoRecordLoader<>(ormLiteHelper, BookRecord.class);
        DaoRecordLoader<Bookmark> bookmarksLoader = new DaoRecordLoader<>(ormLiteHelper, Bookmark.class);
        DaoRecordLoader<Author> authorsLoader = new DaoRecordLoader<>(ormLiteHelper, Author.class);
        DaoRecordLoader<AuthorBookLink> authorBookLinksLoader = new DaoRecordLoader<>(ormLiteHelper, AuthorBookLink.class);
        DaoRecordLoader<CloudBookData> cloudBookDataLoader = new DaoRecordLoader<>(ormLiteHelper, CloudBookData.class);
        DaoRecordLoader<Quote> quotesLoader = new DaoRecordLoader<>(ormLiteHelper, Quote.class);
        DaoRecordLoader<FileRecord> fileRecordsLoader = new DaoRecordLoader<>(ormLiteHelper, FileRecord.class);
        // Each loadAll result is stored as returned; if one were null, DatabaseData's getter would
        // still give readers an empty list for that table.
        databaseData.setBooks(booksLoader.loadAll());
        databaseData.setBookmarks(bookmarksLoader.loadAll());
        databaseData.setAuthors(authorsLoader.loadAll());
        databaseData.setAuthorBookLinks(authorBookLinksLoader.loadAll());
        databaseData.setCloudBookData(cloudBookDataLoader.loadAll());
        databaseData.setQuotes(quotesLoader.loadAll());
        databaseData.setFiles(fileRecordsLoader.loadAll());
        return databaseData;
    }
}
