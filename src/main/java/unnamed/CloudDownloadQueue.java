/*
 * Runs book downloads from the cloud on a caller-supplied Executor and reports progress to a
 * listener. activeIds holds the ids of books being downloaded and activeDownloads the book objects
 * shown as progress. Both are guarded by the instance lock, because download runs on the main
 * thread while runDownload runs on worker threads. Cancelling works by removeDownload dropping a
 * book's id: the running transfer polls isCancelled, and afterwards any downloaded path is
 * discarded.
 */
package unnamed;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.melnerel.books.cloud.ICloudFileManager;
import com.melnerel.books.cloud.IDownloadsProgressListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class CloudDownloadQueue {
    private static final String TAG = "nf";

    private final ICloudFileManager cloudFileManager;
    private final List<BookInfo> activeDownloads = new ArrayList<>();
    private final Set<Long> activeIds = new HashSet<>();

    public CloudDownloadQueue(@NonNull ICloudFileManager cloudFileManager) {
        this.cloudFileManager = cloudFileManager;
    }

    /**
     * Returns at once if the book is already downloading or has no cloud id. The id is added
     * before the job is queued, so a second call for the same book made before the worker starts
     * is ignored.
     */
    @MainThread
    public void download(@NonNull final BookInfo bookInfo,
                         @NonNull Executor executor, @NonNull String booksSource,
                         @NonNull final IDownloadsProgressListener listener) {
        if (isDownloading(bookInfo) || bookInfo.getCloudId() == null) {
            return;
        }
        Log.v(TAG, "Downloading: " + bookInfo);
        // mark the book as downloading before the job starts
        synchronized (this) { activeIds.add(bookInfo.getId()); }

        bookInfo.setDownloadProgress(0.0);
        addDownload(bookInfo);

        Runnable downloadJob = () -> runDownload(bookInfo, booksSource, listener);
        executor.execute(downloadJob);
    }

    @WorkerThread
    void runDownload(@NonNull BookInfo bookInfo, @NonNull String booksSource,
                     @NonNull IDownloadsProgressListener listener) {
        String filePath = null;
        boolean isCancelled = false;

        String cloudId = bookInfo.getCloudId();
        if (cloudId != null) {
            notifyProgress(listener);
            int minChunkSize = 2 * 1024 * 1024; // 2Mb
            // A tenth of the file size capped at 2 MB, e.g. 5 MB gives 512 KB and 50 MB gives 2
            // MB; under 10 bytes (or an unknown size) the tenth is 0, so 2 MB as well.
            int chunkSize = (int) bookInfo.getFileSize() / 10;
            if (chunkSize > minChunkSize || chunkSize < 1) {
                chunkSize = minChunkSize;
            }
            filePath = cloudFileManager.downloadFile(cloudId, booksSource, bookInfo.getFileName(), chunkSize,
                    new ICloudFileManager.IDownloadProgressListener() {
                        @Override
                        public void onProgress(double progress) {
                            bookInfo.setDownloadProgress(progress);
                            notifyProgress(listener);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "Book downloaded: " + String.valueOf(bookInfo));
                        }

                        @Override
                        public boolean isCancelled() {
                            return isNotDownloadingId(bookInfo.getId());
                        }
                    });

            // Clears progress and drops the book from the visible list before checking for
            // cancellation. If removeDownload cleared the id while the transfer ran, the path
            // becomes null and the listener gets isCancelled true.
            bookInfo.setDownloadProgress(null);
            removeByCloudId(cloudId);
            isCancelled = isNotDownloadingId(bookInfo.getId());
            if (filePath != null && isCancelled) {
                filePath = null;
            }
        }

        // Freeing the id here lets the same book be downloaded again later; the listener then
        // receives the outcome and a final progress list without this book.
        synchronized (this) { activeIds.remove(bookInfo.getId()); }
        listener.onComplete(bookInfo, filePath, isCancelled);
        notifyProgress(listener);
    }

    /**
     * Cancels a download by id: the running transfer sees isCancelled return true on its next
     * check. The loop stops after the first removal, since continuing a for-each over a list just
     * changed would throw ConcurrentModificationException.
     */
    public synchronized void removeDownload(@NonNull BookInfo bookInfo) {
        activeIds.remove(bookInfo.getId());
        bookInfo.setDownloadProgress(null);

        for (BookInfo info : activeDownloads) {
            if (info.getId() == bookInfo.getId()) {
                activeDownloads.remove(info);
                break;
            }
        }
    }

    public boolean isDownloading(@NonNull BookInfo bookInfo) {
        return isActiveId(bookInfo.getId());
    }

    private synchronized boolean isActiveId(long id) {
        return activeIds.contains(id);
    }

    /**
     * Hands the listener the list itself, not a copy, while holding the lock.
     */
    private synchronized void notifyProgress(@NonNull IDownloadsProgressListener listener) {
        listener.onProgressUpdated(activeDownloads);
    }

    private synchronized boolean isNotDownloadingId(@NonNull Long id) {
        return !isActiveId(id);
    }

    private synchronized void addDownload(@NonNull BookInfo bookInfo) {
        activeDownloads.add(bookInfo);
    }

    private synchronized void removeByCloudId(@NonNull String cloudId) {
        for (BookInfo info : activeDownloads) {
            if (cloudId.equals(info.getCloudId())) {
                activeDownloads.remove(info);
                break;
            }
        }
    }
}
