/*
 * Relays the Google API client's media download progress to an optional listener and lets that
 * listener stop the download. Each progress callback first checks the listener's cancel flag and
 * throws CancellationException if it is set, which propagates out through the downloader.
 * Otherwise the in-progress state forwards the progress value and the complete state forwards
 * completion.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.melnerel.books.cloud.ICloudFileManager;
import com.melnerel.books.utils.Log;

import java.io.IOException;
import java.util.concurrent.CancellationException;

public class DownloadProgressForwarder implements MediaHttpDownloaderProgressListener {

    private static final String TAG = "np";

    private final ICloudFileManager.IDownloadProgressListener listener;

    public DownloadProgressForwarder(@Nullable ICloudFileManager.IDownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void progressChanged(MediaHttpDownloader mediaHttpDownloader) throws IOException {
        // Checked before the null test, so cancellation takes effect even when no downloader is
        // passed.
        if (listener != null && listener.isCancelled()) {
            throw new CancellationException("Download canceled");
        }

        if (mediaHttpDownloader == null) {
            return;
        }

        switch (mediaHttpDownloader.getDownloadState()) {
            case MEDIA_IN_PROGRESS:
                double progress = mediaHttpDownloader.getProgress();
                if (listener != null) {
                    listener.onProgress(progress);
                }
                break;
            case MEDIA_COMPLETE:
                if (listener != null) {
                    listener.onComplete();
                }
                break;
            case NOT_STARTED:
                break;
            default:
                Log.e(TAG, "Unexpected state");
        }
    }
}
