/*
 * Listens for the system download-complete broadcast and reports the outcome to one listener
 * supplied at construction. onReceive reads the download id from the intent extras and hands it to
 * updateFileDownloadingProcessStatus. That method looks up the download's row through
 * DownloadManager and turns its status into a file path or a failure. It can also be called
 * directly to poll a download. getIntentFilter returns the filter this receiver should be
 * registered with, so onReceive only sees the matching action.
 */
package com.melnerel.books.gui.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.utils.Log;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadCompleteReceiver.class.getSimpleName();

    @NonNull
    private final IDownloadListener listener;

    public DownloadCompleteReceiver(@NonNull IDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: intent = " + intent);
        if (intent != null) {
            final String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                final Bundle bundle = intent.getExtras();
                // When the intent carries no extras, -1 is used as the id. The lookup then reports
                // a null failure unless a row with that id exists.
                final long downloadId = bundle != null
                        ? bundle.getLong(DownloadManager.EXTRA_DOWNLOAD_ID)
                        : -1L;
                updateFileDownloadingProcessStatus(context, downloadId);
            }
        }
    }

    /**
     * Queries the row for downloadId and branches on its status. Pending, paused and running do
     * not call the listener and return false. Success reports the local path with true. Failure
     * and any other status report the source URI with false. A missing row or a missing
     * DownloadManager also calls the listener with null and false, but returns false. Only the
     * return value separates a finished download from one that was not found.
     */
    public boolean updateFileDownloadingProcessStatus(Context context, long downloadId) {
        boolean complete = false;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (manager != null) {
            Cursor cursor = manager.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL: {
                        String path = null;
                        String downloadedFile = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (downloadedFile != null) {
                            File file = new File(Uri.parse(downloadedFile).getPath());
                            path = file.getAbsolutePath();
                        } else {
                            // This is the fallback when no local URI is stored. Any exception here
                            // is logged, and the listener still gets success with a null path.
                            try {
                                downloadedFile = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                path = downloadedFile;
                            } catch (Exception e) {
                                android.util.Log.e(TAG, "Failed to retrieve downloaded file location", e);
                            }
                        }

                        listener.onDownloadComplete(path, true);
                        complete = true;
                        break;
                    }
                    case DownloadManager.STATUS_FAILED:
                    default: {
                        // Any other status ends the download unsuccessfully
                        String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                        listener.onDownloadComplete(fileName, false);
                        complete = true;
                        break;
                    }
                }
            } else {
                Log.e(TAG, "No download info");
                listener.onDownloadComplete(null, false);
            }
            // Reached on both the found and the not-found branch, so the cursor is closed either
            // way.
            cursor.close();
        } else {
            Log.e(TAG, "Failed to get Download Manager");
            listener.onDownloadComplete(null, false);
        }

        return complete;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }

    /**
     * Callback that receives the final result; the filename may be null when no location could be
     * read.
     */
    public interface IDownloadListener {
        void onDownloadComplete(@Nullable String filename, boolean success);

        void onProgressUpdated(int progressPercent);
    }
}
