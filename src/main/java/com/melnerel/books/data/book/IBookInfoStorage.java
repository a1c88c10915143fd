/*
 * Storage contract for a book's quotes and bookmarks, keyed by book id for loading and adding and
 * by item id for removing and updating. Loads return lists directly, while changes report through
 * an optional listener that carries the saved item or the removed id.
 */
package com.melnerel.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.Quote;

import java.util.List;

public interface IBookInfoStorage {
    List<Quote> loadQuotes(long bookId);

    void removeQuote(long quoteId, @Nullable ICompletionResultListener<Long> completionListener);

    void updateQuote(long quoteId, int startPosition, int endPosition,
                     @NonNull String text, @NonNull String description, @Nullable ICompletionResultListener<Quote> completionListener);

    void addQuote(long bookId, int startPosition, int endPosition,
                  @NonNull String text, @NonNull String description,
                  @Nullable ICompletionResultListener<Quote> completionListener);

    List<Bookmark> loadBookmarks(long bookId);

    void removeBookmark(long bookmarkId, @Nullable ICompletionResultListener<Long> completionListener);

    /**
     * The bookmark keeps its read position, chapter and page number, and the listener receives the
     * created Bookmark.
     */
    void addBookmark(long bookId, int readPosition, @NonNull String chapter,
                     int pageNumber, @Nullable ICompletionResultListener<Bookmark> completionListener);
}
