/*
 * Starts a book download through FileDownloader, which calls back here with progress and
 * completion, and forwards both to an IDownloadBookCallbackListener. Flags track the current
 * download: openBookFromWeb resets them, onDownloadComplete sets the outcome, and
 * setDownloadingProcessComplete stops resumeDownloading from restarting a finished transfer. After
 * free releases the downloader and drops the listener, callbacks are no longer forwarded.
 */
package com.melnerel.books.gui.misc;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.gui.receivers.DownloadCompleteReceiver;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.files.FileDownloader;

/**
 * Downloads file and notifies listener on completion
 */
public class OpenWebBookHelper implements DownloadCompleteReceiver.IDownloadListener {

    private static final String TAG = OpenWebBookHelper.class.getSimpleName();

    public interface IDownloadBookCallbackListener {
        void onDownloadComplete(@Nullable String filePath, boolean success);
        void setLoadingProgress(int progress);
    }

    private FileDownloader downloader;
    private boolean loadedSuccessfully = false;
    private boolean freed = false;
    private boolean downloadFailed = false;
    private boolean downloadingComplete = false;

    private final String downloadDir;

    private IDownloadBookCallbackListener listener;

    public OpenWebBookHelper(@NonNull String downloadDir, @NonNull IDownloadBookCallbackListener listener) {
        this.downloadDir = downloadDir;
        this.listener = listener;
    }

    /**
     * Unregisters download completion receiver (which listens for file loading completion)
     */
    private void releaseDownloader(@NonNull Activity activity) {
        // If releaseResources throws, the exception is logged and downloader stays set, so
        // unregisterReceiver and resumeDownloading can still reach it.
        if (downloader != null) {
            try {
                downloader.releaseResources(activity);
                downloader = null;
            } catch (Exception ex) {
                Log.e(TAG, "Failed to unregister receiver", ex);
            }
        }
    }

    public boolean isLoadedSuccessfully() {
        return loadedSuccessfully;
    }

    public void free(@NonNull Activity activity) {
        releaseDownloader(activity);
        freed = true;
        listener = null;
    }

    public synchronized boolean openBookFromWeb(@NonNull Activity activity, @NonNull String textUrl,
                                                @Nullable String fileName) {
        // Each call replaces any previous downloader. loadedSuccessfully is reset, and
        // downloadFailed becomes true when the request itself could not be started.
        downloader = new FileDownloader();
        downloadingComplete = false;
        boolean requestSuccessful = downloader.download(activity, textUrl, downloadDir, this, fileName);
        loadedSuccessfully = false;

        downloadFailed = !requestSuccessful;

        return requestSuccessful;
    }

    @Override
    public void onDownloadComplete(@Nullable String localPath, boolean successful) {
        Log.i(TAG, "Downloaded: " + localPath + "; success? " + successful);

        // listener is cleared by free(), so a completion that arrives after free() is not
        // forwarded. The flags are updated only while not freed.
        if (listener != null) {
            listener.onDownloadComplete(localPath, successful);
        }
        if (!freed) {
            loadedSuccessfully = successful;
            downloadFailed = !successful;
        }
    }

    @Override
    public void onProgressUpdated(int progress) {
        // Progress of zero or less is dropped, as is any progress after the request or the
        // download failed.
        if (listener != null && progress > 0 && !downloadFailed) {
            listener.setLoadingProgress(progress);
        }
    }

    public void unregisterReceiver(@NonNull Activity activity) {
        if (downloader != null) {
            downloader.unregisterReceiver(activity);
        }
    }

    public synchronized void resumeDownloading(@NonNull Activity activity) {
        // Once setDownloadingProcessComplete has been called, resuming is skipped until
        // openBookFromWeb starts a new download.
        if (downloader != null && !downloadingComplete) {
            downloader.resumeDownloading(activity);
        }
    }

    public synchronized void setDownloadingProcessComplete() {
        this.downloadingComplete = true;
    }
}
