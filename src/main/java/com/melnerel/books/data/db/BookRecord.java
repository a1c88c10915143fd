/*
 * Extends the books table mapping with an optional link to cloud storage data.
 */
package com.melnerel.books.data.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = BookRecord.TABLE_NAME)
public class BookRecord extends BookRecordCommon {

    static final String COLUMN_CLOUD_INFO = "cloud_book_data";

    /**
     * foreignAutoCreate inserts a new CloudBookData row when this book is saved with one that has
     * no id yet, and foreignAutoRefresh loads it fully when the book is read.
     */
    @DatabaseField(columnName = COLUMN_CLOUD_INFO, foreign = true,
            foreignAutoCreate = true, foreignAutoRefresh = true)
    @Nullable
    private CloudBookData cloudInfo;


    public BookRecord() {
    }

    public BookRecord(@NonNull String title, @NonNull FileRecord file,
                      @Nullable FileRecord coverPageFile, long lastActionDate) {
        super(title, file, coverPageFile, lastActionDate);
    }

    public BookRecord(@NonNull String title, @NonNull FileRecord file, @Nullable FileRecord coverPageFile,
                      long lastActionDate, long serverId, @Nullable String decryptedFileFormat) {
        super(title, file, coverPageFile, lastActionDate, serverId, decryptedFileFormat);
    }

    @Nullable
    public String getCloudId() {
        // Both cloud getters fall back when there is no cloud data: null for the id and 0 for the
        // sync state, which matches the sync_state column default.
        return cloudInfo != null ? cloudInfo.getCloudFileId() : null;
    }

    public int getCloudSyncState() {
        return cloudInfo != null ? cloudInfo.getSyncState() : 0;
    }

    @Nullable
    public CloudBookData getCloudBookData() {
        return cloudInfo;
    }

    public void setCloudInfo(@Nullable CloudBookData cloudInfo) {
        this.cloudInfo = cloudInfo;
    }
}
