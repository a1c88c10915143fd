/*
 * Imports book files into the library by sorting user-chosen paths into directories to crawl and
 * files to attach directly, then handing both sets to a FileCrawler. For each path the crawler
 * reports, a callback runs importFile, and the crawler passes its Integer result to the caller's
 * listener. importFile skips paths the BookManager already knows; for a new path it adds a record,
 * parses its details and logs statistics events. The last crawler started is kept in a field so
 * cancel and free can reach it. writeStreamToFile is a separate helper that copies a stream into a
 * file and reports progress in whole percents.
 */
package com.melnerel.books.utils.files;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.widget.Toast;

import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.BookDetailsCollector;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Utility for managing import of files from local storage, added manually by user or
 * found by searching directories.
 */

public class LocalFilesManager {

    private static final String TAG = LocalFilesManager.class.getSimpleName();


    /**
     * Holds only the most recently started crawler; each new search overwrites this reference.
     */
    private FileCrawler crawler = null;

    /**
     * Searches for files in provided directories and adds new found files with provided extensions
     */
    @MainThread
    public void startSearch(@NonNull Context context, @NonNull BookManager bookManager,
                            @NonNull HashSet<String> directories,
                            @NonNull String[] extensions,
                            @NonNull ICompletionResultListener<Integer> listener,
                            @NonNull String importSource) {
        // Starts with an empty set of direct files, so only the given directories are crawled.
        searchFiles(context, bookManager, directories, new HashSet<String>(), extensions, listener, importSource);
    }

    /**
     * Converts the extension array to a set for matching, then builds one FileCrawler over both
     * the directories to walk and the files to attach. The listener goes straight to the crawler,
     * and each path the crawler reports is passed to importFile with the given import-source
     * label.
     */
    @MainThread
    private void searchFiles(@NonNull Context context,
                             @NonNull BookManager bookManager,
                             @NonNull HashSet<String> directories,
                             @NonNull HashSet<String> files,
                             @NonNull String[] extensions,
                             @NonNull ICompletionResultListener<Integer> listener,
                             @NonNull String importSource) {
        // Duplicate extensions collapse here, e.g. {"epub", "epub"} becomes a single entry.
        HashSet<String> extensionsToMatch = new HashSet<>(Arrays.asList(extensions));

        Log.v(TAG, "Searching for books in local storage in locations: " + directories.toString() + ";" +
                " \t for extensions: " + extensionsToMatch.toString()
        );

        FileCrawler.IFileProcessor resultHandler = path ->
                importFile(context, bookManager, path, importSource);

        // The previous crawler, if any, is replaced without being cancelled or freed.
        crawler = new FileCrawler(directories,
                files,
                extensionsToMatch,
                resultHandler,
                listener);
        crawler.execute();
    }

    /**
     * Drops null entries and shows a toast and an error log for each path that is missing or
     * unreadable. If no usable path remains, the listener gets 0 at once and no crawl runs.
     * Otherwise one crawl covers both sets under a fixed import-source label. Example: a readable
     * directory, a readable file and a missing path give one directory to crawl, one file to
     * attach and one toast.
     */
    @MainThread
    public void addSelectedFiles(@NonNull Context context,
                                 @NonNull BookManager bookManager,
                                 @NonNull ArrayList<String> fileAndDirPaths,
                                 @NonNull String[] compatibleExtensions,
                                 @NonNull ICompletionResultListener<Integer> addFilesListener) {
        // Sets drop repeated paths, so a path selected twice is imported only once.
        HashSet<String> pathsToSearch = new HashSet<>();
        HashSet<String> directFilesPathsToAttach = new HashSet<>();

        for (String path : fileAndDirPaths) {
            if (path != null) {
                File file = new File(path);
                if (file.exists() && file.canRead()) {
                    // Any readable entry that is not a directory is treated as a file to attach;
                    // its extension is not checked here.
                    if (file.isDirectory())
                        pathsToSearch.add(path);
                    else
                        directFilesPathsToAttach.add(path);
                } else {
                    Toast.makeText(
                            context,
                            context.getString(R.string.err_failed_to_add_to_library_local_file_named, path),
                            Toast.LENGTH_SHORT
                    ).show();

                    Log.e(TAG, "Failed to add file (not existing or not readable): " + path);
                }
            }
        }

        if (pathsToSearch.size() > 0 ||
                directFilesPathsToAttach.size() > 0) {
            searchFiles(context,
                    bookManager,
                    pathsToSearch,
                    directFilesPathsToAttach,
                    compatibleExtensions,
                    integer -> {
                        // Both branches forward the crawler's value unchanged, including null.
                        if (integer != null)
                            addFilesListener.onComplete(integer);
                        else
                            addFilesListener.onComplete(null);
                    },
            "Встроенный файловый менеджер"
            );
        } else
            addFilesListener.onComplete(0);
    }

