/*
 * Adds cloud sync handling on top of the shared book manager: creating records for cloud books,
 * saving cloud ids and sync states, clearing cloud data, and removing books together with their
 * cloud records. Storage is written first, and the in-memory BookInfo changes only when the
 * storage call reports success. getBookInfo is overridden so each BookInfo built from a record
 * also carries that record's cloud id and sync state. A single listener can be told when the book
 * list has changed.
 */
package com.melnerel.books.data.book;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.data.db.BookRecord;
import com.melnerel.books.data.db.LocalStorage;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.Prefs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookManager extends BookManagerCommon {

    private static final String LOG_TAG = BookManagerCommon.class.getSimpleName();

    private ICompletionEventListener bookListUpdateListener;

    public BookManager(@NonNull Context appContext, @NonNull Prefs prefs, @NonNull LocalStorage localStorage) {
        super(appContext, prefs, localStorage);
    }

    @WorkerThread
    public BookInfo addFileRecordFromCloud(Context appContext, @NonNull String title, long serverId,  @NonNull String fileFullPath,
                              @Nullable String coverPageUrl, @Nullable List<String> authors, int readPosition, boolean useBookInfoDetails,
                              @Nullable String cloudObjectId) {
        clearBookListCache();

        // Save book record to DB
        BookRecord bookRecord = localStorage.addCloudBookRecord(appContext, title, serverId, fileFullPath, coverPageUrl, authors, readPosition, useBookInfoDetails,
                                                                cloudObjectId);
        // A failed insert is only logged. The null record is still passed to getBookInfo, and its
        // result is returned to the caller.
        if (bookRecord == null) {
            Log.e(LOG_TAG, "Failed to save book record for " + title);
        }

        return getBookInfo(bookRecord);
    }

    @WorkerThread
    public boolean saveCloudInfo(Context appContext, @NonNull BookInfo bookInfo, @NonNull String cloudId, int cloudSyncState) {
        // If the storage write fails, bookInfo is left unchanged and false is returned.
        boolean success = localStorage.saveCloudBookData(appContext, bookInfo.getId(), cloudId, cloudSyncState);
        if (success) {
            bookInfo.setCloudId(cloudId);
            bookInfo.setCloudSyncState(cloudSyncState);
        }
        return success;
    }

    @WorkerThread
    public boolean saveCloudSyncState(Context appContext, @NonNull BookInfo bookInfo, boolean updated) {
        // The boolean maps to sync state 1 when updated and 0 otherwise.
        boolean success = localStorage.setCloudFileSyncState(appContext, bookInfo.getId(), updated
                                ? 1 : 0);
        if (success) {
            bookInfo.setCloudSyncState(updated ? 1 : 0);
        }
        return success;
    }

    @WorkerThread
    public boolean clearCloudSyncData(Context appContext) {
        // Delete covers for books from cloud which don't have local copies
        List<BookRecord> cloudBooks = localStorage.getCloudBooksWithoutLocalCopy(appContext);
        // Only records that still have a cover file are converted and have their files deleted.
        // The stored cloud data is cleared afterwards, and the result of that clearing is
        // returned.
        if (cloudBooks != null) {
            for (BookRecord bookRecord : cloudBooks) {
                if ((bookRecord != null) && (bookRecord.getCoverPageFile() != null)) {
                    BookInfo bookInfo = getBookInfo(bookRecord);
                    if (bookInfo != null) {
                        deleteCoverPageFile(bookInfo);
                    }
                }
            }
        }

        clearBookListCache();

        return localStorage.clearCloudSyncData(appContext);
    }

    @WorkerThread
    public synchronized void removeBookRecordsWithCloudData(Context appContext, @NonNull BookInfo... books) {
        // Collecting into a set drops entries that are equal by BookInfo.equals, so each book is
        // processed once.
        Set<BookInfo> bookData = new HashSet<>(Arrays.asList(books));

        // The cache is updated first. Each cloud info record is then removed by cloud id before
        // the book rows themselves are removed.
        removeFromCache(bookData);

        for (BookInfo bookInfo : bookData) {
            if (bookInfo.getCloudId() != null) {
                localStorage.removeCloudInfoRecord(appContext, bookInfo.getCloudId());
            }
        }

        removeBooksSync(appContext, bookData);
    }

    @WorkerThread
    public boolean markCloudFilesAsDeleted(@NonNull Context appContext, @NonNull List<BookInfo> cloudFiles, boolean perm) {
        // perm selects sync state 2, otherwise 3.
        int cloudSyncState = perm ? 2 : 3;
        for (BookInfo cloudFile : cloudFiles) {
            if ((cloudFile != null) && (cloudFile.getCloudId() != null)) {
                // Entries that are null or have no cloud id are skipped. The first failed write
                // returns false, and files written before it keep their new state.
                if (!localStorage.setCloudFileSyncState(appContext, cloudFile.getId(), cloudSyncState)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    @WorkerThread
    void removeBooksSync(Context appContext, @NonNull Set<BookInfo> bookData) {
        super.removeBooksSync(appContext, bookData);
    }

    @Override
    @Nullable
    protected BookInfo getBookInfo(@Nullable BookRecord bookRecord) {
        // Adds the record's cloud id and sync state to the BookInfo built by the shared code. A
        // null record or a null result skips this step.
        BookInfo bookInfo = super.getBookInfo(bookRecord);
        if ((bookInfo != null) && (bookRecord != null)) {
            bookInfo.setCloudId(bookRecord.getCloudId());
            bookInfo.setCloudSyncState(bookRecord.getCloudSyncState());
        }
        return bookInfo;
    }

    @WorkerThread
    public void removeCoverPage(Context context, @NonNull BookInfo bookInfo) {
        // Does nothing without a local cover. Otherwise it clears the file, then the stored cover
        // reference, then the in-memory cover, in that order.
        if (bookInfo.getCoverPage() != null) {
            deleteCoverPageFile(bookInfo);

            localStorage.clearBookCover(context, bookInfo.getId());

            bookInfo.setCoverPage(null);
        }
    }

    public void setBookListUpdateListener(@Nullable ICompletionEventListener bookListUpdateListener) {
        this.bookListUpdateListener = bookListUpdateListener;
    }

    /**
     * Notifies only when a listener is set; passing null to setBookListUpdateListener turns
     * notification off.
     */
    public void broadcastBookListUpdated() {
        if (bookListUpdateListener != null) {
            bookListUpdateListener.onComplete();
        }
    }

}
