package com.melnerel.books.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.data.book.BookInfo;

import java.util.List;

public interface IDownloadsProgressListener {

    /**
     * Called off the main thread with the full current list, not a delta.
     */
    @WorkerThread
    void onProgressUpdated(@NonNull List<BookInfo> newState);

    /**
     * A null filePath means the download failed or was cancelled; isCancelled tells which.
     */
    void onComplete(@NonNull BookInfo book, @Nullable String filePath, boolean isCancelled);
}
