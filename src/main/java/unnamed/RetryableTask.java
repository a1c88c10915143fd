/*
 * Counts failures and retries a task up to maxRetries times before giving up. Each handleError
 * call stores the message and exception for later reading. It then either increments the count and
 * calls retry, or, once the count has reached maxRetries, calls onGiveUp with the optional
 * parameter. For example, with maxRetries 2 the first two errors retry and the third gives up;
 * with 0, the first error gives up. The count is never reset.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class RetryableTask {
    private static final String TAG = "rx";

    private final int maxRetries;
    private int retryCount = 0;
    private String message;
    @Nullable
    private Exception exception;

    protected RetryableTask(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    void onError(@NonNull String message, @Nullable Exception exception) {
        handleError(message, exception, null);
    }

    void handleError(@NonNull String message, @Nullable Exception exception, @Nullable Integer param) {
        this.message = message;
        this.exception = exception;
        if (retryCount >= maxRetries) {
            onGiveUp(param);
        } else {
            retryCount++;
            retry();
        }
    }

    @Nullable
    protected String getMessage() {
        return message;
    }

    @Nullable
    public Exception getException() {
        return exception;
    }

    public abstract void retry();

    public abstract void onGiveUp(@Nullable Integer param);
}
