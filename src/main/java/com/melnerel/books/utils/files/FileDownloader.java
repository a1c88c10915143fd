/*
 * Downloads one URL into a public external-storage directory through the system DownloadManager
 * and reports progress to a listener. download() resolves the file name, makes sure the
 * destination directory exists and is writable, then registers a completion receiver before
 * enqueueing the request. It then starts a background task that polls the download's row. The
 * stored download id and receiver let the caller cancel the download, release resources, or
 * re-register and refresh status later, for example when an activity resumes.
 */
package com.melnerel.books.utils.files;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.gui.receivers.DownloadCompleteReceiver;
import com.melnerel.books.utils.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileDownloader {

    private static final String TAG = FileDownloader.class.getSimpleName();
    private DownloadCompleteReceiver receiver;
    /**
     * Tracks registration separately so that registering twice or unregistering an unregistered
     * receiver is avoided.
     */
    private boolean receiverRegistered = false;
    private ProgressTask progressTask;
    /**
     * Zero means no active download; cancelDownload clears it, while releaseResources leaves it
     * unchanged.
     */
    private long downloadId;

    public boolean download(@NonNull Activity activity, @NonNull String url, @NonNull String location,
                            @NonNull DownloadCompleteReceiver.IDownloadListener listener, @Nullable String fileName) {
        boolean started = false;
        Uri uri = Uri.parse(url);
        // If file name is not provided, derive it from the url
        if (fileName == null || fileName.length() <= 0) {
            fileName = uri.getEncodedPath();
            try {
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Failed to decode file name", e);
            }
            // The name is the text after the last slash of the decoded path. For example, the
            // encoded path "/books/My%20Book.epub" decodes to "/books/My Book.epub" and becomes
            // "My Book.epub".
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDestinationInExternalPublicDir(location, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        if (manager != null) {
            File dir = Environment.getExternalStoragePublicDirectory(location);
            if (!dir.exists()) {
                if (!dir.mkdirs())
                    Log.e(TAG, "Failed to create download destination dir");
            }
            // If the download manager is unavailable or the directory cannot be created, read or
            // written, nothing is enqueued and false is returned.
            if (dir.exists() && dir.canRead() && dir.canWrite()) {
                receiver = new DownloadCompleteReceiver(listener);
                // The receiver is registered before enqueueing so a completion broadcast that
                // arrives quickly is not lost.
                registerReceiver(activity);
                downloadId = manager.enqueue(request);
                progressTask = new ProgressTask(manager, listener);
                progressTask.execute(downloadId);
                started = true;
            }
        }
        return started;
    }

    public void cancelDownload(@NonNull Activity activity) {
        if (downloadId != 0) {
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null)
                manager.remove(downloadId);
            downloadId = 0;
        }
        // The id is cleared before releasing, so a later resumeDownloading call does nothing.
        releaseResources(activity);
    }

    public void releaseResources(@NonNull Activity activity) {
        Log.v(TAG, "Releasing resources");

        if (receiver != null) {
            unregisterReceiver(activity);
            receiver = null;
        }

        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    /**
     * This works only while the receiver object still exists, that is after unregisterReceiver but
     * not after releaseResources, which drops it.
     */
    public void resumeDownloading(@NonNull Activity activity) {
        if (downloadId != 0 && receiver != null) {
            Log.v(TAG, "Resuming download");
            registerReceiver(activity);
            receiver.updateFileDownloadingProcessStatus(activity, downloadId);
        }
    }

    public void unregisterReceiver(@NonNull Activity activity) {
        if (receiver != null && receiverRegistered) {
            Log.v(TAG, "Unregistering receiver");
            receiverRegistered = false;
            activity.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver(@NonNull Activity activity) {
        if (!receiverRegistered) {
            Log.v(TAG, "Registering receiver");
            activity.registerReceiver(receiver, receiver.getIntentFilter());
            receiverRegistered = true;
        }
    }

    /**
     * Polls the DownloadManager row for one id on a background thread and forwards percentages to
     * the listener on the UI thread through publishProgress.
     */
    static class ProgressTask extends AsyncTask<Long, Integer, Void> {

        private final DownloadManager manager;
        private final DownloadCompleteReceiver.IDownloadListener listener;

        private ProgressTask(@NonNull DownloadManager manager, @NonNull DownloadCompleteReceiver.IDownloadListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Long... args) {
            // Query progress only for first id, later requests are ignored
            if (args.length > 0) {
                boolean running = true;
                long id = args[0];

                // Polls without sleeping until the row disappears, the status column is missing,
                // the download succeeds or fails, or the task is cancelled.
                while (running && !isCancelled()) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    Cursor cursor = manager.query(query);
                    if (cursor != null) {
                        // A null cursor or a missing row ends polling, which covers a download
                        // removed through cancelDownload.
                        running = false;
                        if (cursor.moveToFirst()) {
                            running = true;
                            int processed = 0;
                            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            if (columnIndex >= 0)
                                processed = cursor.getInt(columnIndex);
                            int size = 0;
                            columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            if (columnIndex >= 0)
                                size = cursor.getInt(columnIndex);
                            int progress = 0;
                            if (size > 0)
                                progress = Math.round(((float) processed / (float) size) * 100.0f);
                            publishProgress(progress);

                            columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (columnIndex >= 0) {
                                int status = cursor.getInt(columnIndex);
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    // A final 100 is sent on success, even if the last byte-count
                                    // reading was lower.
                                    publishProgress(100);
                                    running = false;
                                } else if (status == DownloadManager.STATUS_FAILED) {
                                    running = false;
                                }
                            } else {
                                // Without a status column there is no way to detect completion, so
                                // polling stops instead of looping forever.
                                running = false;
                            }
                        }
                        cursor.close();
                    } else {
                        running = false;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        protected void reportProgress(Integer... progress) {
            // Report progress only for first entry, other are ignored
            if (progress.length > 0)
                listener.onProgressUpdated(progress[0]);
        }
    }
}
