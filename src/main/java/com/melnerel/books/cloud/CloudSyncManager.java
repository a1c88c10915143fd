/*
 * Coordinates cloud sync for the local book library: it holds the enabled flag and the cloud
 * account id (stored in Prefs), passes activity lifecycle and authorization results to the
 * ICloudFileManager, and runs sync, download and removal work on one shared five-thread pool. init
 * runs once per instance; it gives the file manager its intent delegate and loads the stored
 * account, and onActivityCreate calls it. A sync reads the local book list, fetches the matching
 * cloud files and hands both to the CloudSyncer, then reports the result to the progress
 * listeners. Enabled-state changes go to one optional state listener, while sync progress goes to
 * a set of listeners guarded by its own lock.
 */
package com.melnerel.books.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookDetailsCollector;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.Prefs;
import com.melnerel.books.utils.SystemUtils;
import com.melnerel.books.utils.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.BookRemover;
import unnamed.CloudDataCollection;
import unnamed.CloudDownloadQueue;
import unnamed.CloudSyncer;

public class CloudSyncManager {

    public static final int CLOUD_SYNC_STATE_NOT_SYNCED = 0;
    public static final int CLOUD_SYNC_STATE_SYNCED = 1;
    public static final int CLOUD_SYNC_STATE_IGNORE_CLOUD_FILE = 2;
    public static final int CLOUD_SYNC_STATE_DELETED = 3;
    public static final int CLOUD_SYNC_STATE_LOCAL_ONLY = 4;

    //region Constants

    public static final String PREF_STR_CLOUD_ACCOUNT_ID = "cloud_account_id";
    private static final String logTag = CloudSyncManager.class.getSimpleName();

    /**
     * onActivityResult acts only on these two request codes; any other code returns false without
     * reaching the file manager.
     */
    public static final int REQUEST_CODE_CLOUD_AUTHORIZE = 1100;
    public static final int REQUEST_CODE_RESOLVE_AUTH_ERROR = 1101;

    //endregion Constants

    //region Private Fields

    private final ICloudFileManager cloudFileManager;
    private final BookRemover bookRemover;
    private final CloudDownloadQueue bookDownloader;
    private final CloudSyncer bookSyncer;
    private final SystemUtils systemUtils;
    private final Context context;
    private final BookManager bookManager;
    private final String appName;
    /**
     * Every access, including the notify loops, synchronizes on this set, so listeners can be
     * added or removed from any thread.
     */
    private final Set<ICloudSyncProgressListener> syncProgressListeners = new HashSet<>();
    private final Prefs prefs;

    /**
     * Makes init a no-op after its first run, so repeated onActivityCreate calls do not
     * re-register the delegate or reload the account.
     */
    private boolean initialized;
    @Nullable
    private ISyncManagerStateListener syncStateListener;
    private ICloudIntentDelegate cloudIntentDelegate;
    private String cloudAccountId;
    /**
     * Volatile because the worker thread clears it when a sync ends, while startSync and
     * isSyncInProgress read it on the main thread.
     */
    private volatile boolean syncInProgress;
    /**
     * Set from whether an account id is stored (loadCloudAccount), from the authorization result,
     * and cleared by disable.
     */
    private boolean enabled = false;
    private Executor executor;

    //endregion Private Fields

    //region Initialization

    public CloudSyncManager(@NonNull Context context, @NonNull BookManager bookManager, @NonNull Prefs prefs,
                            @NonNull ICloudFileManager cloudFileManager,
                            @NonNull CloudSyncer bookSyncer, @NonNull CloudDownloadQueue bookDownloader,
                            @NonNull BookRemover bookRemover, @NonNull SystemUtils systemUtils, @NonNull String appName) {
        syncInProgress = false;
        initialized = false;
        this.context = context;
        this.bookManager = bookManager;
        this.prefs = prefs;
        this.cloudFileManager = cloudFileManager;
        this.bookSyncer = bookSyncer;
        this.bookDownloader = bookDownloader;
        this.bookRemover = bookRemover;
        this.systemUtils = systemUtils;
        this.appName = appName;
        // This pool is shared by syncs, removals, the disconnect in disable and downloads, since
        // downloadBook passes it to the download queue.
        executor = Executors.newFixedThreadPool(5);
    }

