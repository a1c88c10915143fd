/*
 * Fills in missing book metadata (title, authors, cover image and maximum read position) from the
 * book engine and saves it to local storage. updateUnparsedBookDetails scans a file that has not
 * been opened yet, and updateParsedBookDetails reuses the properties of an already opened Book.
 * Both hand the properties to updateBookDetails, which decodes any embedded cover and writes it
 * into coverDirectory through saveCoverPage. It then updates the BookInfo in memory and the stored
 * record. Nothing is scanned or applied when the book already has authors and a cover, and, for
 * opened books, a nonzero maximum read position.
 */
package com.melnerel.books.data.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlBookProperties;
import com.melnerel.books.data.db.LocalStorage;
import com.melnerel.books.utils.BitmapUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.io.File;
import java.util.UUID;

public class BookDetailsCollector {
    private static final String LOG_TAG = BookDetailsCollector.class.getSimpleName();

    @NonNull
    private final LocalStorage storage;

    @NonNull
    private final BitmapUtils bitmapUtils = new BitmapUtils();

    @NonNull
    private final String coverDirectory;

    /**
     * Format used for every saved cover; the file extension below is derived from it, so switching
     * to PNG also changes saved names from .jpg to .png.
     */
    private static final Bitmap.CompressFormat coverCompressFormat = Bitmap.CompressFormat.JPEG;

    private static final String coverFileExtension = (coverCompressFormat == Bitmap.CompressFormat.JPEG) ? ".jpg" : ".png";

    public BookDetailsCollector(@NonNull LocalStorage storage, @NonNull String coverDirectory) {
        this.storage = storage;
        this.coverDirectory = coverDirectory;
    }

    /**
     * Synchronized on this collector, so calls from several worker threads run one at a time.
     * Returns true only when the engine produced properties and they were applied; it stays false
     * when nothing was missing, the scan threw, or the scan returned null.
     */
    @WorkerThread
    public synchronized boolean updateUnparsedBookDetails(Context appContext, @NonNull AlBookEng bookEngine,
                                                          @NonNull BookInfo bookInfo, boolean needCoverImageData) {
        boolean unparsedBookDetailsUpdated = false;

        AlBookOptions bookOptions = new AlBookOptions();
        // The engine includes raw cover bytes only when asked; without them updateBookDetails
        // cannot create a cover file.
        bookOptions.needCoverData = needCoverImageData;

        // If required info is missing, scan the file
        if ((bookInfo.getAuthors() == null || bookInfo.getAuthors().size() == 0) || (bookInfo.getCoverPage() == null)) {
            AlBookProperties bookProperties = null;
            // A thrown exception is logged and reported, then treated like a null result, so the
            // method returns false instead of failing.
            try {
                bookProperties = bookEngine.scanMetaData(bookInfo.getFilePath(), bookOptions);
            } catch (Exception e) {
                Log.e(LOG_TAG, "scanMetaData: Failed to scan book being imported", e);
                new StatisticsHelper().logError("Ошибка при сканировании добавляемой книги", bookInfo, e);
            }
            if (bookProperties != null) {
                // needCoverImageData also serves as the silent flag, so a missing cover is logged
                // only when cover data was not requested.
                updateBookDetails(appContext, bookInfo, bookProperties, needCoverImageData);

                unparsedBookDetailsUpdated = true;
            } else {
                Log.w(LOG_TAG, "updateUnparsedBookDetails: scanMetaData: result is null");
            }
        }
        return unparsedBookDetailsUpdated;
    }

    /**
     * Does nothing for a closed book and returns true. The returned flag is the result of
     * loadBookProperties, not whether any details were updated.
     */
    @WorkerThread
    public boolean updateParsedBookDetails(Context appContext, @NonNull Book book) throws Exception {
        Log.i(LOG_TAG, "updateParsedBookDetails: book = " + book.getBookInfo().toString());

        boolean isSuccessful = true;
        if (book.isOpened()) {
            BookInfo bookInfo = book.getBookInfo();

            isSuccessful = book.loadBookProperties();
            // Fill in details that are still missing from the opened book
            if ((bookInfo.getAuthors() == null || bookInfo.getAuthors().size() == 0) || (bookInfo.getCoverPage() == null) ||
                    (bookInfo.getMaxReadPosition() == 0)) {
                AlBookProperties bookDetails = book.getBookProperties();

                if (bookDetails != null) {
                    updateBookDetails(appContext, bookInfo, bookDetails, true);
                } else {
                    Log.w(LOG_TAG, "updateParsedBookDetails: bookDetails result is null");
                }
            }
        }

        return isSuccessful;
    }

