/*
 * Holds the result of one sync request, filled in by the syncer and handed to progress listeners,
 * where null stands for no result at all. Its two checks require success: with success true, no
 * books added or removed and two uploaded, isBookListUpdated is false while hasChanges is true.
 * toString prints only the non-zero parts and collapses to "no changes" when hasChanges is false.
 */
package com.melnerel.books.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.book.BookInfo;

import java.util.ArrayList;
import java.util.List;

public class CloudSyncRequestResult {

    /**
     * Final and created empty, so it is never null and callers only add to it.
     */
    @NonNull
    public final List<BookInfo> removedBooksHavingLocalCopyFromCloud = new ArrayList<>();

    @Nullable
    public BookInfo lastAddedBook;

    public int addedBooksCount;
    public int removedCloudOnlyBooksCount;
    public int uploadedBooksCount;
    public boolean success;

    public boolean isResolvingError;

    public boolean isBookListUpdated() {
        return success && (addedBooksCount > 0 || removedCloudOnlyBooksCount > 0);
    }

    boolean hasChanges() {
        return success && (isBookListUpdated() || removedBooksHavingLocalCopyFromCloud.size() > 0 || uploadedBooksCount > 0);
    }

    @Override
    public String toString() {
        if (!success) {
            // A failed result prints only the failure marker, with none of the counts.
            return "CloudSyncRequestResult{" + "failed";
        }
        String numbersStr = "";
        if ((this.addedBooksCount > 0)) {
            numbersStr += "addedFromCloud=" + addedBooksCount + " ";
        }
        if ((this.removedCloudOnlyBooksCount) > 0) {
            numbersStr += "removedCloudOnlyBooksCount=" + removedCloudOnlyBooksCount + " ";
        }
        if (lastAddedBook != null) {
            numbersStr += "lastAddedBook=" + lastAddedBook + " ";
        }
        if (this.removedBooksHavingLocalCopyFromCloud.size() > 0) {
            numbersStr += "removedBooksWithLocalCopy=" + removedBooksHavingLocalCopyFromCloud + " ";
        }
        if (uploadedBooksCount > 0) {
            numbersStr += "uploaded=" + uploadedBooksCount;
        }
        // This replaces everything built above, including lastAddedBook, whenever hasChanges is
        // false, even if that book is set.
        if (!hasChanges()) {
            numbersStr = "no changes";
        }
        return "CloudSyncRequestResult{" +
                numbersStr +
                '}';
    }
}
