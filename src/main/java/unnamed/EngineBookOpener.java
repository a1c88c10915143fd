/*
 * Opens a book file in an asynchronous book engine, with a timeout guarding the wait for its
 * answer. initEngine must be called first: it configures the engine, registers onEngineNotify as
 * the engine's callback and stores the timeout. open builds book options, attaches an optional
 * decryptor, starts a timer on a background thread and asks the engine to open the file. The
 * result comes either from the engine's OPENBOOK notice, which cancels the timer, or from the
 * timer firing, which reports failure and closes the book. closeBook clears the listener, so later
 * results are dropped.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbookv1.bookobj.AlBookEng;
import com.obrovex.engbookv1.forpublic.AlBookOptions;
import com.obrovex.engbookv1.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbookv1.forpublic.AlEngineOptions;
import com.obrovex.engbookv1.forpublic.EngBookMyType;
import com.melnerel.books.AppCommon;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EngineBookOpener {
    private static final String TAG = "or";

    private final Context context;
    /**
     * Single thread used only to run the timeout sleep.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    @Nullable
    private AlFileDecrypt decryptor;
    private Future timeoutFuture;
    AlBookEng bookEngine;
    @NonNull
    private final BookInfo bookInfo;
    private ICompletionResultListener<Boolean> listener;
    /**
     * Zero until initEngine stores a value; calling open while it is zero makes startTimeout throw
     * IllegalArgumentException.
     */
    private long timeout = 0;

    public EngineBookOpener(@NonNull Context context, @NonNull BookInfo bookInfo) {
        this.context = context;
        this.bookInfo = bookInfo;
        this.bookEngine = new AlBookEng();
    }

    public void setDecryptor(@Nullable AlFileDecrypt decryptor) {
        this.decryptor = decryptor;
    }

    void initEngine(long timeoutMillis) {
        this.timeout = timeoutMillis;

        AlEngineOptions opts = new AlEngineOptions();
        opts.appInstance = context;
        opts.font_catalog = null;
        opts.hyph_lang = EngBookMyType.TAL_HYPH_LANG.ENGRUS;
        opts.useScreenPages = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SIZE;
        opts.chinezeFormatting = false;
        opts.pageSize4Use = 500;
        bookEngine.initializeBookEngine(opts);

        AlEngineNotifyForUI notify = new AlEngineNotifyForUI();
        notify.appInstance = context;
        notify.hWND = this::onEngineNotify;
        bookEngine.initializeOwner(notify);
    }

    void open(@NonNull ICompletionResultListener<Boolean> listener) {
        this.listener = listener;
        AlBookOptions bOptions = new AlBookOptions();
        bOptions.noUseCover = !AppCommon.DEBUG;
        bOptions.codePage = -1;
        bOptions.codePageDefault = 1251;
        bOptions.formatOptions = 0;
        bOptions.readPosition = 0;

        applyDecryption(bOptions);
        // Started before openBook, so the wait for the OPENBOOK notice is covered from the moment
        // the request is made.
        startTimeout(timeout);

        // openBook returning 0 means the request was accepted; the outcome then arrives through
        // onEngineNotify.
        boolean requested = bookEngine.openBook(bookInfo.getFilePath(), bOptions) == 0;
        if (!requested) {
            Log.e(TAG, "Failed to request book opening in older engine");
            // The timeout is cancelled here, so the result is reported only once.
            timeoutFuture.cancel(true);
            notifyResult(false);
        }
    }

    @NonNull
    AlBookEng getBookEngine() {
        return bookEngine;
    }

    /**
     * Clearing the listener first means a notice or timer that arrives after closing reports
     * nothing.
     */
    void closeBook() {
        this.listener = null;
        bookEngine.closeBook();
        bookEngine.freeOwner();
    }

    void onEngineNotify(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        if (id == EngBookMyType.TAL_NOTIFY_ID.OPENBOOK) {
            boolean success = result == EngBookMyType.TAL_NOTIFY_RESULT.OK;
            if (success) {

                notifyResult(true);
            } else {
                Log.e(TAG, "Failed to open: " + bookInfo.getFilePath());
                notifyResult(false);
            }
            // Cancelling with interrupt wakes the sleeping timer task, whose InterruptedException
            // is swallowed, so onTimeout does not run.
            timeoutFuture.cancel(true);
        }
    }

    private void applyDecryption(@NonNull AlBookOptions options) {
        // The engine options expect the other AlFileDecrypt type, so a given decryptor is wrapped;
        // without one, decryptObj is set to null.
        com.obrovex.engbookv1.forpublic.AlFileDecrypt wrapperDecryptor = null;
        if (decryptor != null) {
            wrapperDecryptor = new WrappedFileDecrypt(decryptor);
        }
        options.decryptObj = wrapperDecryptor;
    }

    private void startTimeout(long millis) throws IllegalArgumentException {
        if (millis <= 0) {
            throw new IllegalArgumentException("Book opening timeout should be greater than zero!");
        }
        // Sleeps for the timeout, then reports failure and closes the book from the executor
        // thread.
        timeoutFuture = executor.submit(() -> {
            try {
                Thread.sleep(millis);
                onTimeout();
            } catch (InterruptedException ignored) {

            }
        });
    }

    private void onTimeout() {
        Log.w(TAG, "Timeout");
        notifyResult(false);
        closeBook();
    }

    private void notifyResult(boolean success) {
        if (listener != null) {
            listener.onComplete(success);
        }
    }
}