    @Nullable
    private File saveCoverPage(@NonNull String bookPath, @NonNull Bitmap coverPageImage,
                               @NonNull String extractedImagesDirectoryPath, boolean saveInNewThread) {
        // Names the cover after the book's file name inside the given directory, e.g.
        // /books/novel.epub with directory /covers gives /covers/novel.epub.<uuid>.jpg. Without a
        // separator, the whole book path is used as the prefix.
        int separatorPosition = bookPath.lastIndexOf(File.separator);
        if (separatorPosition >= 0) {
            String parsedBookFileName = bookPath.substring(separatorPosition + 1);
            bookPath = extractedImagesDirectoryPath + File.separator + parsedBookFileName;
        }
        // The random UUID gives every save a new file name, so a new cover never overwrites an
        // earlier file.
        String pathToSave = bookPath + "." + UUID.randomUUID().toString() + coverFileExtension;
        Log.v(LOG_TAG, "Saving cover page file: " + pathToSave + "\t saveInNewThread? " + saveInNewThread);
        File coverPageFile = new File(pathToSave);
        bitmapUtils.saveBitmapToFile(coverPageImage, coverPageFile, coverCompressFormat, 75, saveInNewThread);
        return coverPageFile;
    }

    /**
     * Cover extraction runs only when the book has no cover yet. Title and authors from the file
     * replace the current ones only when they are non-empty and isUseBookInfoFromFile is true. The
     * maximum read position is always overwritten with the engine's size.
     */
    @WorkerThread
    private void updateBookDetails(Context appContext, @NonNull BookInfo bookInfo, @NonNull AlBookProperties bookProperties, boolean silent) {
        Log.v(LOG_TAG, "updateBookDetails: bookInfo = " + bookInfo.getDescription() + "; useBookInfoFromFile = "
              + bookInfo.isUseBookInfoFromFile());

        String bookPath = bookInfo.getFilePath();

        // Extract and store cover page image from the book properties
        File newCoverPage = null;
        if (bookInfo.getCoverPage() == null) {
            Bitmap coverPageImage = null;
            byte[] coverImageData = bookProperties.coverImageData;
            if ((coverImageData != null) && (coverImageData.length > 0)) {
                // decodeByteArray returns null for data it cannot decode, and then no cover file
                // is written.
                coverPageImage = BitmapFactory.decodeByteArray(coverImageData, 0, coverImageData.length);
            } else if (!silent) {
                Log.i(LOG_TAG, "No cover page available for file " + bookPath);
            }
            if (coverPageImage != null) {
                newCoverPage = saveCoverPage(bookPath, coverPageImage, coverDirectory,  /* saveInNewThread */ false);
            }
        }

        // Title and authors are taken from the file only if allowed
        if ((bookProperties.title != null) && (bookProperties.title.length() > 0) && bookInfo.isUseBookInfoFromFile()) {
            bookInfo.setTitle(bookProperties.title);
        }
        if (newCoverPage != null) {
            bookInfo.setCoverPage(newCoverPage.getPath());
        }
        if ((bookProperties.authors != null) && (bookProperties.authors.size() > 0) && bookInfo.isUseBookInfoFromFile()) {
            bookInfo.setAuthors(bookProperties.authors);
        }

        int maxReadPosition = bookProperties.size;
        bookInfo.setMaxReadPosition(maxReadPosition);
        // Authors are sent as null when file info is not used, and newCoverPage is null when no
        // new cover was saved.
        storage.updateBookInfo(appContext, bookInfo.getId(), bookInfo.getTitle(), bookInfo.isUseBookInfoFromFile() ? bookInfo.getAuthors() : null,
                               newCoverPage, maxReadPosition, false, false);
     }

}
