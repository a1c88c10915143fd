package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.cloud.ICloudFileManager;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.SystemUtils;

import java.util.List;

/**
 * Marks the cloud records of books being removed, so the next sync neither adds them back nor
 * keeps them on the Drive. Runs on the caller's worker thread; the listener is called on the main
 * thread.
 */
public class BookRemover {
    private static final String TAG = "BookRemover";

    private final Context context;
    private final ICloudFileManager cloudFileManager;
    private final BookManager bookManager;
    private final BookMetadataBuilder metadata;
    private final SystemUtils systemUtils = new SystemUtils();

    public BookRemover(@NonNull Context context, @NonNull ICloudFileManager cloudFileManager,
                       @NonNull BookManager bookManager, @NonNull BookMetadataBuilder metadata) {
        this.context = context;
        this.cloudFileManager = cloudFileManager;
        this.bookManager = bookManager;
        this.metadata = metadata;
    }

    /**
     * Sync state 3; the Drive file and its cover preview are deleted, and a later sync deletes them
     * again if this fails.
     */
    @WorkerThread
    public void removeFromAllDevices(@NonNull List<BookInfo> books,
                                     @Nullable ICompletionResultListener<Boolean> listener) {
        // false here and true in removeLocally select the two sync states. Records are marked
        // before any Drive deletion, so they stay marked when a deletion fails.
        boolean success = bookManager.markCloudFilesAsDeleted(context, books, false);
        for (BookInfo book : books) {
            // Null entries and books without a cloud id are skipped and do not change the result.
            String cloudId = book != null ? book.getCloudId() : null;
            if (cloudId != null) {
                // The preview id is read from the book file's custom properties, so it must be
                // looked up before that file is deleted.
                String previewFileId = metadata.getCoverPreviewFileId(cloudFileManager.getFileCustomProperties(cloudId));
                if (previewFileId != null) {
                    // A failed preview deletion is not counted as a failure.
                    cloudFileManager.deleteFile(previewFileId);
                }
                if (!cloudFileManager.deleteFile(cloudId)) {
                    Log.e(TAG, "Failed to delete cloud file of " + book);
                    success = false;
                }
            }
        }
        // false if marking failed or any book file could not be deleted. Every book is still
        // attempted.
        deliverResult(listener, success);
    }

    /**
     * Sync state 2: the cloud file stays, and this device no longer adds it back.
     */
    @WorkerThread
    public void removeLocally(@NonNull List<BookInfo> books,
                              @Nullable ICompletionResultListener<Boolean> listener) {
        deliverResult(listener, bookManager.markCloudFilesAsDeleted(context, books, true));
    }

    private void deliverResult(@Nullable ICompletionResultListener<Boolean> listener, boolean success) {
        if (listener != null) {
            // Delivered on the main thread although the work runs on a worker thread. With a null
            // listener the result is dropped.
            systemUtils.executeInMainThread(() -> listener.onComplete(success));
        }
    }
}
