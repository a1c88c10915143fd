/*
 * Maps one saved quote in the quotes table: a text span in a book given by start position and
 * length, plus the selected text and the user's comment, all four columns non-null. The id and
 * book fields come from BookMetaDataRecord. TABLE_NAME is also used in raw SQL during the schema
 * upgrade.
 */
package com.melnerel.books.data.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Quote.TABLE_NAME)
public class Quote extends BookMetaDataRecord {
    static final String TABLE_NAME = "quotes";
    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_SELECTED_TEXT = "selected_text";
    public static final String COLUMN_USER_COMMENT = "user_comment";

    @DatabaseField(canBeNull = false, columnName = COLUMN_POSITION)
    private int position;

    @DatabaseField(canBeNull = false, columnName = COLUMN_LENGTH)
    private int length;

    @DatabaseField(canBeNull = false, columnName = COLUMN_SELECTED_TEXT)
    private String selectedText;

    @DatabaseField(canBeNull = false, columnName = COLUMN_USER_COMMENT)
    private String userComment;

    /**
     * ORMLite builds loaded rows through this no-argument constructor.
     */
    public Quote() {
    }

    public Quote(BookRecord book, int position, int length, String selectedText, String userComment) {
        this.book = book;
        this.position = position;
        this.length = length;
        this.selectedText = selectedText;
        this.userComment = userComment;
    }

    public Long getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }

    /**
     * Adds the length to the start position: position 120 with length 15 gives 135.
     */
    public int getEndPosition() {
        return getPosition() + getLength();
    }

    public String getSelectedText() {
        return selectedText;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