    //endregion Initialization

    //region Public

    public void setSyncStateListener(@Nullable ISyncManagerStateListener listener) {
        syncStateListener = listener;
    }

    public void addSyncProgressListener(@NonNull ICloudSyncProgressListener syncProgressListener) {
        synchronized (syncProgressListeners) {
            syncProgressListeners.add(syncProgressListener);
        }
    }

    public void removeSyncProgressListener(@NonNull ICloudSyncProgressListener syncProgressListener) {
        synchronized (syncProgressListeners) {
            syncProgressListeners.remove(syncProgressListener);
        }
    }

    public void removeAllSyncProgressListeners() {
        synchronized (syncProgressListeners) {
            syncProgressListeners.clear();
        }
    }

    public void init() {
        if (!initialized) {
            // Intents the file manager asks to run are forwarded to whatever cloudIntentDelegate
            // is set at call time; with none set the answer is -1.
            cloudFileManager.setCloudIntentDelegate(this::onCloudIntentDelegateCalled);
            loadCloudAccount(true);
            initialized = true;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public String getCloudAccountId() {
        return cloudAccountId;
    }

    public void enable(@NonNull Activity activity) {
        // Only a false answer from the file manager is reported here; on true, enabled is not
        // changed here and nothing is notified. When already enabled, listeners just get the
        // current true state again.
        if (!enabled) {
            if (!cloudFileManager.enable(activity)) {
                enabled = false;
                notifyEnabledStateChanged();
            }
        } else {
            notifyEnabledStateChanged();
        }
    }

    public void disable() {
        // The flag, book cache and stored id are cleared at once on the caller's thread, so a
        // later loadCloudAccount finds no id and stays disabled even before the disconnect
        // finishes.
        enabled = false;
        bookManager.clearBookListCache();
        prefs.setStringValue(PREF_STR_CLOUD_ACCOUNT_ID, null);
        executor.execute(() -> {
            // The cloud data is cleared and the listener notified from the disconnect callback, so
            // notification may arrive off the main thread.
            cloudFileManager.disconnectAndUnregister(() -> {
                // clean up cloud data
                if (!bookManager.clearCloudSyncData(context)) {
                    Log.e(logTag, "Failed to clear cloud data");
                }
                notifyEnabledStateChanged();
            });
        });
    }

    public void onActivityCreate(@NonNull Activity activity) {
        Log.v(logTag, "onActivityCreate");
        init();
        cloudFileManager.onActivityCreate(activity);
    }

    public void refreshCloudConnection() {
        // Rereads the stored account and reinitializes the file manager with a forced refresh, as
        // init does.
        loadCloudAccount(true);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(logTag, "onActivityResult: requestCode = " + requestCode + "; resultCode = " + resultCode + "; data = " + data);
        if (requestCode == REQUEST_CODE_CLOUD_AUTHORIZE) {
            boolean result = cloudFileManager.onActivityResult(requestCode, resultCode, data);
            // The field takes the file manager's id even when authorization failed, but Prefs is
            // written only for a successful result with a non-empty id.
            cloudAccountId = cloudFileManager.getCloudAccountId();
            if (result && !TextUtils.isEmpty(cloudAccountId)) {
                prefs.setStringValue(PREF_STR_CLOUD_ACCOUNT_ID, cloudAccountId);
            }
            enabled = result;
            notifyEnabledStateChanged();
            return enabled;
        } else if (requestCode == REQUEST_CODE_RESOLVE_AUTH_ERROR) {
            // The enabled flag is left unchanged here; listeners are told the current state either
            // way.
            boolean result = cloudFileManager.onActivityResult(requestCode, resultCode, data);
            notifyEnabledStateChanged();
            return result;
        }

        return false;
    }

    public void onActivityDestroy() {
        Log.v(logTag, "onActivityDestroy");
        cloudFileManager.onActivityDestroy();
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    @MainThread
    public boolean startSync() {
        // A cloud that is not ready triggers a reload of the stored account without forced
        // refresh, which can also change enabled before the check below.
        if (!isCloudReady()) {
            reloadCloudAccount();
        }
        // A sync starts only when enabled and none is running; offline, listeners get a null
        // result without any start event and false is returned.
        if (isEnabled() && !syncInProgress) {
            boolean isConnected = systemUtils.isNetworkConnected(context);
            if (isConnected) {
                notifySyncStarted();
                // Set on the main thread before the task is queued, so a second call made while
                // this sync is queued or running returns false.
                syncInProgress = true;
                executor.execute(() -> {
                    Log.i(logTag, "startSync: " + Log.isMainThread());
                    CloudSyncRequestResult syncResult = null;

                    List<BookInfo> localData = bookManager.getBookListSync(context, null, null);
                    if (localData != null) {
                        String[] anyFormats = context.getResources().getStringArray(R.array.file_formats_choose_filter);
                        // The list is copied before syncing, and the resource array of formats is
                        // passed as the filter for the cloud listing; a null local list leaves the
                        // result null.
                        syncResult = syncLocalBooks(new ArrayList<>(localData), anyFormats);
                    } else {
                        Log.e(logTag, "Failed to get local books to sync");
                    }

                    // Cleared before notifying, so a listener called back on this worker thread
                    // already sees no sync in progress and may start another.
                    syncInProgress = false;

                    notifySyncRequestComplete(syncResult);
                });
                return true;
            } else {
                notifySyncRequestComplete(null);
            }
        }
        return false;
    }

    @MainThread
    public void downloadBook(@NonNull BookInfo bookInfo, @NonNull IDownloadsProgressListener downloadsProgressListener) {
        // The call is ignored when disabled or when this book is already being downloaded.
        if (enabled && !bookDownloader.isDownloading(bookInfo)) {
            if (!cloudFileManager.isReadyForDataSync()) {
                reloadCloudAccount();
            }
            // Progress updates pass through to the caller unchanged; only completion is filtered
            // below.
            bookDownloader.download(bookInfo, executor, appName, new IDownloadsProgressListener() {
                @Override
                public void onProgressUpdated(@NonNull List<BookInfo> booksInQueue) {
                    downloadsProgressListener.onProgressUpdated(booksInQueue);
                }

                @Override
                public void onComplete(@NonNull BookInfo bookInfo, @Nullable String filePath, boolean isCancelled) {
                    // A cancelled download is passed on as it is; any other counts as done only
                    // when its file can be applied, otherwise the caller gets no path.
                    if (isCancelled || applyDownloadedFile(bookInfo, filePath)) {
                        downloadsProgressListener.onComplete(bookInfo, filePath, isCancelled);
                    } else {
                        downloadsProgressListener.onComplete(bookInfo, null, false);
                    }
                }
            });
        }
    }

    @MainThread
    public void removeBooksFromAllDevices(@NonNull List<BookInfo> booksToRemove, @Nullable ICompletionResultListener<Boolean> completionResultListener) {
        // Unlike removeBooksLocally, this path reloads the stored account first when the cloud is
        // not ready; the completion listener is called by the remover, not here.
        if (!cloudFileManager.isReadyForDataSync()) {
            reloadCloudAccount();
        }
        executor.execute(() -> {
            bookRemover.removeFromAllDevices(booksToRemove, completionResultListener);
        });
    }

    @MainThread
    public void removeBooksLocally(@NonNull List<BookInfo> booksToRemove, @Nullable ICompletionResultListener<Boolean> completionResultListener) {
        executor.execute(() -> {
            bookRemover.removeLocally(booksToRemove, completionResultListener);
        });
    }

    public void setCloudIntentDelegate(@Nullable ICloudIntentDelegate cloudIntentDelegate) {
        this.cloudIntentDelegate = cloudIntentDelegate;
    }

    @MainThread
    public void cancelBookDownload(@NonNull BookInfo bookToCancel) {
        // Passed straight to the download queue.
        bookDownloader.removeDownload(bookToCancel);
    }

    //endregion Public

    //region Private

    @WorkerThread
    private boolean applyDownloadedFile(@NonNull BookInfo bookInfo, @Nullable String filePath) {
        // Returns true only when the path is non-empty, names a readable regular file, replaceFile
        // returns a book whose path equals it, and the sync state saves; an empty or missing path
        // gives false at once.
        if (!TextUtils.isEmpty(filePath)) {
            File downloadedFile = new File(filePath);
            if (downloadedFile.exists() && downloadedFile.canRead() && downloadedFile.isFile()) {
                BookInfo unparsed = bookManager.replaceFile(context, bookInfo, downloadedFile);
                // If the replaced book does not point at the downloaded file, nothing is saved and
                // the result is false.
                if (filePath.equals(unparsed.getFilePath())) {
                    boolean isFileSet = bookManager.saveCloudSyncState(context, bookInfo, true);
                    if (isFileSet) {
                        // The old cover is removed before re-parsing, and the path read from
                        // bookInfo is later put back on the cached copy.
                        if (bookInfo.getCoverPage() != null) {
                            bookManager.removeCoverPage(context, bookInfo);
                        }

                        // Re-parse the details of the replaced book file
                        BookDetailsCollector detailsCollector = new BookDetailsCollector(bookManager.getLocalStorage(), bookManager.getCoverPagesLocationPath());
                        boolean updated = detailsCollector.updateUnparsedBookDetails(context, bookManager.getBookEngine(), unparsed, true);
                        if (!updated) {
                            Log.e(logTag, "Failed to parse new book");
                        }
                        BookInfo dataUpdated = bookManager.getCachedBookById(bookInfo.getId());
                        if (dataUpdated != null && bookInfo.getCoverPage() != null) {
                            // Keep the previous cover preview on the cached book
                            dataUpdated.setCoverPage(bookInfo.getCoverPage().getPath());
                        }
                    }
                    // A failed re-parse is only logged, so the result depends on saving the sync
                    // state alone.
                    return isFileSet;
                }
            }
        }
        return false;
    }

    @NonNull
    @WorkerThread
    private synchronized CloudSyncRequestResult syncLocalBooks(@NonNull List<BookInfo> localData, @NonNull String[] formats) {
        Log.i(logTag, "syncData local: " + localData.size() + Log.isMainThread());
        CloudDataCollection cloudData = cloudFileManager.getFilesFromCloud("eBoox", formats);
        return bookSyncer.syncCloud(localData, cloudData, "eBoox", "book_cover_previews");
    }

    private void notifySyncStarted() {
        synchronized (syncProgressListeners) {
            // Null entries in the set are skipped; listeners are called under the set's lock on
            // the calling thread.
            if (syncProgressListeners.size() > 0) {
                for (ICloudSyncProgressListener listener : syncProgressListeners) {
                    if (listener != null) {
                        listener.onSyncStarted();
                    }
                }
            }
        }
    }

    private void notifySyncRequestComplete(@Nullable CloudSyncRequestResult result) {
        synchronized (syncProgressListeners) {
            if (syncProgressListeners.size() > 0) {
                for (ICloudSyncProgressListener listener : syncProgressListeners) {
                    if (listener != null) {
                        // Called from the worker thread after a sync, or from the main thread with
                        // null when offline.
                        listener.onSyncRequestComplete(result);
                    }
                }
            }
        }
    }

    private boolean isCloudReady() {
        return cloudFileManager.isReadyForDataSync();
    }

    private int onCloudIntentDelegateCalled(Intent intent) {
        // -1 is returned when no delegate is set.
        return cloudIntentDelegate != null ? cloudIntentDelegate.onGotCloudSpecificIntentToRun(intent) : -1;
    }

    private void reloadCloudAccount() {
        // Same as a refresh but without forcing it, used before work that needs the cloud ready.
        loadCloudAccount(false);
    }

    private void loadCloudAccount(boolean forcedRefresh) {
        cloudAccountId = prefs.getStringValue(PREF_STR_CLOUD_ACCOUNT_ID, null);
        // A missing or empty stored id leaves the manager disabled; the file manager is still
        // initialized, with that id as it is, possibly null.
        enabled = !TextUtils.isEmpty(cloudAccountId);
        cloudFileManager.init(cloudAccountId, forcedRefresh);
    }

    private void notifyEnabledStateChanged() {
        if (syncStateListener != null) {
            // Reports the flag as it is now; without a listener the change is dropped.
            syncStateListener.onEnabledStateChanged(enabled);
        }
    }

    //endregion Private
}
