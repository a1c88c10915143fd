package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.Log;

import unnamed.CloudDataCollection.CloudBookInfo;

/**
 * Finds the cloud file that belongs to a local book, either by stored cloud id or by size and
 * name, and marks it claimed.
 */
public class CloudFileMatcher {
    private final BookMetadataBuilder metadata;

    public CloudFileMatcher(@NonNull BookMetadataBuilder metadata) {
        this.metadata = metadata;
    }

    @Nullable CloudBookInfo findCloudFile(@NonNull BookInfo localBook, @NonNull CloudDataCollection collection) {
        CloudBookInfo cloudBook = null;
        String localName = localBook.getFileName();
        boolean noLongerLocalOnly = localBook.getCloudSyncState() == 4;
        // Books without a cloud id, or in state 4, are matched by name and size; other books only
        // by their cloud id.
        if (localBook.getCloudId() == null || noLongerLocalOnly) {
            // find by similarity of title and size
            cloudBook = findMatchingCloudFile(localBook, collection, localName, false);
        } else if (localBook.getCloudId() != null && !noLongerLocalOnly) {
            // use cloudId to find book on the cloud
            cloudBook = findByCloudId(localBook, collection);
            if (cloudBook == null) {
                Log.v("GifHeaderParser", "Deleted cloud file: " + localBook.getFilePath());
            }
        }

        // reduce following searches by removing found item from the list
        if (cloudBook != null) {
            collection.getCachedItems().remove(cloudBook);
        }
        return cloudBook;
    }

    /**
     * Tries to locate a file on the cloud by file name and size. If the cloud file name differs,
     * it will try to find cloud file using internal metadata.
     *
     * @param localBook   local book to find cloud copy of
     * @param fileName    name that cloud file most likely to have to match local file
     * @param mustBeUnique if set to <tt>true</tt> will search return matching cloud book only if
     *                     only a single book has been found. Otherwise the first found cloud file is
     *                     returned as matching. This is needed for the second search attempt in
     *                     {@link CloudSyncer}
     * @return First matching cloud file.
     */
    @Nullable CloudBookInfo findMatchingCloudFile(@NonNull BookInfo localBook,
                                                  @NonNull CloudDataCollection cloudBooksCollection,
                                                  @NonNull String fileName, boolean mustBeUnique) {
        CloudBookInfo nullableCloudBook = null;
        for (CloudBookInfo currentCloudBook : cloudBooksCollection.getCachedItems()) {
            if (currentCloudBook == null) continue;

            // Size must match exactly; the name may match either the cloud file name or the
            // original name stored in metadata, which covers files uploaded under a "_N" name.
            if (!currentCloudBook.hasLocalCopy() && currentCloudBook.getSize() == localBook.getFileSize()) {
                // check metadata to make sure title hasn't been changed
                boolean isLocalBookOnRemote = currentCloudBook.getName().equals(fileName);
                if (!isLocalBookOnRemote) {
                    // original file name is not the same so try using metadata
                    String fileNameInMetadata = metadata.getFileName(currentCloudBook.getMetadata());
                    isLocalBookOnRemote = fileName.equals(fileNameInMetadata);
                }
                if (isLocalBookOnRemote) {
                    if (mustBeUnique) {
                        // check if there is several cloud books match size and file name
                        if (nullableCloudBook != null) {
                            // found multiple books and uniqueness has been requested
                            nullableCloudBook = null;
                            break;
                        }
                        nullableCloudBook = currentCloudBook;
                    } else {
                        // found first matching book
                        nullableCloudBook = currentCloudBook;
                        break;
                    }
                }
            }
        }
        if (nullableCloudBook != null) {
            // Only the returned file is marked claimed; with mustBeUnique an ambiguous search
            // marks none.
            nullableCloudBook.setLocalCopy(true);
        }
        return nullableCloudBook;
    }

    @Nullable CloudBookInfo findByCloudId(@NonNull BookInfo localBook, @NonNull CloudDataCollection cloudBooksCollection) {
        CloudBookInfo cloudBook;
        if (localBook.getCloudId() != null) {
            cloudBook = null;
            // Keeps scanning after a hit, so with duplicate ids the last unclaimed one is returned
            // and each hit is marked claimed.
            for (CloudBookInfo currentCloudBook : cloudBooksCollection.getCachedItems()) {
                if (currentCloudBook == null) continue;
                if (!currentCloudBook.hasLocalCopy() && localBook.getCloudId().equals(currentCloudBook.getId())) {
                    cloudBook = currentCloudBook;
                    cloudBook.setLocalCopy(true);
                }
            }
        } else {
            cloudBook = null;
        }
        return cloudBook;
    }
}
