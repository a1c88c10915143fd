/*
 * Gives every record a generated id; getRecordId reports -1 until the row is inserted.
 */
package com.melnerel.books.data.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base record of database.
 */
public abstract class DBRecord {
    public static final String COLUMN_ID = "id";
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    protected Long id;

    public long getRecordId() {
        return id != null ? id : -1;
    }
}
