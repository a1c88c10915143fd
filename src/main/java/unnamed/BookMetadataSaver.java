/*
 * Saves a book's read position, bookmarks and quotes to local storage in one storage call. Callers
 * set the lists through the chained setters and then call execute on the main thread, which wraps
 * the write in an RxJava Completable and subscribes to it. A list that was never set is written as
 * an empty list. Success and failure both end in a single listener call; a failure is only logged.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.LocalStorage;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.utils.Log;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookMetadataSaver {
    private static final String TAG = "of";

    private final Context context;
    private final LocalStorage storage;
    private final BookInfo bookInfo;

    private List<Quote> quotes = null;
    private List<Bookmark> bookmarks = null;
    @Nullable
    private ICompletionEventListener listener;

    public BookMetadataSaver(@NonNull Context context, @NonNull LocalStorage storage, @NonNull BookInfo bookInfo) {
        this.context = context;
        this.storage = storage;
        this.bookInfo = bookInfo;
    }

    @NonNull
    public BookMetadataSaver setQuotes(@NonNull List<Quote> quotes) {
        this.quotes = quotes;
        return this;
    }

    @NonNull
    public BookMetadataSaver setBookmarks(@NonNull List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        return this;
    }

    @MainThread
    public void execute(@NonNull ICompletionEventListener listener) {
        this.listener = listener;
        // No scheduler is applied, so subscribing runs the write on the calling thread before
        // execute returns.
        Completable.fromCallable(buildWriteTask(
                bookmarks != null ? bookmarks : new ArrayList<>(),
                quotes != null ? quotes : new ArrayList<>()))
                .subscribe(this::notifyComplete, this::onWriteError);
    }

    @NonNull
    private Callable buildWriteTask(@NonNull List<Bookmark> bookmarks,
                                    @NonNull List<Quote> quotes) {
        return () -> {
            // The current system time is written with the position, so each save records the
            // moment the write actually ran.
            storage.updateBookMetadata(context, bookInfo.getId(), bookInfo.getReadPosition(),
                    System.currentTimeMillis(), bookInfo.getMetadataVersion(), bookmarks, quotes);
            return null;
        };
    }

    private void onWriteError(Throwable error ) {
        Log.e(TAG, "Failed to write to database", error);
        notifyComplete();
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

}
