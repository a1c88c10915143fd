/*
 * Builds a CloudSyncManager and all its collaborators around one ICloudFileManager. A single
 * BookMetadataBuilder, sized by the file manager's maximum property length, is shared by the
 * remover, uploader, matcher and syncer, while the uploader and matcher are used only by the
 * syncer. The stored context, book manager, prefs, system utils and app name go into these objects
 * as given. Each call to build creates a fresh set of objects.
 */
package com.melnerel.books.cloud;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.BitmapUtils;
import com.melnerel.books.utils.Prefs;
import com.melnerel.books.utils.SystemUtils;

import unnamed.BookCloudUploader;
import unnamed.BookMetadataBuilder;
import unnamed.BookRemover;
import unnamed.CloudDownloadQueue;
import unnamed.CloudFileMatcher;
import unnamed.CloudSyncer;

public class CloudSyncManagerBuilder {

    private final Context context;
    private final BookManager bookManager;
    private final Prefs prefs;
    private final String appName;
    private final SystemUtils systemUtils;

    public CloudSyncManagerBuilder(@NonNull Context context, @NonNull BookManager bookManager,
                                   @NonNull Prefs prefs, @NonNull SystemUtils systemUtils,
                                   @NonNull String appName) {
        this.prefs = prefs;
        this.bookManager = bookManager;
        this.appName = appName;
        this.context = context;
        this.systemUtils = systemUtils;
    }

    @NonNull
    public CloudSyncManager build(@NonNull ICloudFileManager cloudFileManager) {
        // The limit comes from the file manager given to build, so managers built over different
        // file managers can use different metadata sizes.
        int maxPropertyLength = cloudFileManager.getPropertyMaxLength();
        BookMetadataBuilder metadataBuilder = new BookMetadataBuilder(maxPropertyLength);
        BookRemover bookRemover = new BookRemover(context, cloudFileManager, bookManager, metadataBuilder);
        BookCloudUploader bookCloudUploader = new BookCloudUploader(context, cloudFileManager, bookManager, metadataBuilder, new BitmapUtils());
        CloudFileMatcher fileMatcher = new CloudFileMatcher(metadataBuilder);
        CloudDownloadQueue bookDownloader = new CloudDownloadQueue(cloudFileManager);
        CloudSyncer bookSyncer = new CloudSyncer(context, cloudFileManager, bookManager, metadataBuilder, bookCloudUploader, fileMatcher);
        return new CloudSyncManager(context, bookManager, prefs, cloudFileManager, bookSyncer, bookDownloader, bookRemover, systemUtils, appName);
    }
}
