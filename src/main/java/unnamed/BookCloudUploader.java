/*
 * Pushes a local book file to the cloud folder. makeUniqueFileName picks a name that is not
 * already taken. uploadBook builds the metadata map, then uploads a small JPEG of the cover first
 * so that its cloud id can go into that map. It then uploads the book and records the returned
 * cloud id through the book manager. A failed preview upload does not stop the book upload; it
 * only leaves the preview id out of the metadata.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.cloud.ICloudFileManager;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.BitmapUtils;
import com.melnerel.books.utils.Log;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BookCloudUploader {
    private static final String TAG = "na";

    private final Context context;
    private final ICloudFileManager cloudFileManager;
    private final BookManager bookManager;
    private final BookMetadataBuilder metadata;
    private final BitmapUtils bitmapUtils;

    public BookCloudUploader(@NonNull Context context, @NonNull ICloudFileManager cloudFileManager,
                             @NonNull BookManager bookManager, @NonNull BookMetadataBuilder metadata,
                             @NonNull BitmapUtils bitmapUtils) {
        this.metadata = metadata;
        this.cloudFileManager = cloudFileManager;
        this.context = context;
        this.bookManager = bookManager;
        this.bitmapUtils = bitmapUtils;
    }

    /**
     * Returns true only when the file is readable, the upload yields a cloud id and saveCloudInfo
     * reports success; in every other case nothing is recorded and false comes back. Synchronized,
     * so calls on one instance run one at a time.
     */
    @WorkerThread
    synchronized boolean uploadBook(@NonNull BookInfo book, @NonNull String uniqueFileName,
                                    @NonNull String driveFolderId, @NonNull String previewFolderId) {
        boolean uploaded = false;
        File file = new File(book.getFilePath());
        if (file.exists() && file.canRead()) {
            Map<String, String> metadataMap = metadata.buildMetadata(book);
            if (book.getCoverPage() != null && book.getCoverPage().exists()) {
                String driveFileId = uploadPreview(book.getCoverPage(), previewFolderId);
                if (driveFileId != null) {
                    metadata.putCoverPreviewId(metadataMap, driveFileId);
                }
            }
            String cloudFileId = cloudFileManager.uploadFileToCloud(file, driveFolderId,
                    uniqueFileName, metadataMap);
            if (cloudFileId != null) {
                // Stores the new cloud id against the book with state 1, the same value
                // CloudSyncer saves for books it matches to a cloud file.
                uploaded = bookManager.saveCloudInfo(context, book, cloudFileId, 1);
            }
        }
        return uploaded;
    }

    /**
     * A name not in existingNames is returned as is. Otherwise a counter goes before the last dot
     * until the result is free: with "book.epub" and existing ["book.epub", "book_1.epub"] the
     * loop tries "book_1.epub", then returns "book_2.epub". Without a dot the counter goes at the
     * end, so "notes" becomes "notes_1"; a leading dot counts as the extension, so ".hidden"
     * becomes "_1.hidden".
     */
    @NonNull String makeUniqueFileName(@NonNull BookInfo bookToUpload, @NonNull List<String> existingNames) {
        String uploadName = bookToUpload.getFileName();

        String extension = "";
        String uploadNameWoExt = uploadName;
        if (existingNames.contains(uploadName)) {
            int iExt = uploadName.lastIndexOf('.');
            if (iExt >= 0) {
                uploadNameWoExt = uploadName.substring(0, iExt);
                extension = uploadName.substring(iExt);
            }
        }

        int i = 1;
        while (existingNames.contains(uploadName)) {
            uploadName = extension.length() > 0 ? uploadNameWoExt + "_" + i + extension : uploadNameWoExt
                    + "_" + i;
            i++;
            if (!existingNames.contains(uploadName)) {
                Log.v(TAG, bookToUpload.getFilePath() + " -> " + uploadName);
                break;
            }
        }
        return uploadName;
    }

    /**
     * Returns the cloud id of the uploaded preview, or null if the cover can't be read, decoded,
     * saved or uploaded. The preview is written as a JPEG at quality 30 under the cache dir, in a
     * subfolder named after the target folder id. It is uploaded without metadata, then deleted
     * from disk whether or not the upload worked.
     */
    @Nullable String uploadPreview(@NonNull File coverFile, @NonNull String driveFolderId) {
        String driveFileId = null;
        if (coverFile.exists() && coverFile.canRead()) {
            Bitmap bmp = bitmapUtils.getDownscaledBitmapFromFile(coverFile, 91, 140);
            if (bmp != null) {
                // save small img to disk
                int iExt = coverFile.getName().lastIndexOf('.');
                // Only a dot after the first character splits the name, so "cover.jpg" becomes
                // "cover.preview.jpg" while ".jpg" becomes ".jpg.preview".
                String previewFileName = iExt > 0 ? coverFile.getName().substring(0, iExt) + ".preview"
                        + coverFile.getName().substring(iExt) : coverFile.getName() + ".preview";
                String diskPath = context.getCacheDir().getPath() + File.separator + driveFolderId
                        + File.separator + previewFileName;
                File previewFile = new File(diskPath);
                File savedPreview = bitmapUtils.saveBitmapToFile(bmp, previewFile,
                        Bitmap.CompressFormat.JPEG, 30, false);

                if (savedPreview != null) {
                    // upload file
                    driveFileId = cloudFileManager.uploadFileToCloud(savedPreview, driveFolderId,
                            savedPreview.getName(), null);
                    // delete extra file
                    savedPreview.delete();
                }
            }
        }
        return driveFileId;
    }
}
