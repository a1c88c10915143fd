/*
 * Shows a book list where rows for books without a local copy can display download progress.
 * updateBookDownloadsProgress keeps downloadingBooks in step with the latest list of active
 * downloads and returns the row positions that changed, for the caller to rebind. The bind hook
 * then looks each row's percentage up in downloadingBooks by cloud id and picks the progress view,
 * the normal view or the reset view.
 */
package com.melnerel.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookListAdapter extends BookListAdapterCommon {

    private static final String TAG = BookListAdapter.class.getSimpleName();

    public BookListAdapter(
            @NonNull List<BookInfo> books,
            @NonNull OnItemViewClickListener<BookInfo> itemClickListener,
            @Nullable OnItemViewClickListener<BookInfo> contextMenuListener,
            @NonNull OnItemViewClickListener<BookInfo> longClickListener,
            @NonNull OnItemViewClickListener<BookInfo> cancelDownloadListener,
            boolean compactMode,
            boolean authorsVisible) {
        super(books, itemClickListener, contextMenuListener, longClickListener, cancelDownloadListener, compactMode, authorsVisible);
    }

    /**
     * Download ids are treated as book ids here, so this is the same linear scan by id.
     */
    @Override
    public int getPositionByDownloadId(long id) {
        return getPositionByBookId(id);
    }

    @Override
    protected void onBindViewHolder(@NonNull BookItemViewHolder holder, @NonNull BookInfo bookInfo) {

        // Any book without a local copy counts as downloadable, even when no download is running.
        final boolean downloadable = !bookInfo.hasLocalCopy();

        boolean isOnTheWay = false;
        // Books with a local copy, or with no cloud id to match against, get the plain reset view.
        if (downloadable && bookInfo.getCloudId() != null) {
            Integer percent = getDownloadPercent(bookInfo.getCloudId());
            // Both 0 and 100 count as in progress; a null result, meaning no matching entry, falls
            // back to the normal book view.
            isOnTheWay = percent != null && percent >= 0 && percent <= 100;

            if (isOnTheWay)
                showDownloadProgress(holder, percent);
            else
                showBookItem(holder, bookInfo);
        } else {
            resetItemView(holder);
        }

        // The flag is shown only for books that could be downloaded but are not being downloaded
        // now.
        if (holder.downloadableFlag != null) holder.downloadableFlag.setVisibility(downloadable && !isOnTheWay ? View.VISIBLE : View.GONE);

    }

    @Nullable
    private Integer getDownloadPercent(@NonNull String cloudId) {
        Integer percent = null;
        for (BookInfo downloaded : downloadingBooks) {
            if (cloudId.equals(downloaded.getCloudId()) && downloaded.getDownloadProgress() != null) {
                percent = (int) (100.0 * downloaded.getDownloadProgress());
                break;
            }
        }
        return percent;
    }

    @NonNull
    @Override
    public synchronized Set<Integer> updateBookDownloadsProgress(@Nullable List<BookInfo> books) {
        Log.v(TAG, "downloading: "  + books);
        HashSet<Integer> progressChanged = new HashSet<>();
        if (books != null) {

            Iterator<BookInfo> iter = downloadingBooks.iterator();
            while(iter.hasNext()) {
                BookInfo downloadedNow = iter.next();

                boolean remove = true;
                for (BookInfo downloading : books) {
                    if (downloading.getId() == downloadedNow.getId()) {
                        remove = false;
                        break;
                    }
                }

                if (remove) {
                    // The position is recorded so that row is rebound back to its normal view.
                    progressChanged.add(indexOfBook(downloadedNow.getId()));
                    iter.remove();
                }
            }

            for (BookInfo bookInfo : books) {
                BookInfo downloadingBook = findBookById(bookInfo.getId());
                if (downloadingBook != null && bookInfo.getDownloadProgress() != null) {
                    downloadingBook.setDownloadProgress(bookInfo.getDownloadProgress());

                    // The same instance from books is re-added on each update, so removing it
                    // first keeps one entry per book.
                    downloadingBooks.remove(downloadingBook);
                    downloadingBooks.add(downloadingBook);

                    progressChanged.add(indexOfBook(downloadingBook.getId()));
                }
            }
        }
        return progressChanged;
    }

    @Nullable
    private Integer indexOfBook(long id) {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).getId() == id)
                return i;
        }
        return null;
    }

    @Nullable
    private  BookInfo findBookById(long id) {
        for (BookInfo bookInfo : books) {
            if (bookInfo.getId() == id)
                return bookInfo;
        }
        return null;
    }
}
