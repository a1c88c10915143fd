/*
 * Maps the bookmarks table: a position, a required page number and an optional chapter name, tied
 * to a book through BookMetaDataRecord.
 */
package com.melnerel.books.data.db;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bookmarks")
public class Bookmark extends BookMetaDataRecord {
    static final String COLUMN_POSITION = "position";

    @DatabaseField(canBeNull = false, columnName = COLUMN_POSITION)
    private Integer position;

    @DatabaseField
    private String chapterName;

    @DatabaseField(canBeNull = false)
    private Integer pageNumber;

    public Bookmark() {
    }

    public Bookmark(@NonNull BookRecord book, int position, String chapterName, int pageNumber) {
        this.book = book;
        this.position = position;
        this.chapterName = chapterName;
        this.pageNumber = pageNumber;
    }

    /**
     * Unlike getRecordId, this returns the boxed id, which is null until the bookmark is inserted.
     */
    public Long getId() {
        return id;
    }

    public String getChapterName() {
        return chapterName;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    /**
     * Position is the only field that can change after construction.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
