/*
 * Turns an incoming VIEW intent into a library book and reports the outcome through
 * IIntentFileProcessCallback. An http URI goes straight to openBookFromWeb. A file URI is imported
 * from its path. A content URI is first copied into the download directory by a background task,
 * which reuses the name and size cached by beforeProcessingIntent when that ran first. Importing
 * calls addFileToLibrary off the main thread and records in newBookRecordAdded whether the file
 * was new; the completion lambda then opens the reader, reports a duplicate from another path, or
 * repoints a record whose file is gone.
 */
package com.melnerel.books.gui.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;

import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.files.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/**
 * Contains data and methods required to handle incoming file intents
 */
public class IncomingFileIntentHandler {

    private final static String TAG = IncomingFileIntentHandler.class.getSimpleName();

    /**
     * openBookFromWeb and onContentDataBeingCopied are called synchronously inside processIntent;
     * openReader, onAlreadyImportedFromOtherPath and onFileOpenedFromChromeDownloadNotification
     * come later, after a background copy or import finishes; onError can come either way.
     */
    public interface IIntentFileProcessCallback {
        void openReader(@NonNull BookInfo info);
        void onAlreadyImportedFromOtherPath(@NonNull BookInfo info, @NonNull String newPath);
        void onError(@StringRes int errorMessageId);
        void onContentDataBeingCopied();
        void openBookFromWeb(@NonNull String url);
        void onFileOpenedFromChromeDownloadNotification();
    }

    /**
     * Display name and byte size read from the provider's OpenableColumns; a size of zero or less
     * makes isFileComplete report false, so the content is always copied.
     */
    static class FileInfo {
        private String fileName;
        private long size;

        FileInfo(String fileName, long size) {
            this.fileName = fileName;
            this.size = size;
        }
    }

    /**
     * Cached by beforeProcessingIntent for content URIs and read when the copy task starts; null
     * makes saveContentData query the provider again on the worker thread.
     */
    @Nullable
    private FileInfo fileInfo;

    /**
     * Set to true when an http download is started, and set by importLocalFile to whether the file
     * was new to the library; the import lambda reads it to tell a fresh record from an existing
     * one.
     */
    private boolean newBookRecordAdded = false;

    /**
     * Meant to run before processIntent so the copy task can reuse the content URI's name and size
     * instead of querying again; for other schemes, non-VIEW intents or missing data it does
     * nothing.
     */
    public void beforeProcessingIntent(@NonNull Context context, @Nullable Intent intent) {
        Uri incomingUri = getIntentUri(intent);
        Log.v(TAG, "beforeProcessingIntent: intent = " + intent + "; intent.getType = "
                + (intent == null ? "" : intent.getType()));
        if (incomingUri != null) {
            // Reached only when incomingUri is non-null, which implies intent is non-null, so the
            // dereference cannot fail.
            String intentScheme = intent.getScheme();

            if ("content".equals(intentScheme)) {
                // file info of content uri is retrieved before processIntent is called
                Log.v(TAG, "beforeProcessingIntent (content data type): " + incomingUri);
                fileInfo = retrieveFileInfo(context, intent);
                if (fileInfo != null) {
                    Log.v(TAG, "FileInfo: " + fileInfo.fileName + "; size = " + fileInfo.size);
                } else {
                    Log.w(TAG, "Failed to retrieve fileInfo from intent!");
                }
            }
        }
    }

