/*
 * Reconciles the local book list with a listing of the cloud folder. syncCloud walks the local
 * books, those with a cloud id first, and for each one syncBook uses CloudFileMatcher to find its
 * cloud file. It then uploads, relinks, marks or removes the book, or leaves it as is, and
 * matching flags each claimed cloud file. A second pass turns unclaimed cloud files into new local
 * records unless an ignore record exists for them, and ignore records left unmatched are deleted.
 * Counts and changed books collect in one CloudSyncRequestResult, whose success flag is set only
 * when the listing succeeded.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.cloud.CloudSyncRequestResult;
import com.melnerel.books.cloud.ICloudFileManager;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.db.CloudBookData;
import com.melnerel.books.utils.Log;

import unnamed.CloudDataCollection.CloudBookInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CloudSyncer {
    private static final String TAG = "nb";

    private final Context context;
    private final ICloudFileManager cloudFileManager;
    private final BookManager bookManager;
    private final BookMetadataBuilder metadata;
    private final BookCloudUploader uploader;
    private final CloudFileMatcher matcher;

    public CloudSyncer(@NonNull Context context, @NonNull ICloudFileManager cloudFileManager,
                       @NonNull BookManager bookManager, @NonNull BookMetadataBuilder metadata,
                       @NonNull BookCloudUploader uploader, @NonNull CloudFileMatcher matcher) {
        this.metadata = metadata;
        this.cloudFileManager = cloudFileManager;
        this.context = context;
        this.bookManager = bookManager;
        this.uploader = uploader;
        this.matcher = matcher;
    }

    /**
     * When the listing failed, nothing is changed and the result only carries whether error
     * resolution is in progress.
     */
    @NonNull
    public CloudSyncRequestResult syncCloud(@NonNull List<BookInfo> localBooks,
                                            @NonNull CloudDataCollection cloudBooksCollection,
                                            @NonNull String driveFolderId, @NonNull String previewFolderId) {
        CloudSyncRequestResult result = new CloudSyncRequestResult();
        if (cloudBooksCollection.isSuccess()) {
            boolean hasCloudBooks = cloudBooksCollection.hasRootFolder();
            if (!hasCloudBooks) {
                // it is expected to happen only after user removes the folder manually
                Log.i(TAG, "App data has been manually deleted by user");
                // Runs before the per-book pass, so books whose cloud id it clears are handled
                // there as books without a cloud id: they are matched by name and size or uploaded
                // again.
                removeCloudOnlyBooks(localBooks, result);
            }

            // get drive info about current state of app folder
            Log.i(TAG, "syncData cloud: " + cloudBooksCollection.getItems().size());
            // Names of every cloud file; uploads in this run append to it, so each new name is
            // also checked against names chosen earlier in the run.
            List<String> existingFiles = new ArrayList<>(cloudBooksCollection.getItems().size());
            for (CloudBookInfo cloudBook : cloudBooksCollection.getItems()) {
                existingFiles.add(cloudBook.getName());
            }

            // get ignored (previously deleted) cloudBooks
            List<CloudBookData> ignoredCloudBooks = bookManager.getLocalStorage()
                    .getCloudBookDataList(context, Arrays.asList(3, 2));

            // remove from drive or ignore local books depending on their cloud sync state
            for (BookInfo localBook : sortCloudFirst(localBooks)) {
                if (localBook == null) continue;
                syncBook(localBook, cloudBooksCollection, hasCloudBooks, existingFiles, ignoredCloudBooks,
                        result, driveFolderId, previewFolderId);
            }

            // identify new files (just added to drive or added by another device)
            Log.i(TAG, "syncData ignored: " + ignoredCloudBooks.size());
            // For a cloud file that no local book claimed: with no ignore record, a new local
            // record is built from the file's metadata. Otherwise the file is skipped and, for
            // state 3, deleted from the cloud together with its preview.
            for (CloudBookInfo cloudBook : cloudBooksCollection.getItems()) {
                String cloudFileId = cloudBook.getId();
                if (!cloudBook.hasLocalCopy()) {
                    CloudBookData ignoredBook = findCloudBookData(ignoredCloudBooks, cloudFileId);
                    if (ignoredBook == null) {
                        BookInfo bookFromCloud = addBookFromCloud(cloudBook);
                        if (bookFromCloud != null) {
                            result.addedBooksCount++;
                            result.lastAddedBook = bookFromCloud;
                        } else {
                            Log.e(TAG, "Failed to add record: " + cloudBook);
                        }
                    } else {
                        Log.v(TAG, "Ignoring: " + cloudBook);
                        if (ignoredBook.getSyncState() == 3) {
                            // remove file from google drive again
                            String previewFileId = metadata.getCoverPreviewFileId(cloudBook.getMetadata());
                            if (previewFileId != null) {
                                cloudFileManager.deleteFile(previewFileId);
                            }
                            cloudFileManager.deleteFile(ignoredBook.getCloudFileId());
                        }
                        // the cloud file still exists, so its record is kept
                        ignoredCloudBooks.remove(ignoredBook);
                    }
                }
            }

            // remove no longer existing cloud records
            for (CloudBookData ignoredBook : ignoredCloudBooks) {
                // Records left here matched neither a local book nor any unclaimed cloud file in
                // this listing, so they are dropped.
                bookManager.getLocalStorage().removeCloudInfoRecord(context, ignoredBook);
            }

            result.success = true;
        } else {
            // connection error
            result.isResolvingError = cloudBooksCollection.isTryingToResolveError();
            Log.i(TAG, "cloudBookCollection = " + cloudBooksCollection);
        }
        Log.v(TAG, "result = " + result);
        return result;
    }

    // cloud first sort to find hidden cloud files even if they clash with local book titles
    @NonNull List<BookInfo> sortCloudFirst(@NonNull List<BookInfo> collection) {
        List<BookInfo> sorted = new ArrayList<>(collection);
        // Books with a cloud id sort before those without, and Collections.sort is stable, so the
        // order within each group is kept. Id lookups therefore claim their cloud files before
        // name and size matching runs for books without an id.
        Collections.sort(sorted, (lhs, rhs) -> {
            if (lhs.getCloudId() != null && rhs.getCloudId() == null) {
                return -1;
            } else if (lhs.getCloudId() == null && rhs.getCloudId() != null) {
                return 1;
            }
            return 0;
        });
        return sorted;
    }

    /**
     * Used when the root folder is missing. A book in state 1 loses its cloud record and, if that
     * removal succeeds, returns to state 0 without a cloud id. A book in state 0 that still has a
     * cloud id has all its records removed and is counted as a removed cloud-only book. Books in
     * other states are left unchanged.
     */
    void removeCloudOnlyBooks(@NonNull List<BookInfo> localBooks,
                              CloudSyncRequestResult result) {
        for (BookInfo localBook : localBooks) {
            if (localBook == null || localBook.getCloudId() == null) continue;

            if (localBook.getCloudSyncState() == 1) {
                if (bookManager.getLocalStorage().removeCloudInfoRecord(context, localBook.getCloudId())) {
                    localBook.setCloudSyncState(0);
                    localBook.setCloudId(null);
                }
            } else if (localBook.getCloudSyncState() == 0) {
                // book only remote copy has been removed
                bookManager.removeBookRecordsWithCloudData(context, localBook);
                result.removedCloudOnlyBooksCount++;
            }
        }
    }

    /**
     * Decides one local book's fate from whether a cloud file matched it, whether it has a cloud
     * id, and whether its state is 4. A state-4 book with no match is left untouched, and a book
     * with no match and no cloud id is uploaded. A matched book that has a cloud id and is not in
     * state 4 is already synced and needs no change.
     */
    @WorkerThread
    void syncBook(@NonNull BookInfo localBook,
                  @NonNull CloudDataCollection cloudBookCollection,
                  boolean hasCloudBooks,
                  @NonNull List<String> existingFiles,
                  @NonNull List<CloudBookData> ignoredCloudBooks,
                  @NonNull CloudSyncRequestResult result,
                  @NonNull String driveFolderId, @NonNull String previewFolderId) {
        boolean noLongerLocalOnly = localBook.getCloudSyncState() == 4;

        CloudBookInfo cloudBook = matcher.findCloudFile(localBook, cloudBookCollection);
        if (cloudBook == null && !noLongerLocalOnly) {
            if (localBook.getCloudId() != null) {
                // book existed on the cloud previously but is no longer available

                if (hasCloudBooks) {
                    // a valid cloud book may share the name and size of the missing one;
                    // accept it only if it is the single match
                    cloudBook = matcher.findMatchingCloudFile(localBook, cloudBookCollection, localBook.getFileName(), true);
                    if (cloudBook == null) {
                        // cloud copy does not exist
                        if (localBook.hasLocalCopy()) {
                            // The local file remains, so the book is kept but set to state 4 and
                            // reported in the result.
                            if (bookManager.getLocalStorage().setCloudFileSyncState(context, localBook.getId(), 4)) {
                                result.removedBooksHavingLocalCopyFromCloud.add(localBook);
                            }
                        } else {
                            // not only cloud copy does not exist but local copy as well
                            bookManager.removeBookRecordsWithCloudData(context, localBook);
                            result.removedCloudOnlyBooksCount++;
                        }
                    } else {
                        // book has been re-uploaded, simply update cloud id
                        Log.v(TAG, "Book has been deleted and re-uploaded:  " + localBook.getFilePath());
                        // The old cloud id's record is replaced by one for the matched file, in
                        // state 1.
                        bookManager.getLocalStorage().removeCloudInfoRecord(context, localBook.getCloudId());
                        bookManager.getLocalStorage().saveCloudBookData(context, localBook.getId(),
                                cloudBook.getId(), 1);
                    }
                } else if (localBook.getCloudSyncState() == 1) {
                    // With no root folder, removeCloudOnlyBooks clears the cloud id of each
                    // state-1 book whose record it removes, so a link still set here is only
                    // logged.
                    Log.e(TAG, "Unexpected: !hasCloudBooks and cloudId not cleared for book: " + localBook);
                }
            } else {
                // upload new book
                String uniqueFileName = uploader.makeUniqueFileName(localBook, existingFiles);
                boolean uploaded = uploader.uploadBook(localBook, uniqueFileName, driveFolderId, previewFolderId);
                if (uploaded) {
                    // Recording the chosen name stops later books in this run from reusing it.
                    existingFiles.add(uniqueFileName);
                    result.uploadedBooksCount++;
                }
            }
        } else if (cloudBook != null) {
            CloudBookData ignoredBookData = null;
            String cloudFileId = cloudBook.getId();
            // A state-4 book that matched by name and size is relinked: any old cloud record is
            // removed and the matched file is saved in state 1.
            if (noLongerLocalOnly) {
                Log.v(TAG, "Local only to be updated to synced: " + localBook.getFilePath());
                if (localBook.getCloudId() != null) {
                    // remove cloudId references in DB
                    bookManager.getLocalStorage().removeCloudInfoRecord(context, localBook.getCloudId());
                }
                bookManager.getLocalStorage().saveCloudBookData(context, localBook.getId(), cloudFileId, 1);
            } else if (localBook.getCloudId() == null) {
                // ignore book
                for (CloudBookData ignoredBookCloudData : ignoredCloudBooks) {
                    if (ignoredBookCloudData != null && ignoredBookCloudData.getCloudFileId().equals(cloudFileId)) {
                        ignoredBookData = ignoredBookCloudData;
                        break;
                    }
                }
                // A book without a cloud id matched an existing cloud file, so any ignore record
                // for that file is deleted from storage. It is also taken off the list so that the
                // final cleanup pass does not handle it again.
                if (ignoredBookData != null) {
                    // no longer needed -> remove reference from DB
                    ignoredCloudBooks.remove(ignoredBookData);

                    bookManager.getLocalStorage().removeCloudInfoRecord(context, ignoredBookData);
                    Log.v(TAG, "Ignored changed to synced: " + localBook.getFilePath());
                }

                // create record for this book to mark as synced
                bookManager.getLocalStorage().saveCloudBookData(context, localBook.getId(), cloudFileId, 1);
            } //  else book is already synced
        }
    }

    /**
     * Returns the first record whose cloud file id equals cloudFileId, or null when none does.
     */
    @Nullable CloudBookData findCloudBookData(@NonNull List<CloudBookData> ignoredCloudBooks,
                                              @NonNull String cloudFileId) {
        CloudBookData found = null;
        for (CloudBookData ignoredBookCloudData : ignoredCloudBooks) {
            if (cloudFileId.equals(ignoredBookCloudData.getCloudFileId())) {
                found = ignoredBookCloudData;
                break;
            }
        }
        return found;
    }

    /**
     * Builds a local record for a cloud-only file from its metadata. A preview id triggers a
     * download of the cover into the cover pages folder; if that download fails, the record is
     * still added, without a preview path. Returns whatever addFileRecordFromCloud returns, which
     * the caller treats as a failure when it is null.
     */
    @Nullable BookInfo addBookFromCloud(@NonNull CloudBookInfo cloudBook) {
        BookInfo bookFromCloud = null;
        Map<String, String> metadataMap = cloudBook.getMetadata();

        String title = metadata.getTitle(metadataMap);
        List<String> authors = metadata.getAuthors(metadataMap);
        boolean isDataIncomplete = metadata.isDataIncomplete(metadataMap);

        String previewDrivePath = null;
        String coverPreviewDriveId = metadata.getCoverPreviewFileId(metadataMap);
        if (coverPreviewDriveId != null) {
            previewDrivePath = cloudFileManager.downloadFile(coverPreviewDriveId,
                    bookManager.getCoverPagesLocationPath(), null, null, null);
            if (previewDrivePath == null) {
                Log.e(TAG, "Failed to download cover preview");
            }
        }

        bookFromCloud = bookManager.addFileRecordFromCloud(context, cloudBook.getName(),
                cloudBook.getSize(), cloudBook.getId(), title, authors,
                0, isDataIncomplete, previewDrivePath);

        return bookFromCloud;
    }
}
