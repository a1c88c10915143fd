package com.melnerel.books.utils.files;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.utils.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Result is the count of files the processor accepted, delivered on the main thread through the
 * listener.
 */
class FileCrawler extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = FileCrawler.class.getSimpleName();

    /**
     * List of directories to be scanned. New directories will be added if found in scanned list
     */
    private final ArrayList<String> pendingDirectories = new ArrayList<>();

    /**
     * Canonical paths of directories already scanned, so each directory is listed only once
     */
    private final HashSet<String> visitedDirectories = new HashSet<>();

    /**
     * Files to be processed before directories are scanned
     */
    @NonNull
    private final HashSet<String> files;
    /**
     * Filter for detecting file extension of files to be processed
     */
    private final FileFilter fileFilter;
    /**
     * Callback to be called on completed event
     */
    @Nullable
    private ICompletionResultListener<Integer> listener;
    /**
     * File processor that does actual work of crawler
     */
    @NonNull
    private IFileProcessor processor;

    FileCrawler(@NonNull HashSet<String> dirs, @NonNull HashSet<String> files, @NonNull HashSet<String> extensions,
                @NonNull IFileProcessor processor,
                @NonNull ICompletionResultListener<Integer> listener) {
        this.files = files;

        this.listener = listener;
        this.processor = processor;
        this.pendingDirectories.addAll(dirs);
        final FileUtils fileUtils = new FileUtils();
        fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isFile()) {
                    return fileUtils.checkFileExtension(file, extensions);
                }
                // Directories pass the filter so the crawl can descend into them; files must match
                // an extension.
                return file.isDirectory();
            }
        };
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int processed = 0;
        try {
            // Explicit files are processed first and are not filtered by extension.
            for (String file : files) {
                if (!isCancelled()) {
                    if (processor.processFile(file))
                        ++processed;
                } else {
                    break;
                }
            }
            // The list grows while being iterated, giving a breadth-first walk; the index loop is
            // needed because a for-each would throw on modification.
            for (int i = 0; i < pendingDirectories.size() && !isCancelled(); i++) {
                File dir = new File(pendingDirectories.get(i));
                if (dir.exists() && visitedDirectories.add(canonicalPath(dir))) {
                    File[] fileList = dir.listFiles(fileFilter);
                    if (fileList != null) {
                        for (File entry : fileList) {
                            String path = entry.getPath();
                            if (entry.exists() && entry.canRead()) {
                                if (entry.isFile()) {
                                    if (!isCancelled()) {
                                        if (processor.processFile(path))
                                            ++processed;
                                    } else {
                                        break;
                                    }
                                } else {
                                    // Subdirectories are appended here; already scanned ones are
                                    // skipped when dequeued, so symlink loops are not followed again.
                                    pendingDirectories.add(path);
                                }
                            } else {
                                Log.e(TAG, "Failed to access file " + path);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while searching local files", e);
        }
        return processed;
    }

    private static String canonicalPath(File dir) {
        try {
            return dir.getCanonicalPath();
        } catch (IOException e) {
            return dir.getAbsolutePath();
        }
    }

    @Override
    protected void onPostExecute(@NonNull Integer processed) {
        deliverResult(processed);
    }

    protected void deliverResult(@NonNull Integer processed) {
        if (listener != null)
            listener.onComplete(processed);
    }

    public void cancelCrawl() {
        // Fields are nulled before cancelling so no callback reaches the listener even if the task
        // finishes meanwhile.
        releaseResources();
        super.cancel(true);
    }

    public void releaseResources() {
        processor = null;
        listener = null;
    }

    public interface IFileProcessor {
        /**
         * Processes file
         *
         * @param path Absolute path to file
         * @return "true" if processed successfully, "false" otherwise
         */
        boolean processFile(@NonNull String path);
    }
}
