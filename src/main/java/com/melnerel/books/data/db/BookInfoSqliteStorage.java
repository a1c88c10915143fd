/*
 * Implements IBookInfoStorage by passing each call to LocalStorage along with the application
 * context. Bookmarks and quotes are read synchronously by record kind and book id. Every add,
 * update and remove goes through an asynchronous LocalStorage method that reports to an optional
 * listener.
 */
package com.melnerel.books.data.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.book.IBookInfoStorage;

import java.util.List;

public class BookInfoSqliteStorage implements IBookInfoStorage {

    private final Context context;
    private final LocalStorage localStorage;

    public BookInfoSqliteStorage(@NonNull Context context, @NonNull LocalStorage localStorage) {
        this.context = context;
        this.localStorage = localStorage;
    }


    @Nullable
    @Override
    public List<Bookmark> loadBookmarks(long bookId) {
        // The unchecked cast relies on the BOOKMARK kind making queryRecordsForBook return
        // Bookmark records; a mismatch would only surface when the elements are read.
        return (List<Bookmark>) localStorage.queryRecordsForBook(context.getApplicationContext(), LocalStorageCommon.RecordKind.BOOKMARK, bookId);
    }

    @Override
    public List<Quote> loadQuotes(long bookId) {
        return (List<Quote>) localStorage.queryRecordsForBook(context.getApplicationContext(), LocalStorageCommon.RecordKind.QUOTE, bookId);
    }

    @Override
    public void addBookmark(long bookId, int position, @NonNull String chapterName, int pageNumber,
                            @Nullable ICompletionResultListener<Bookmark> listener) {
        localStorage.createBookmarkAsync(context.getApplicationContext(), bookId, position, chapterName, pageNumber, listener);
    }

    @Override
    public void removeBookmark(long recordId, @Nullable ICompletionResultListener<Long> listener) {
        // Removal shares one method with quotes: the record kind selects the record type, and
        // recordId is the row's own id, not the book id.
        localStorage.removeRecordAsync(context.getApplicationContext(), LocalStorageCommon.RecordKind.BOOKMARK, recordId, listener);
    }

    @Override
    public void addQuote(long bookId, int start, int end, @NonNull String startText,
                         @NonNull String endText, @Nullable ICompletionResultListener<Quote> listener) {
        // start and end give the quote's range, and startText and endText the text stored for its
        // two ends; updateQuote replaces the same fields by quote id.
        localStorage.createQuoteAsync(context.getApplicationContext(), bookId, start, end, startText, endText, listener);
    }

    @Override
    public void removeQuote(long recordId, @Nullable ICompletionResultListener<Long> listener) {
        localStorage.removeRecordAsync(context.getApplicationContext(), LocalStorageCommon.RecordKind.QUOTE, recordId, listener);
    }

    @Override
    public void updateQuote(long quoteId, int start, int end, @NonNull String startText,
                            @NonNull String endText, @Nullable ICompletionResultListener<Quote> listener) {
        localStorage.updateQuoteAsync(context.getApplicationContext(), quoteId,
                start, end, startText, endText, listener);

    }
}
