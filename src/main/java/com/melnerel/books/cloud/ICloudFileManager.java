/*
 * Declares the cloud storage operations the app relies on: activity lifecycle hooks, enabling and
 * initializing an account, and file download, upload, delete, listing and custom-property reads.
 * Transfer, listing and property methods are marked for worker threads, while activity-result
 * handling is marked for the main thread, so callers must dispatch each call to the matching
 * thread. Progress of a download is reported through the nested listener.
 */
package com.melnerel.books.cloud;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.data.ICompletionEventListener;

import java.io.File;
import java.util.Map;

import unnamed.CloudDataCollection;

public interface ICloudFileManager {

    void onActivityCreate(@NonNull Activity activity);
    void onActivityDestroy();

    boolean enable(@NonNull Activity activity);
    void init(@Nullable String accountId, boolean listenPrefsForEnabledChanges);
    String getCloudAccountId();

    boolean isReadyForDataSync();

    @MainThread
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Returns a nullable String, and an optional listener lets the caller follow progress and stop
     * the transfer.
     */
    @WorkerThread
    @Nullable
    String downloadFile(@NonNull String fileId, @NonNull String downloadLocation, @Nullable CharSequence tag,
                        @Nullable Integer priority, @Nullable IDownloadProgressListener downloadProgressListener);

    @WorkerThread
    @Nullable
    String uploadFileToCloud(@NonNull File uploadFile, @NonNull String folder, @NonNull String mimeType,
                             @Nullable Map<String, String> properties);

    @WorkerThread
    boolean deleteFile(@NonNull String fileId);

    @NonNull
    @WorkerThread
    CloudDataCollection getFilesFromCloud(@NonNull String folderId, @NonNull String[] suffixes);

    int getPropertyMaxLength();
    @WorkerThread
    @Nullable
    Map<String, String> getFileCustomProperties(@NonNull String fileId);

    /**
     * Reports the end of disconnection through the listener rather than a return value.
     */
    void disconnectAndUnregister(@NonNull ICompletionEventListener finishListener);

    void setCloudIntentDelegate(ICloudIntentDelegate cloudIntentDelegate);

    /**
     * The downloader polls isCancelled and reports progress as a double plus a final onComplete.
     */
    interface IDownloadProgressListener {
        boolean isCancelled();
        void onComplete();
        void onProgress(double progress);
    }
}
