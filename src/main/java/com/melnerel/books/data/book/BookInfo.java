/*
 * Extends the common book details with cloud sync data, a cloud id and an integer sync state, both
 * included in copying, equality and hashing.
 */
package com.melnerel.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class BookInfo extends BookInfoCommon implements Serializable {
    private static final String LOG_TAG = BookInfo.class.getSimpleName();

    @Nullable
    private String cloudId = null;

    private int cloudSyncState = 0;

    public BookInfo(long id, @NonNull String title, @NonNull String filePath, int readPosition, @Nullable String coverPageUrl,
                    long serverId, @Nullable String fileFormat, long fileSize, int maxReadPosition, int metadataVersion) {
        super(id, title, filePath, readPosition, coverPageUrl, serverId, fileFormat, fileSize, maxReadPosition, metadataVersion);
    }

    /**
     * Copies the cloud fields too. The BookInfoCommon constructor below leaves them at null and 0,
     * so such a copy reports hasLocalCopy as true.
     */
    public BookInfo(@NonNull BookInfo source) {
        super(source);

        this.cloudId = source.cloudId;
        this.cloudSyncState = source.cloudSyncState;
    }

    public BookInfo(@NonNull BookInfoCommon bookInfo) {
        super(bookInfo);
    }

    public BookInfo(@NonNull String title, long serverId, @NonNull String coverPageUrl, String fileFormat) {
        super(title, serverId, coverPageUrl, fileFormat);
    }

    @Nullable
    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(@Nullable String cloudId) { this.cloudId = cloudId; }

    public int getCloudSyncState() {
        return cloudSyncState;
    }

    public void setCloudSyncState(int cloudSyncState) { this.cloudSyncState = cloudSyncState; }

    /**
     * True when there is no cloud id or the sync state is nonzero. For example, a cloud id with
     * state 0 gives false.
     */
    public boolean hasLocalCopy() {
        return (cloudId == null) || (cloudSyncState != 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BookInfo bookInfo = (BookInfo) o;

        // Cloud fields are compared after the shared fields, matching the two extra terms mixed
        // into hashCode.
        if (getCloudSyncState() != bookInfo.getCloudSyncState()) return false;
        return getCloudId() != null ? getCloudId().equals(bookInfo.getCloudId()) : bookInfo.getCloudId() == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getCloudId() != null ? getCloudId().hashCode() : 0);
        result = 31 * result + getCloudSyncState();
        return result;
    }
}