    /**
     * Searches for data in intent and handles content according to intent type (http or local or content)
     * @param intent intent data from which is to be used for processing
     * @param confirmListener listeners for processing confirmation (handling result happens in {@link IIntentFileProcessCallback}
     * @return true if intent has been successfully recognised and content processing has started
     */
    @MainThread
    public boolean processIntent(@NonNull Activity activity, @Nullable Intent intent,
                                 @NonNull IIntentFileProcessCallback confirmListener, @NonNull BookManager bookManager,
                                 @NonNull String downloadDir) {
        Log.v(TAG, "processIntent: intent = " + intent + "; intent.getType = "
                + (intent == null ? "" : intent.getType()));

        // Returned to the caller: true once an http, file or content URI has been dispatched, even
        // though file and content imports complete later; false for a null intent, a non-VIEW
        // action, missing data or an unknown scheme.
        boolean expectingNewBookRecord  = false;
        if (intent != null) {
            Uri incomingUri = getIntentUri(intent);
            if (incomingUri != null) {
                Context context = activity.getApplicationContext();

                String localFilePath = null;
                String intentScheme = intent.getScheme();

                if ("http".equals(intentScheme)) {
                    Log.i(TAG, "Start downloading file: " + incomingUri);
                    expectingNewBookRecord = true;
                    // Set here because no importLocalFile call runs in this branch to set it.
                    this.newBookRecordAdded = true;
                    confirmListener.openBookFromWeb(incomingUri.toString());
                    logReferrerSource(intent);
                    new StatisticsHelper().logBookImportEvent("Через приложение");
                } else if ("file".equals(intentScheme)) {
                    Log.i(TAG, "Opening local file: " + incomingUri);
                    localFilePath = incomingUri.getPath();
                } else if ("content".equals(intentScheme)) {
                    expectingNewBookRecord = true;
                    // Left null so the import step at the end is skipped; for content the import
                    // starts from handleCopyResult once the copy finishes.
                    localFilePath = null;

                    Log.i(TAG, "Processing content uri (in background): " + incomingUri);

                    confirmListener.onContentDataBeingCopied();
                    // The fileInfo field is read when doInBackground runs, so a value cached by
                    // beforeProcessingIntent is reused instead of queried again.
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... voids) {
                            return saveContentData(context, intent, incomingUri, downloadDir, fileInfo);
                        }

                        @Override
                        protected void onPostExecute(@Nullable String result) {
                            handleCopyResult(result);
                        }

                        protected void handleCopyResult(@Nullable String result) {
                            if (result != null) {
                                importFileFromIntent(context, bookManager, result, intent,
                                        confirmListener);
                            } else {
                                Log.e(TAG, "Failed to copy file (retrieve file info) for content uri: " + incomingUri);
                                // On API 23 and later, a failed copy whose activity referrer
                                // equals the fixed app referrer string goes to
                                // onFileOpenedFromChromeDownloadNotification instead of the
                                // generic error; older versions always get onError.
                                boolean handled = false;
                                if (Build.VERSION.SDK_INT >= 23) {
                                    Uri referrer = activity.getReferrer();
                                    if (referrer != null && "android-app://com.android.chrome".equals(referrer.toString())) {
                                        confirmListener.onFileOpenedFromChromeDownloadNotification();
                                        handled = true;
                                        logReferrerSource(intent);
                                    }
                                }
                                if (!handled) {
                                    confirmListener.onError(R.string.err_failed_to_add_to_library_local_file);
                                }
                            }
                        }
                    }.execute();
                } else {
                    Log.e(TAG, "Unhandled scheme: " + intentScheme);
                    confirmListener.onError(R.string.err_failed_to_add_to_library_local_file);
                }

                // Only the file scheme sets localFilePath, so only that branch starts its import
                // here.
                if (localFilePath != null) {
                    importFileFromIntent(context, bookManager, localFilePath, intent,
                            confirmListener);
                    expectingNewBookRecord = true;
                }
            }
        }

        return expectingNewBookRecord;
    }

    /**
     * Checks if there is a file data in appIntent to be passed to the PDF reader app
     */
    public boolean hasFileIntendedForPdfApp(@NonNull Context context, @Nullable Intent appIntent) {
        if (appIntent != null) {
            String[] extensions = context.getResources()
                    .getStringArray(R.array.pdf_reader_app_dialog_open_extensions);
            String[] mimeTypes = context.getResources()
                    .getStringArray(R.array.pdf_reader_app_dialog_open_mime_types);
            String dataString = getDataString(appIntent);

            // The dataString null test stands for both the VIEW-action and data checks; beyond
            // that, the scheme must not be exactly http and the MIME type or URI suffix must
            // appear in the resource arrays.
            return dataString != null && !"http".equals(appIntent.getScheme())
                    && matchesTypeOrExtension(appIntent, mimeTypes, extensions);
        } else {
            return false;
        }
    }

    public boolean isNewBookRecordAdded() {
        return newBookRecordAdded;
    }

    /**
     * Checks isFileAlreadyImported before addFileToLibrary, because adding the file would make the
     * check true. The negation is stored in newBookRecordAdded before onPostExecute hands the
     * result to the listener on the main thread.
     */
    @MainThread
    public void importLocalFile(@NonNull final Context appContext, @NonNull final BookManager bookManager,
                                @NonNull final String localFilePath,
                                @NonNull final ICompletionResultListener<BookInfo> resultListener) {
        new AsyncTask<String, Void, BookInfo>() {
            @Override
            protected BookInfo doInBackground(String... params) {
                String localFilePath = params[0];

                boolean fileAlreadyImported = bookManager.isFileAlreadyImported(appContext, localFilePath);
                BookInfo bookInfo = bookManager.addFileToLibrary(appContext, localFilePath);
                newBookRecordAdded = !fileAlreadyImported;

                if (!fileAlreadyImported) {
                    // The import statistic is logged only for files new to the library, so
                    // reopening an imported file is not counted.
                    new StatisticsHelper().logBookImportEvent("Через приложение");
                }

                return bookInfo;
            }

            @Override
            protected void onPostExecute(BookInfo bookInfo) {
                deliverResult(bookInfo);
            }

            protected void deliverResult(BookInfo bookInfo) {
                resultListener.onComplete(bookInfo);
            }
        }.execute(localFilePath);
    }

    /**
     * True for any ACTION_VIEW intent carrying a data URI, whatever its scheme.
     */
    public static boolean checkIfOpenWithEvent(@Nullable Intent intent) {
        return getDataString(intent) != null;
    }

    @Nullable
    private static Uri getIntentUri(@Nullable Intent intent) {
        // Any action other than ACTION_VIEW yields null, which every caller treats as nothing to
        // process.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            return intent.getData();
        } else {
            return null;
        }
    }

    @Nullable
    private static String getDataString(@Nullable Intent intent) {
        Uri data = getIntentUri(intent);
        return data == null ? null : data.toString();
    }

    /**
     * Handles processing of content (saves content data to external file and returns external file path)
     *
     * @param context context
     * @param intent  intent
     * @param incomingUri intent contents (uri)
     * @return external file path to the content (null if failed to retrieve data from content)
     */
    @WorkerThread
    private String saveContentData(@NonNull Context context, @NonNull Intent intent, @NonNull Uri incomingUri,
                                   @NonNull String downloadDir, @Nullable FileInfo fileInfo) {
        Log.v(TAG, "saveContentDataToExternalStorage: " + incomingUri);
        String localFilePath = null;

        if (fileInfo == null) {
            fileInfo = retrieveFileInfo(context, intent);
        }
        if (fileInfo != null) {
            // getName keeps only the last path segment, so a display name such as sub/../book.fb2
            // becomes book.fb2 and stays inside downloadDir; a null name becomes the literal name
            // null through String.valueOf.
            String fileName = new File(String.valueOf(fileInfo.fileName)).getName();
            // These names would not give a regular file inside downloadDir, so the copy is refused
            // and null returned.
            if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                Log.e(TAG, "Invalid file name: " + fileInfo.fileName);
                return null;
            }
            // Example: downloadDir /storage/Download and name book.epub give
            // /storage/Download/book.epub.
            String filePath = downloadDir + "/" + fileName;
            Log.v(TAG, "File path: " + fileInfo.fileName);

            // Example: a reported size of 2048 and an existing file of 2048 bytes skip the copy
            // and reuse that file; a 1000-byte leftover is copied again.
            if (isFileComplete(filePath, fileInfo.size)) {
                Log.i(TAG, "Skipping file copying: the file already exists in Downloads folder");
            } else {
                // copyContentToFile returns null on any failure, so saveContentData then returns
                // null as well.
                filePath = copyContentToFile(context, incomingUri, filePath);
            }
            localFilePath = filePath;
        } else {
            Log.v(TAG, "FileInfo == null!");
        }

        return localFilePath;
    }

    private boolean isFileComplete(@NonNull String filePath, long fileSize) {
        if (fileSize > 0) {
            File file = new File(filePath);
            return file.exists() && file.length() == fileSize;
        }

        return false;
    }

    @Nullable
    @WorkerThread
    private String copyContentToFile(@NonNull Context context, @NonNull Uri incomingUri, @NonNull String filePath) {
        File file = new File(filePath);
        String localFilePath = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Open and permission failures are logged and leave the descriptor null, so the method
            // returns null instead of throwing.
            parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(incomingUri, "r");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found", e);
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: file not found", e);
        }
        if (parcelFileDescriptor != null) {
            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            if (fd.valid()) {
                FileUtils fileUtils = new FileUtils();
                // The target path is returned only when FileUtils reports a successful copy; an
                // invalid descriptor or a failed copy yields null.
                if (fileUtils.copyFile(fd, filePath)) {
                    localFilePath = file.getPath();
                }
            } else {
                Log.e(TAG, "File not found.");
            }
        }
        return localFilePath;
    }

    @Nullable
    private FileInfo retrieveFileInfo(@NonNull Context context, @NonNull Intent intent) {
        FileInfo fileInfo = null;
        Uri uri = intent.getData();
        Cursor cursor = null;
        try {
            // The projection order fixes the column indices: DISPLAY_NAME is read at 0 and SIZE at
            // 1, and only the first row is used.
            cursor = context.getContentResolver()
                    .query(uri, new String[] {
                            OpenableColumns.DISPLAY_NAME,
                            OpenableColumns.SIZE }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(0);
                long size = cursor.getLong(1);
                fileInfo = new FileInfo(displayName, size);
            } else {
                Log.e(TAG, "Failed to retrieve data using contentResolver for uri path "
                        + uri.getPath());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Activity task has been recreated; therefore file is not accessible from" +
                    " within new activity", e);
        } finally {
            // Closes the cursor on every path, including after a SecurityException.
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileInfo;
    }

    /**
     * Returns true if file represented by appIntent has a valid mime type from mimeTypes array
     * or valid extension from extensions array. This is done to check what app to open first
     *
     * @param appIntent intent
     * @param mimeTypes possible mime types
     * @param extensions possible extensions
     * @return true if condition satisfied
     */
    private boolean matchesTypeOrExtension(@NonNull Intent appIntent,
                                                  @NonNull String[] mimeTypes,
                                                  @NonNull String[] extensions) {
        // An exact MIME match is tried first. Otherwise the whole URI string is tested for a
        // case-sensitive suffix, so if the array held .pdf, a URI ending in book.PDF, or one with
        // a query string after the name, would not match.
        String type = appIntent.getType();
        if (type != null && type.length() > 0) {
            for (String mimeType : mimeTypes) {
                if (mimeType.equals(type)) {
                    return true;
                }
            }
        }
        Uri data = appIntent.getData();
        if (data != null) {
            String s = data.toString();
            for (String extension : extensions) {
                if (s.endsWith(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds external local file to library and progress listeners to track progress of actions.
     * @param localFilePath local path to file
     */
    private void importFileFromIntent(@NonNull final Context context,
                                      @NonNull final BookManager bookManager,
                                      @NonNull final String localFilePath,
                                      @NonNull final Intent intent,
                                      @NonNull final IIntentFileProcessCallback confirmListener) {
        Log.v(TAG, "importLocalFileFromIntent: " + localFilePath);

        // The lambda runs after importLocalFile's background step, so newBookRecordAdded already
        // reflects this import when it is read.
        importLocalFile(context, bookManager, localFilePath,
                (result) -> {
                    if (result != null) {
                        logReferrerSource(intent);
                        // An existing record stored under a different path means the same book was
                        // imported from elsewhere; when the stored path is the same, the record is
                        // simply opened.
                        if (!this.newBookRecordAdded && !localFilePath.equals(result.getFilePath())) {
                            //such file has been imported before
                            File potentialDuplicate = new File(localFilePath);
                            File existingFile = new File(result.getFilePath());

                            // If the stored file still exists the duplicate is reported through
                            // onAlreadyImportedFromOtherPath; if it is gone, replaceFile points
                            // the record at the new file.
                            if (existingFile.exists()) {
                                // File normalizes separators, so strings that differ only by
                                // repeated or trailing slashes land in the branch that opens the
                                // reader directly.
                                if (!potentialDuplicate.getPath().equals(existingFile.getPath())) {
                                    Log.i(TAG, "Duplicate record has been found. No new record to be added");
                                    confirmListener.onAlreadyImportedFromOtherPath(result, localFilePath);
                                } else {
                                    //open any way
                                    confirmListener.openReader(result);
                                }
                            } else {
                                Log.i(TAG, "The same file has been imported before and then has been " +
                                        "deleted -> replace file path");
                                //file has been deleted, so path is incorrect
                                bookManager.replaceFile(context, result, potentialDuplicate, (replaceResult) -> {
                                    // A failed replacement is only logged, and no callback method
                                    // is invoked for it.
                                    if (replaceResult != null) {
                                        confirmListener.openReader(replaceResult);
                                    } else {
                                        Log.e(TAG, "Failed to replace book file");
                                    }
                                });
                            }
                        } else {
                            confirmListener.openReader(result);
                        }
                    } else {
                        Log.e(TAG, "Failed to add local file to library");
                        confirmListener.onError(R.string.err_failed_to_add_to_library_local_file);
                    }
                });
    }

    private void logReferrerSource(@NonNull Intent intent) {
        StatisticsHelper statisticsHelper = new StatisticsHelper();
        // EXTRA_REFERRER is read only on API 22 and later; any referrer beginning with http is
        // logged under one fixed label, while app referrers are logged as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
            if (referrer != null && referrer.toString() != null) {
                String appRefererIntent = referrer.toString();
                if (appRefererIntent.startsWith("http")) {
                    appRefererIntent = "По ссылке";
                }
                statisticsHelper.logBookImportSourceAppId(appRefererIntent);
            } else {
                Log.e(TAG, "activity.getReferrer() is null!");
            }
        }
    }
}
