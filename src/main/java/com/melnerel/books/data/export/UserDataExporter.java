/*
 * Builds Android share intents for files the user can send elsewhere. One kind is a JSON dump of
 * the local library database written under the app's cache directory; the other is an existing
 * book file looked up by its record id. Both run the slow work (database export or record lookup)
 * on the RxJava io scheduler and deliver the Intent on the main thread. Each file is turned into a
 * content URI through a FileProvider with a fixed authority, and read permission is granted on the
 * intent so a receiving app can open it. addExportedSettings separately copies selected
 * user-setting values into an intent as an extra.
 */
package com.melnerel.books.data.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.google.gson.Gson;
import com.melnerel.books.data.UserSettingsExporter;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.db.FileRecord;
import com.melnerel.books.utils.files.FileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

public class UserDataExporter {
    private static final String TAG = UserDataExporter.class.getSimpleName();

    private final Context context;
    private final BookManager bookManager;
    private final FileUtils fileUtils;
    private final UserSettingsExporter settingsExporter;

    public UserDataExporter(@NonNull Context context,
                            @NonNull BookManager bookManager,
                            @NonNull FileUtils fileUtils,
                            @NonNull UserSettingsExporter settingsExporter){
        this.context = context;
        this.bookManager = bookManager;
        this.fileUtils = fileUtils;
        this.settingsExporter = settingsExporter;
    }

    @NonNull
    public Single<Intent> createUserLibraryIntent(){
        // The path is worked out on the calling thread, but the export itself does not start until
        // the Single is subscribed.
        final String filePath = exportFilePath();
        // RxJava 2 does not emit null, so a null from the callable (failed export) or from the map
        // (no intent built) reaches subscribers as an error.
        return Single.fromCallable(() -> exportUserData(fileUtils, filePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(exportPath -> buildShareIntentForPath(exportPath));
    }

    /**
     * Nothing happens for a null intent or when no values match the keys. Otherwise the
     * key-to-value map, limited to settings of the given type, is stored under paramName. HashMap
     * is Serializable, so putExtra stores it as a serializable extra.
     */
    public void addExportedSettings(@Nullable Intent intent, @NonNull Set<String> keys, Class<?> type, @NonNull String paramName){
        if (intent != null){
            HashMap<String, Object> values = settingsExporter.getValuesForKeysForSingleType(keys, type);
            if (values.size() > 0){
                intent.putExtra(paramName, values);
            }
        }
    }

    @NonNull
    public Single<Intent> createIntentToShareFileForIntent(long fileId){
        // A negative id, a missing record or a record without a path makes the callable return
        // null, which subscribers receive as an error.
        return Single.fromCallable(() -> buildShareIntentForFileId(fileId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private String exportFilePath(){
        // Every export targets the same location, cacheDir/export/userdata.json. File resolves the
        // child "/export/" as a subdirectory of the cache directory.
        File exportDir = new File(context.getCacheDir(), "/export/");
        File exportFile = new File(exportDir, "userdata.json");
        return exportFile.getPath();
    }

    @Nullable
    @WorkerThread
    private Intent buildShareIntentForFileId(long fileId) throws SQLException{
        // Negative ids are turned away without touching storage.
        if (fileId >= 0) {
            FileRecord record = bookManager.getLocalStorage().getFileRecordById(context, fileId);
            if (record != null) {
                String filePath = record.getFullFilePath();
                if (filePath != null){
                    return buildShareIntentForPath(filePath);
                }
            }
        }
        return null;
    }

    @Nullable
    @WorkerThread
    private String exportUserData(@NonNull FileUtils fileUtils, @NonNull String outputFilePath){
        // exportDatabaseAsJson reports success as a boolean. The path is handed back only on
        // success, so callers get null on failure.
        return !bookManager.getLocalStorage().exportDatabaseAsJson(context, fileUtils, new Gson(), outputFilePath) ? null : outputFilePath;
    }

    @Nullable
    private Intent buildShareIntentForPath(@Nullable String filePath){
        Intent shareIntent = null;
        if (filePath != null) {
            shareIntent = new Intent();
            File databaseFile = new File(filePath);
            // The file is wrapped in a File only to ask the FileProvider for a content URI. When
            // the URI is null, the intent is returned without data, type or flags.
            Uri uri = getShareUri(context, databaseFile);
            if (uri != null) {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type is taken from the provider through the content resolver, not from
                // the file name.
                shareIntent.setDataAndType(uri, context.getContentResolver().getType(uri));
            }
        }

        return shareIntent;
    }

    @Nullable
    private Uri getShareUri(@NonNull Context context, @NonNull File file){
        Uri uri;
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the roots
            // configured for this authority. That case is logged and mapped to null.
            uri = FileProvider.getUriForFile(context, "com.melnerel.books.exportprovider", file);
        } catch (IllegalArgumentException e){
            uri = null;
            Log.e(TAG, "The database file can't be shared: " + file, e);
        }
        return uri;
    }
}
