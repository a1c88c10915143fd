/*
 * Converts a book's stored positions from one engine's coordinates to another's. open starts the
 * older engine through EngineBookOpener with a five-second timeout. Its callback either builds a
 * position mapper from the factory and posts the migration to the handler, or finishes at once.
 * The migration rewrites the read position, each bookmark position and each quote's start and
 * length, then finish closes the opener and notifies the listener. If the book is not already
 * open, finish runs without any change.
 */
package unnamed;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbookv1.bookobj.AlBookEng;
import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.enginemigration.MigrationObjectsFactory;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.utils.Log;

/**
 * Implements book engine migration.
 */
public class BookEngineMigrator {
    private static final String TAG = "oo";

    private final Book book;
    @NonNull
    private final EngineBookOpener opener;
    private final MigrationObjectsFactory migrationFactory;
    /**
     * Null until onEngineReady sets it; the migrate methods check it before use.
     */
    @Nullable
    private BookPositionMapper engine;
    private Handler handler;
    private ICompletionEventListener listener;

    public BookEngineMigrator(@NonNull Book book, @NonNull MigrationObjectsFactory migrationFactory,
                              @NonNull Handler handler) {
        this.book = book;
        this.opener = migrationFactory.createBookEngine(book.getBookInfo());
        this.migrationFactory = migrationFactory;
        this.handler = handler;
    }

    public void open(@NonNull ICompletionEventListener listener) {
        this.listener = listener;
        if (book.isOpened()) {
            int timeoutMillis = 5 * 1000;
            // initEngine must come before open, since open starts its timeout from the value
            // stored here; 5 * 1000 gives 5000 ms.
            opener.initEngine(timeoutMillis);
            opener.open(this::onOpenResult);
        } else {
            Log.e(TAG, "Book must be already opened in engineV2");
            finish();
        }
    }

    private void onOpenResult(@Nullable Boolean success) {
        Log.v(TAG, "success = " + success);
        // A null result is treated the same as failure.
        if (success != null && success) {
            onEngineReady(opener.getBookEngine());
        } else {
            finish();
        }
    }

    private void onEngineReady(@NonNull AlBookEng bookEngine) {
        engine = migrationFactory.createEngineAdapter(book.getBookInfo(), bookEngine, book.getBookEngine());
        engine.loadBookSizes();
        // Posted so the position rewrites run on the handler's thread rather than inside the
        // opener's callback.
        handler.post(this::finishMigration);
    }

    private void finishMigration() {
        migrateAll();
        finish();
    }

    private void migrateAll() {
        migrateReadPosition();
        migrateBookmarks();
        migrateQuotes();
    }

    private void migrateReadPosition() {
        if (engine != null) {
            int oldValue = book.getReadPosition();
            int newValue = engine.toNewPosition(oldValue);
            book.getBookInfo().setReadPosition(newValue);
        }
    }

    private void migrateBookmarks() {
        if (engine != null) {
            for (Bookmark bookmark : book.getBookmarks()) {
                int oldValue = bookmark.getPosition();
                bookmark.setPosition(engine.toNewPosition(oldValue));
            }
        }
    }

    private void migrateQuotes() {
        if (engine != null) {
            for (Quote quote : book.getQuotes()) {
                migrateQuote(quote);
            }
        }
    }

    private void migrateQuote(@NonNull Quote quote) {
        if (engine == null) {
            return;
        }

        // The text search starts from the mapped old start; if the text is not found, the mapped
        // start itself is kept.
        int position = matchQuoteStart(quote, engine.toNewPosition(quote.getPosition()));
        int end = matchQuoteEnd(quote, position);

        // When the end search returns -1, the old end position is mapped instead, so the length
        // becomes the difference of two mapped values.
        if (end == -1) {
            end = engine.toNewPosition(quote.getEndPosition());
        }
        quote.setPosition(position);
        // Example: a start of 120 and an end of 150 give a stored length of 30.
        quote.setLength(end - position);
    }

    /**
     * Matches quote's start location
     *
     * @param quote   is quote to update location.
     * @param initPos is starting position to search quote text.
     * @return found start position or {@code initPos} if the text isn't found.
     */
    private int matchQuoteStart(@NonNull Quote quote, int initPos) {
        int position = initPos;
        if (engine != null) {
            position = engine.findText(quote.getSelectedText(), initPos, quote.getLength());
            if (position < 0) {
                position = initPos;
            }
        }
        return position;
    }

    private int matchQuoteEnd(@NonNull Quote quote, int position) {
        int result = engine != null ? engine.findTextEnd(quote.getSelectedText(), position, quote.getLength()) : -1;
        return result;
    }

    /**
     * Reached on the failure paths as well as after migration, so the listener is notified whether
     * or not any position changed.
     */
    private void finish() {
        opener.closeBook();
        if (listener != null) {
            listener.onComplete();
        }
    }
}
