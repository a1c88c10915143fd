/*
 * Restores the app's database from a JSON export, replacing every exported table's contents inside
 * one ORMLite transaction. Gson parses the text into a DatabaseData object, and importData then
 * saves the tables in dependency order: cloud data and file records first, then books, then
 * authors, author-book links, bookmarks and quotes. Each RecordSaver.replaceAll returns a
 * LongSparseArray of saved records, which RecordLookup or BookRecordLinker use to point the next
 * table's references at those saved rows. Call replaceDatabaseContentsWithData off the main
 * thread; it reports failure as false rather than throwing.
 */
package com.melnerel.books.data.db.exportimport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.misc.TransactionManager;
import com.melnerel.books.data.db.Author;
import com.melnerel.books.data.db.AuthorBookLink;
import com.melnerel.books.data.db.BookRecord;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.CloudBookData;
import com.melnerel.books.data.db.FileRecord;
import com.melnerel.books.data.db.ORMLiteHelper;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.utils.Log;

import java.sql.SQLException;
import java.util.List;

import unnamed.BookRecordLinker;
import unnamed.RecordLookup;
import unnamed.RecordSaver;

public class DatabaseImporter {
    private static final String logTag = "DatabaseImporter";

    @NonNull
    private final ORMLiteHelper ormLiteHelper;
    @NonNull
    private final Gson gson;
    /**
     * Used only to read the running app's package name when rewriting file locations.
     */
    private Context context;

    public DatabaseImporter(@NonNull Context context, @NonNull ORMLiteHelper ormLiteHelper, @NonNull Gson gson) {
        this.context = context;
        this.ormLiteHelper = ormLiteHelper;
        this.gson = gson;
    }

    @WorkerThread
    public boolean replaceDatabaseContentsWithData(@NonNull String json) {
        // An empty string returns false without opening a transaction or touching any table.
        if (json.length() > 0) {
            DatabaseData data = null;
            // Malformed JSON is rejected before the transaction starts, so the database is left
            // unchanged.
            try {
                data = gson.fromJson(json, DatabaseData.class);
            } catch (JsonSyntaxException e) {
                Log.e(logTag, "Incorrect file format", e);
                return false;
            }
            // The lambda can only capture an effectively final variable, and data is reassigned
            // inside the try, hence this copy.
            final DatabaseData finalData = data;
            try {
                // One transaction, so a failed table puts every table back as it was.
                TransactionManager.callInTransaction(ormLiteHelper.getConnectionSource(), () -> {
                    importData(finalData);
                    return null;
                });
            } catch (SQLException e) {
                Log.e(logTag, "Import failed", e);
                return false;
            }
            // Also reached when Gson yields null, because importData then writes nothing.
            return true;
        }
        return false;
    }

    /**
     * The order of steps matters: a table is saved only after the tables it references, because
     * each resolve step needs the map returned by the earlier replaceAll.
     */
    @WorkerThread
    private void importData(@Nullable DatabaseData data) throws SQLException {
        if (data != null) {
            List<FileRecord> fileRecords = data.getFileRecords();
            // Locations must be rewritten before importFileRecords saves the same list at the next
            // file step, or the old paths would be stored.
            fixFileLocations(fileRecords);
            RecordSaver<CloudBookData> cloudBookDataRecordSaver = new RecordSaver<>(ormLiteHelper, CloudBookData.class);
            LongSparseArray<CloudBookData> cloudBookDataLongSparseArray = cloudBookDataRecordSaver.replaceAll(data.getCloudBookData());
            // Books are still unsaved here, so their cloud references are swapped in memory and
            // written when books are saved below.
            resolveCloudInfo(data.getBooks(), cloudBookDataLongSparseArray);
            LongSparseArray<FileRecord> fileRecordLongSparseArray = importFileRecords(fileRecords);
            resolveCoverAndFiles(data.getBooks(), fileRecordLongSparseArray);
            // Runs after resolveCoverAndFiles, so every non-null book is saved with no cover page
            // file while its resolved file reference stays in place.
            clearCoverPageFiles(data.getBooks());
            RecordSaver<BookRecord> bookRecordRecordSaver = new RecordSaver<>(ormLiteHelper, BookRecord.class);
            LongSparseArray<BookRecord> bookRecordLongSparseArray = bookRecordRecordSaver.replaceAll(data.getBooks());
            // Needs the book map, so it can only run once books are saved.
            importAuthors(data, bookRecordLongSparseArray);
            // Quotes and bookmarks are re-pointed at the saved books before their own replaceAll
            // calls that follow.
            linkQuotesAndBookmarks(data, bookRecordLongSparseArray);
            RecordSaver<Bookmark> bookmarkRecordSaver = new RecordSaver<>(ormLiteHelper, Bookmark.class);
            bookmarkRecordSaver.replaceAll(data.getBookmarks());
            RecordSaver<Quote> quoteRecordSaver = new RecordSaver<>(ormLiteHelper, Quote.class);
            quoteRecordSaver.replaceAll(data.getQuotes());
        }
    }

