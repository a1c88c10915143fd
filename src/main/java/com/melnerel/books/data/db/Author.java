package com.melnerel.books.data.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An author, linked to books through AuthorBookLink; names are not unique, and two records are the
 * same author when their ids match.
 */
@DatabaseTable(tableName = "authors")
public class Author extends DBRecord {
    static final String COLUMN_NAME = "name";

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    public Author() {
    }

    public Author(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, never names. A record without an id, such as one not yet saved,
        // is equal only to itself.
        return this == o || o instanceof Author && id != null && id.equals(((Author) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals. The hash changes once an id is assigned, so unsaved authors should not
        // sit in hash-based sets.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
