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
     * A null errorMessage means success; restartRequired asks for the app to restart.
     */
    void onComplete(@NonNull BookInfo book, @Nullable String errorMessage, boolean restartRequired);
}
