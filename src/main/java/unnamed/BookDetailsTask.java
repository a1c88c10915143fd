/*
 * Runs book-detail parsing on a background thread and reports the outcome on the main thread.
 * doInBackground hands the arguments to parseBooks, which parses only the first book through the
 * details collector and, on success, loads that book's bookmarks and quotes from the info storage.
 * An exception from parsing is kept in a field rather than thrown. onPostExecute passes the result
 * to deliverResult, which refreshes the book's quote markers, calls the listener with the result
 * and the saved exception, then drops the listener.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melnerel.books.data.ICompletionResultExcListener;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookDetailsCollector;
import com.melnerel.books.data.book.IBookInfoStorage;
import com.melnerel.books.utils.Log;

/**
 * Parses book details in background.
 */
public class BookDetailsTask extends AsyncTask<Book, Integer, Boolean> {
    private static final String TAG = "od";

    private final Context context;
    private final BookDetailsCollector detailsCollector;
    private final IBookInfoStorage bookInfoStorage;
    private ICompletionResultExcListener<Boolean> listener;
    private Book book;
    private Exception exception;

    public BookDetailsTask(Context context, @NonNull IBookInfoStorage bookInfoStorage,
                           @NonNull BookDetailsCollector detailsCollector,
                           @NonNull ICompletionResultExcListener<Boolean> listener) {
        this.context = context;
        this.bookInfoStorage = bookInfoStorage;
        this.listener = listener;
        this.detailsCollector = detailsCollector;
    }

    @NonNull
    @Override
    protected Boolean doInBackground(final Book... books) {
        return parseBooks(books);
    }

    @NonNull
    protected Boolean parseBooks(final Book... books) {
        boolean isParsed = false;

        // An empty argument list or a null first book counts as success with nothing to do, so
        // book stays null and deliverResult skips the marker refresh.
        if (books.length <= 0 || books[0] == null) {
            isParsed = true;
        } else {
            book = books[0];
            try {
                isParsed = detailsCollector.updateParsedBookDetails(context, book);
            } catch (Exception ex) {
                Log.e(TAG, "Failed to parse book for details", ex);
                // Saved for deliverResult; isParsed stays false, so bookmarks and quotes are not
                // loaded for a book that failed to parse.
                exception = ex;
            }

            if (isParsed) {
                book.loadBookmarks(bookInfoStorage);
                book.loadQuotes(bookInfoStorage);
            }
        }

        return isParsed;
    }

    @Override
    protected void onPostExecute(@NonNull Boolean detailsParsed) {
        deliverResult(detailsParsed);
    }

    /**
     * Completes parsing details.
     * Refreshes quote text markers.
     * @param success true if details have been collected.
     */
    protected void deliverResult(@NonNull Boolean success) {
        if (book != null) {
            book.refreshQuotesTextMarkers();
        }
        listener.onComplete(success, exception);
        listener = null;
    }
}
