package com.melnerel.books.gui.activities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.melnerel.books.data.book.BookInfo;

/**
 * Screen contract for the book list, used to open the reader and to remember where a tapped cover
 * sits.
 */
public interface IMainActivity extends IActivityCommonMethods {
    /**
     * Open book reader for given book
     *
     * @param bookInfo   the details of opened book
     * @param openedBook the opened book
     */
    void openReader(@NonNull BookInfo bookInfo, @NonNull String openedBook);

    /**
     * Cache view which represents book cover image which is clicked now
     *
     * @param bookCoverView view which corresponds to click book cover image
     */
    void cacheClickedCoverImageLocation(@Nullable ImageView bookCoverView);
}