    private void linkQuotesAndBookmarks(@NonNull DatabaseData data, @NonNull LongSparseArray<BookRecord> bookRecordLongSparseArray) {
        BookRecordLinker<Quote> quoteBookRecordLinker = new BookRecordLinker<>(bookRecordLongSparseArray);
        quoteBookRecordLinker.linkBooks(data.getQuotes());
        BookRecordLinker<Bookmark> bookmarkBookRecordLinker = new BookRecordLinker<>(bookRecordLongSparseArray);
        bookmarkBookRecordLinker.linkBooks(data.getBookmarks());
    }

    private void importAuthors(@NonNull DatabaseData data, @NonNull LongSparseArray<BookRecord> bookRecordLongSparseArray) throws SQLException {
        RecordSaver<Author> authorRecordSaver = new RecordSaver<>(ormLiteHelper, Author.class);
        // Authors must be saved first so their map exists when the links are resolved.
        LongSparseArray<Author> authorLongSparseArray = authorRecordSaver.replaceAll(data.getAuthors());
        resolveAuthorBookLinks(data.getAuthorBookLinks(), bookRecordLongSparseArray, authorLongSparseArray);
        RecordSaver<AuthorBookLink> authorBookLinkRecordSaver = new RecordSaver<>(ormLiteHelper, AuthorBookLink.class);
        authorBookLinkRecordSaver.replaceAll(data.getAuthorBookLinks());
    }

    private void resolveAuthorBookLinks(@NonNull List<AuthorBookLink> authorBookLinks,
                                        @NonNull LongSparseArray<BookRecord> bookRecordLongSparseArray,
                                        @NonNull LongSparseArray<Author> authorLongSparseArray) {
        RecordLookup<BookRecord> bookRecordLookup = new RecordLookup<>(bookRecordLongSparseArray);
        RecordLookup<Author> authorRecordLookup = new RecordLookup<>(authorLongSparseArray);
        // Null links are skipped; a link whose book or author is not found in the maps keeps the
        // reference it had in the JSON.
        for (AuthorBookLink authorBookLink : authorBookLinks) {
            if (authorBookLink != null) {
                BookRecord book = bookRecordLookup.findById(authorBookLink.getBook());
                if (book != null) {
                    authorBookLink.setBook(book);
                }
                Author author = authorRecordLookup.findById(authorBookLink.getAuthor());
                if (author != null) {
                    authorBookLink.setAuthor(author);
                }
            }
        }
    }

    /**
     * A null book is skipped, and a book whose cloud data is not found keeps its original
     * reference.
     */
    private void resolveCloudInfo(@NonNull List<BookRecord> bookRecords, @NonNull LongSparseArray<CloudBookData> cloudBookDataLongSparseArray) {
        RecordLookup<CloudBookData> cloudBookDataRecordLookup = new RecordLookup<>(cloudBookDataLongSparseArray);
        for (BookRecord bookRecord : bookRecords) {
            if (bookRecord != null) {
                CloudBookData cloudBookData = cloudBookDataRecordLookup.findById(bookRecord.getCloudBookData());
                if (cloudBookData != null) {
                    bookRecord.setCloudInfo(cloudBookData);
                }
            }
        }
    }

    private void fixFileLocations(@NonNull List<FileRecord> fileRecords) {
        for (FileRecord fileRecord : fileRecords) {
            // Replaces every occurrence of the literal package string with the current package
            // name; for example, a location containing "com.melnerel.books" gets the running app's
            // package name in its place, and nothing changes when the two names match.
            fileRecord.setLocation(fileRecord.getLocation().replace("com.melnerel.books", context.getPackageName()));
        }
    }

    /**
     * Both the cover page and the main file are looked up in the same file map; any reference not
     * found is left as it came from the JSON.
     */
    private void resolveCoverAndFiles(@NonNull List<BookRecord> bookRecords, LongSparseArray<FileRecord> fileRecordLongSparseArray) {
        RecordLookup<FileRecord> fileRecordRecordLookup = new RecordLookup<>(fileRecordLongSparseArray);
        for (BookRecord bookRecord : bookRecords) {
            if (bookRecord != null) {
                FileRecord coverPageFile = fileRecordRecordLookup.findById(bookRecord.getCoverPageFile());
                if (coverPageFile != null) {
                    bookRecord.setCoverPageFile(coverPageFile);
                }
                FileRecord file = fileRecordRecordLookup.findById(bookRecord.getFile());
                if (file != null) {
                    bookRecord.setFile(file);
                }
            }
        }
    }

    /**
     * Clears the cover reference on each non-null book, so the books saved afterwards carry no
     * cover page file.
     */
    private void clearCoverPageFiles(@NonNull List<BookRecord> bookRecords) {
        for (BookRecord bookRecord : bookRecords) {
            if (bookRecord != null) {
                bookRecord.setCoverPageFile(null);
            }
        }
    }

    @NonNull
    private LongSparseArray<FileRecord> importFileRecords(@NonNull List<FileRecord> fileRecords) throws SQLException {
        RecordSaver<FileRecord> fileRecordRecordSaver = new RecordSaver<>(ormLiteHelper, FileRecord.class);
        return fileRecordRecordSaver.replaceAll(fileRecords);
    }
}
