/*
 * Provides file helpers: case-insensitive extension matching, copying streams or files to a
 * destination path, creating directories, and saving or reading whole text files. Every copy and
 * save path funnels into copyStreamDataToFile. It creates the destination's parent directories,
 * writes in 1 KB chunks, and always closes the input stream it receives. Failures are logged and
 * reported as false or null rather than thrown.
 */
package com.melnerel.books.utils.files;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Set;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * @param file       Path to file
     * @param extensions Set of extensions to be filtered with
     * @return "true" if extensions matches, "false" otherwise
     */
    public boolean checkFileExtension(@NonNull File file, @NonNull Set<String> extensions) {
        String name = file.getName().toUpperCase(Locale.US);
        for (String ext : extensions) {
            // The match needs a dot before the extension and ignores case. For example,
            // "Book.EPUB" matches "epub", but a file named "epub" does not.
            if (name.endsWith("." + ext.toUpperCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    @WorkerThread
    public boolean copyFile(@NonNull FileDescriptor source, @NonNull String dest) {
        // The FileInputStream wrapping the descriptor is closed by copyStreamDataToFile once the
        // copy ends.
        return copyStreamDataToFile(new FileInputStream(source), dest);
    }

    @WorkerThread
    public boolean copyFile(@NonNull String sourceDir, @NonNull String destDir, @NonNull String filename) {
        Log.v(TAG, "copyFile '" + sourceDir + File.separator + filename + "' to " + destDir);

        String dest = destDir + File.separator + filename;
        String source = sourceDir + File.separator + filename;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(source);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Failed to copy file '" + sourceDir + "' to " + destDir, e);
        }
        // If the source could not be opened, the stream is null and the copy returns false without
        // creating the destination.
        return copyStreamDataToFile(inputStream, dest);
    }

    public void createDirIfNotExists(@NonNull String dir) {
        createDirIfNotExists(new File(dir));
    }

    public boolean createDirIfNotExists(@NonNull File dir) {
        if (!dir.exists()) {
            // Returns false when the directories could not be created; an existing path counts as
            // success.
            return dir.mkdirs();
        }
        return true;
    }

    public void closeClosable(@Nullable Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to close input stream", e);
        }
    }

    public boolean copyStreamDataToFile(InputStream inputStream, @NonNull String dest) {
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            // A null input stream skips all work and returns false.
            if (inputStream != null) {
                // Check file existence and create directories if necessary before writing
                File destFile = new File(dest);
                File destDir = destFile.getParentFile();

                if (!createDirIfNotExists(destDir))
                    return false;
                outputStream = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                // Success is reported only after the whole input was read and flushed. A failure
                // partway through may leave a partial destination file.
                outputStream.flush();
                result = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy stream to " + dest, e);
        } finally {
            closeClosable(inputStream);
            closeClosable(outputStream);
        }
        return result;
    }

    @WorkerThread
    public boolean saveStringToFile(@NonNull String data, @NonNull String filename) {
        boolean result = false;
        try {
            // The text is written as UTF-8 bytes through the shared stream copy, which also
            // creates missing parent directories.
            result = copyStreamDataToFile(new ByteArrayInputStream(data.getBytes("UTF-8")), filename);
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return result;
    }

    @WorkerThread
    public String readStringFromFile(@NonNull String filename) {
        StringBuilder stringBuilder = null;
        BufferedReader reader = null;
        try {
            File file = new File(filename);
            if (file.isFile() && file.exists() && file.canRead()) {

                stringBuilder = new StringBuilder();
                // The reader decodes with the platform default charset, not the UTF-8 used by
                // saveStringToFile.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;

                while ((line = reader.readLine()) != null) {
                    // Line breaks are normalised to "\n" and one is appended after every line,
                    // including the last. For example, "a\r\nb" is returned as "a\nb\n".
                    stringBuilder.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to read file " + filename, e);
        } finally {
            closeClosable(reader);
        }
        // Null means the path is not a readable regular file. If reading fails partway, the lines
        // read so far are returned.
        return stringBuilder != null ? stringBuilder.toString() : null;
    }
}
