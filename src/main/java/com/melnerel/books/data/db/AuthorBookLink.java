/*
 * Maps the author_book join table, which links authors to books with one row per pair.
 */
package com.melnerel.books.data.db;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "author_book")
public class AuthorBookLink extends DBRecord {
    public static final String COLUMN_AUTHOR_ID = "author_id";
    public static final String COLUMN_BOOK_ID = "book_id";

    /**
     * uniqueCombo on both foreign columns makes each author and book pair unique, so the same link
     * cannot be stored twice. Without foreignAutoRefresh, the Author and BookRecord objects of a
     * loaded link carry only their ids.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_AUTHOR_ID, uniqueCombo = true)
    private Author author;
    @DatabaseField(foreign = true, columnName = COLUMN_BOOK_ID, uniqueCombo = true)
    private BookRecord book;

    /**
     * ORMLite needs the no-argument constructor to build the rows it loads.
     */
    public AuthorBookLink() {
    }

    public AuthorBookLink(Author author, BookRecord book) {
        this.author = author;
        this.book = book;
    }

    public Author getAuthor() {
        return this.author;
    }

    public BookRecord getBook() {
        return book;
    }

    public void setBook(@NonNull BookRecord book) {
        this.book = book;
    }

    public void setAuthor(@NonNull Author author) {
        this.author = author;
    }
}
