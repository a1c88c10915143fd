/*
 * Writes a book's title, authors, cover, maximum read position and file-info flag to local storage
 * on a background thread, then reports success on the main thread. saveBookInfo turns any
 * exception from the storage call into a false result, and deliverResult invokes the listener and
 * then clears it.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.db.LocalStorage;

/**
 * Updates {@link BookInfo} in background thread.
 */
public class BookInfoUpdateTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "oe";

    private final Context context;
    private final LocalStorage storage;
    private final BookInfo bookInfo;
    private ICompletionResultListener<Boolean> listener;

    @Override
    @NonNull
    protected Boolean doInBackground(Void... voids) {
        return saveBookInfo(voids);
    }

    @Override
    protected void onPostExecute(@NonNull Boolean success) {
        deliverResult(success);
    }

    public BookInfoUpdateTask(Context context, @NonNull LocalStorage storage, @NonNull BookInfo bookInfo,
                              @NonNull ICompletionResultListener<Boolean> listener) {
        this.context = context;
        this.storage = storage;
        this.bookInfo = bookInfo;
        this.listener = listener;
    }

    @NonNull
    protected Boolean saveBookInfo(Void... voids) {
        boolean result = false;
        try {
            // Only the fields read here are written; other BookInfo state, such as the current
            // read position, is not passed.
            storage.updateBookInfo(context, bookInfo.getId(),
                                   bookInfo.getTitle(),
                                   bookInfo.getAuthors(),
                                   bookInfo.getCoverPage(),
                                   bookInfo.getMaxReadPosition(),
                                   true,
                                   bookInfo.isUseBookInfoFromFile());
            // Reached only if the storage call returns without throwing; any exception leaves
            // result false and is not logged.
            result = true;
        } catch (Exception ignored) {

        }
        return result;
    }

    protected void deliverResult(@NonNull Boolean result) {
        listener.onComplete(result);
        listener = null;
    }
}
