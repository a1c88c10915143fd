package com.melnerel.books.data.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base for per-book records: the required book_id foreign key is refreshed automatically, so a
 * loaded record holds its full BookRecord.
 */
public abstract class BookMetaDataRecord extends DBRecord {
    static final String COLUMN_BOOK = "book_id";

    @DatabaseField(canBeNull = false, foreign = true, columnName = COLUMN_BOOK, foreignAutoRefresh = true)
    protected BookRecord book;

    public BookRecord getBook() {
        return book;
    }

    public void setBook(BookRecord book) {
        this.book = book;
    }
}
