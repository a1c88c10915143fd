/*
 * Holds a snapshot of the database for export and import: two version numbers plus one list per
 * record type, which DatabaseExporter fills through the setters and serializes with Gson. Only the
 * list fields have setters, so the version fields carry their initial values unless a parsed JSON
 * supplies others. Each getter turns a null list into an empty one, so readers can handle a
 * snapshot with missing tables without null checks.
 */
package com.melnerel.books.data.db.exportimport;

import android.support.annotation.NonNull;

import com.melnerel.books.data.db.Author;
import com.melnerel.books.data.db.AuthorBookLink;
import com.melnerel.books.data.db.BookRecord;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.CloudBookData;
import com.melnerel.books.data.db.FileRecord;
import com.melnerel.books.data.db.Quote;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
class DatabaseData {
    private static final int DATABASE_VERSION = 9;
    private static final int FORMAT_VERSION = 1;
    /**
     * Gson builds this class through its implicit no-arg constructor, so these initializers run
     * first; a JSON without these keys reads back as format 1 and database 9.
     */
    private int formatVersion = 1;
    private int databaseVersion = 9;
    /**
     * Any list stays null until its setter runs or the JSON has that key; the getters hide that
     * null from callers.
     */
    private List<Author> authors;
    private List<AuthorBookLink> authorBookLinks;
    private List<Bookmark> bookmarks;
    private List<BookRecord> books;
    private List<CloudBookData> cloudBookData;
    private List<FileRecord> fileRecords;
    private List<Quote> quotes;

    int getDatabaseVersion() {
        return databaseVersion;
    }

    int getFormatVersion() {
        return formatVersion;
    }

    @NonNull
    List<Author> getAuthors() {
        // Collections.emptyList() is immutable, so callers must treat the result as read-only; a
        // list that was set is returned as the same instance, not a copy.
        return authors != null ? authors : Collections.emptyList();
    }

    void setAuthors(List<Author> authors) {
        this.authors = authors;
    }

    @NonNull
    List<AuthorBookLink> getAuthorBookLinks() {
        return authorBookLinks != null ? authorBookLinks : Collections.emptyList();
    }

    void setAuthorBookLinks(List<AuthorBookLink> authorBookLinks) {
        this.authorBookLinks = authorBookLinks;
    }

    @NonNull
    List<Bookmark> getBookmarks() {
        return bookmarks != null ? bookmarks : Collections.emptyList();
    }

    void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @NonNull
    List<BookRecord> getBooks() {
        return books != null ? books : Collections.emptyList();
    }

    void setBooks(List<BookRecord> books) {
        this.books = books;
    }

    @NonNull
    List<Quote> getQuotes() {
        return quotes != null ? quotes : Collections.emptyList();
    }

    void setQuotes(List<Quote> quotes) {
        this.quotes = quotes;
    }

    @NonNull
    List<CloudBookData> getCloudBookData() {
        return cloudBookData != null ? cloudBookData : Collections.emptyList();
    }

    void setCloudBookData(List<CloudBookData> cloudBookData) {
        this.cloudBookData = cloudBookData;
    }

    @NonNull
    List<FileRecord> getFileRecords() {
        return fileRecords != null ? fileRecords : Collections.emptyList();
    }

    void setFiles(List<FileRecord> fileRecords) {
        this.fileRecords = fileRecords;
    }
}
