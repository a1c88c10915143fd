/*
 * Maps the cloud_book_data table: a unique, required cloud file id and an integer sync state that
 * defaults to 0.
 */
package com.melnerel.books.data.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cloud_book_data")
public class CloudBookData extends DBRecord {

    @DatabaseField(unique = true, columnName = "cloud_id", canBeNull = false)
    private String cloudFileId;

    @DatabaseField(columnName = "sync_state", defaultValue = "0")
    private int syncState;

    public CloudBookData() {
    }

    public CloudBookData(String cloudFileId, int syncState) {
        this.cloudFileId = cloudFileId;
        this.syncState = syncState;
    }

    /**
     * Returns the raw id, which is null before insertion, instead of getRecordId's -1.
     */
    public Long getId() {
        return id;
    }

    public String getCloudFileId() {
        return cloudFileId;
    }

    public int getSyncState() {
        return syncState;
    }

    /**
     * Sync state is the only mutable field; only the constructor sets the cloud id.
     */
    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }
}
