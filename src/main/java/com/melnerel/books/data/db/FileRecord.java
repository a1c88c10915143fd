package com.melnerel.books.data.db;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * Represents a file of a book.
 *
 * A book file should always have extension and its name should be unique within the file's location.
 */
@DatabaseTable(tableName = FileRecord.TABLE_NAME)
public class FileRecord extends DBRecord {
    static final String TABLE_NAME = "files";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_EXTENSION = "extension";
    static final String COLUMN_LOCATION = "location";
    static final String COLUMN_FILE_SIZE = "size";


    /**
     * Name, extension and location together must be unique, so one directory cannot hold two
     * records of the same file.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME, uniqueCombo = true)
    private String name;
    @DatabaseField(canBeNull = false, columnName = COLUMN_EXTENSION, uniqueCombo = true)
    private String extension;
    @DatabaseField(canBeNull = false, columnName = COLUMN_LOCATION, uniqueCombo = true)
    private String location;
    @DatabaseField(canBeNull = false, columnName = COLUMN_FILE_SIZE)
    private long size;


    public FileRecord() {
    }

    /**
     * @param name - name of file without extension (i.e. Pride and Prejudice, not Pride_and_Prejudice.fb2)
     * @param location - directory path, in which the file is located
     */
    public FileRecord(String name, String extension, String location, long size) {
        this.name = name;
        this.extension = extension;
        this.location = location;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    /**
     * @return - path to a directory, in which the file is located.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(@NonNull String location) {
        this.location = location;
    }

    public Long getId() {
        return id;
    }

    public String getExtension() {
        return extension;
    }

    public long getSize() {
        return size;
    }

    /**
     * Adds a separator only when the location lacks a trailing one, e.g. "/books" plus "a" and
     * "fb2" gives "/books/a.fb2", and "/books/" gives the same.
     */
    public String getFullFilePath() {
        String location = this.location;
        return location + (this.location.endsWith(File.separator) ? "" : File.separator) + getName() + "." + getExtension();
    }
}
