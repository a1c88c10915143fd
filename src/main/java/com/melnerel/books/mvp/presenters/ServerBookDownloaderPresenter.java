/*
 * Presenter for server book downloads, bound by @InjectViewState to a view state for
 * IServerBookDownloadMvpView, through which its view calls are queued and replayed. Its only state
 * is a LongSparseArray of download progress keyed by a long book id. Callers reach that array
 * through getBookDownloadsProgressInfo, which hands out the live instance.
 */
package com.melnerel.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.api.ErrorInfo;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.mvp.views.IServerBookDownloadMvpView;

@InjectViewState
public class ServerBookDownloaderPresenter extends MvpPresenter<IServerBookDownloadMvpView> {
    /**
     * Final reference, so every caller of the getter shares this one array for the presenter's
     * lifetime.
     */
    private final LongSparseArray<Integer> bookDownloadsProgress = new LongSparseArray<>();

    public void inject(@NonNull BookManager bookManager){}

    public void redownloadBookFileAfterPermissionCheck(@NonNull Activity activity, @NonNull BookInfo bookInfo, @Nullable ICompletionResultListener<ErrorInfo> resultListener){
    }

    public boolean addBookAfterPermissionCheck(@NonNull Activity activity, long bookServerId, String bookName) {
        return false;
    }

    @MainThread
    public void cancelBookDownload(@NonNull Context context, long bookServerId) {}

    /**
     * @return download progress values keyed by book id
     */
    public LongSparseArray<Integer> getBookDownloadsProgressInfo() {
        // Returns the presenter's own array, not a copy, so changes made by the caller show up
        // here too.
        return bookDownloadsProgress;
    }

    public boolean isBookImportedSuccessfully(@NonNull BookInfo bookInfo) {
        return false;
    }
}