    /**
     * Adds book data (checks isn't exist already) and parses book details if book is not
     * already parsed from the file.
     */
    @WorkerThread
    private boolean importFile(Context context,
                               @NonNull BookManager bookManager,
                               @NonNull String filePath,
                               @NonNull String statisticsImportSource) {
        // Returns true only when a new library record was created; an already imported path or a
        // failed add gives false. A failure in detail parsing is only logged, the book still
        // counts as added, and the statistics events are sent anyway.
        boolean added = false;

        //checks existence and adds book data for it as well
        if (!bookManager.isFileAlreadyImported(context, filePath)) {
            // A null result means no record was created, so parsing and statistics are skipped.
            BookInfo addedBook = bookManager.addFileToLibrary(context, filePath);

            if (addedBook != null) {
                Log.v(TAG, "Added book: " + filePath);

                //parse book details and apply changes
                BookDetailsCollector detailsCollector = new BookDetailsCollector(
                        bookManager.getLocalStorage(),
                        bookManager.getCoverPagesLocationPath()
                );
                // Fills in details of the record just added, using the book engine; a failure does
                // not undo the add.
                if (!detailsCollector.updateUnparsedBookDetails(context, bookManager.getBookEngine(), addedBook, true))
                    Log.e(TAG, "updateUnparsedBookDetails has failed!");

                //post statistics events
                StatisticsHelper statisticsHelper = new StatisticsHelper();
                // Each newly added book produces two events, one tagged with the import source and
                // one with the book's details.
                statisticsHelper.logBookImportEvent(statisticsImportSource);
                statisticsHelper.logJustImportedBookDetails(addedBook);


                Log.v(TAG, "Updated data for book: " + filePath);
                added = true;
            } else
                Log.e(TAG, "Failed to add record for file " + filePath);
        } else {
            Log.v(TAG, "Skipping already imported file: " + filePath);
        }

        return added;
    }

    /**
     * Forwards to the current crawler; does nothing when no search has been started.
     */
    public void cancel() {
        if (crawler != null)
            crawler.cancelCrawl();
    }

    /**
     * Releases the current crawler's resources but keeps the reference, so a later cancel still
     * reaches the same crawler.
     */
    public void free() {
        if (crawler != null)
            crawler.releaseResources();
    }

    /**
     * Copies inputStream into the file in 64 KB chunks, creating missing parent directories first.
     * Returns true only if the stream was read to its end and flushed. The input stream is not
     * closed here. If the parent directory cannot be created, or the file does not exist after the
     * create attempt, it returns false without reading anything.
     */
    @WorkerThread
    public boolean writeStreamToFile(@NonNull InputStream inputStream,
                                     @NonNull String outputFilePathFull,
                                     int downloadSize,
                                     @Nullable IProgressListener progressListener) {
        boolean result = false;

        File outputFile = new File(outputFilePathFull);

        //in case dirs do not exist
        boolean dirExists = new FileUtils().createDirIfNotExists(outputFile.getParentFile());

        if (dirExists) {

            try {
                // A creation failure is only logged, and the exists check below decides whether
                // writing goes ahead. An existing file is overwritten because FileOutputStream
                // opens it without append.
                outputFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "Failed to create file: " + outputFilePathFull, e);
            }
            OutputStream output = null;
            FileOutputStream fout = null;
            BufferedOutputStream bos = null;

            try {

                if (outputFile.exists() && outputFile.canRead()) {
                    fout = new FileOutputStream(outputFile);
                    bos = new BufferedOutputStream(fout);
                    output = bos;

                    //Write progress
                    int lastPercent = -1;
                    int totalWritten = 0;
                    // Gives the number of bytes in one percent of the expected size. For example,
                    // a downloadSize of 2,000,000 gives 20,000, so after 50,000 bytes the reported
                    // value is round(2.5) = 3.
                    float onePercentBytes = downloadSize / 100F;

                    byte bytes[] = new byte[65536]; //64 KB
                    int read;
                    while ((read = inputStream.read(bytes)) != -1) {
                        totalWritten += read;

                        bos.write(bytes, 0, read);

                        if (progressListener != null) {
                            // A negative downloadSize means an unknown length, so the listener
                            // gets a fixed 50 after every chunk instead of a real percent.
                            if (onePercentBytes >= 0) {
                                int newPercent = Math.round(totalWritten / onePercentBytes);
                                // Only changes are reported, so several chunks that land in the
                                // same percent produce a single callback.
                                if (newPercent != lastPercent) {
                                    lastPercent = newPercent;
                                    progressListener.onProgress(lastPercent);
                                }
                            } else {
                                progressListener.onProgress(50); //for infinite loading
                            }
                        }
                    }

                    // Flushing before setting the result makes sure the buffered bytes reach the
                    // file before success is reported.
                    bos.flush();

                    result = true;
                }

            } catch (InterruptedIOException e) {
                // An interrupted read or write ends the copy with false and, unlike other I/O
                // errors, is not logged.
                result = false;
            } catch (IOException e) {
                result = false;
                Log.e(TAG, "Failed to write downloaded data to file: " + outputFilePathFull, e);
            } finally {
                // closeStream skips nulls, so this also runs when the copy never started; a close
                // error is logged and does not change the result.
                closeStream(bos);
                closeStream(output);
                closeStream(fout);
            }
        } else
            Log.e(TAG, "writeStreamToFile: failed to create parent dir");

        return result;
    }

    private void closeStream(@Nullable OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed close output stream", e);
            }
        }
    }

    /**
     * Receives progress from writeStreamToFile as a whole percent, or a repeated 50 when the size
     * is unknown.
     */
    public interface IProgressListener {
        void onProgress(int progress);
    }

}
