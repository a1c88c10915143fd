/*
 * Copies the assets in one asset folder whose names end with a suffix into a folder under the
 * app's internal files directory. It returns the paths of the files that are present afterwards.
 * Each match goes to copyAssetToFiles, which keeps files already present and readable, creates
 * parent folders and writes the stream through FileUtils. Failures are logged and leave that file
 * out of the result rather than throwing, and the work must run off the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@WorkerThread
public class AssetExtractor {
    private static final String TAG = "pn";

    public List<String> copyAssetsWithSuffix(@NonNull Context context, @NonNull FileUtils utils,
                                             @Nullable String src, @NonNull String dst, @NonNull String suffix) {
        ArrayList<String> copied = new ArrayList<>();
        try {
            AssetManager assets = context.getAssets();
            // A null source lists the asset root, and the join below then adds no leading slash.
            String assetPath = src != null ? src : "";
            String[] files = assets.list(assetPath);
            for (String file : files) {
                if (file.endsWith(suffix)) {
                    // For example, source "books" and file "a.epub" give "books/a.epub".
                    String assetFile = (assetPath.length() > 0 ? assetPath + "/" : "") + file;
                    Log.v(TAG, "Found file in assets: " + assetFile);
                    File targetFile = copyAssetToFiles(context, utils, dst, assetFile);
                    if (targetFile != null) {
                        copied.add(targetFile.getPath());
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to process assets", e);
        }

        return copied;
    }

    @Nullable
    private File copyAssetToFiles(@NonNull Context context, @NonNull FileUtils utils,
                                  @NonNull String targetDir, @NonNull String originalFileName) {
        String fileName = originalFileName;
        // Only the part after the first slash is kept: "books/a.epub" becomes "a.epub", and
        // "books/sub/a.epub" becomes "sub/a.epub", so nested folders are recreated under the
        // target. A name with no slash, or a slash only at the end, is kept whole.
        int index = originalFileName.indexOf("/");
        if (index >= 0 && index < originalFileName.length() - 1) {
            fileName = originalFileName.substring(index + 1);
        }
        File targetFile = null;
        if (fileName.length() > 0) {
            File targetDirectory = context.getFilesDir();
            targetFile = new File(targetDirectory, targetDir + File.separator + fileName);
            // An existing readable file is returned without copying, so repeated calls do not
            // overwrite it.
            if (!(targetFile.exists() && targetFile.canRead())) {
                File p = targetFile.getParentFile();
                if (!p.exists()) {
                    if (!p.mkdirs()) {
                        Log.e(TAG, "Failed to create parent directories for file: " + p.getPath());
                        targetFile = null;
                    }
                }
                if (targetFile != null){
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getAssets().open(originalFileName);
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to open assets file", e);
                    }
                    // Success needs the copy to report true and the file to be readable
                    // afterwards; otherwise null is returned and the caller leaves the file out.
                    if (!(utils.copyStreamDataToFile(inputStream, targetFile.getPath()) &&
                            targetFile.exists() && targetFile.canRead())) {
                        Log.e(TAG, "Failed to save assets file to internal storage");
                        targetFile = null;
                    }
                }
            }
        }

        return targetFile;
    }
}
