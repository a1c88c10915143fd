/*
 * Wraps an optional IReadPositionAccessController and turns page moves into position checks; with
 * no controller, every position is accessible.
 */
package com.melnerel.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.book.Book;
import com.melnerel.books.utils.Log;

public class PageScrollAccessChecker implements IReadPositionAccessController {
    public static final String TAG = PageScrollAccessChecker.class.getSimpleName();
    @Nullable
    private final IReadPositionAccessController accessChecker;

    PageScrollAccessChecker(@Nullable IReadPositionAccessController accessChecker) {
        this.accessChecker = accessChecker;
    }

    /**
     * The next page starts right after the current page end, e.g. end 499 checks position 500.
     */
    public boolean hasAccessToNextPage(@NonNull Book book) {
        return this.accessChecker == null || this.accessChecker.isBookPositionAccessible(book, book.getPageEndPosition() + 1);
    }

    /**
     * The previous page ends right before the read position, e.g. read position 120 checks 119.
     */
    public boolean hasAccessToPreviousPage(@NonNull Book book) {
        return this.accessChecker == null || this.accessChecker.isBookPositionAccessible(book, book.getReadPosition() - 1);
    }

    /**
     * Maps ScrollCloser targets to positions. TO_NOTHING is always allowed. Any value other than
     * TO_PREV or TO_NEXT is logged and refused, but only when a controller is present.
     */
    public boolean isAllowedToScroll(@NonNull Book book, int scrollTo) {
        if (this.accessChecker != null && scrollTo != ScrollCloser.TO_NOTHING) {
            final int pos;
            switch (scrollTo) {
                case ScrollCloser.TO_PREV:
                    pos = book.getReadPosition() - 1;
                    break;
                case ScrollCloser.TO_NEXT:
                    pos = book.getPageEndPosition() + 1;
                    break;
                default: {
                    Log.w(TAG, "Incorrect parameters");
                    return false;
                }
            }
            return this.accessChecker.isBookPositionAccessible(book, pos);
        }
        return true;
    }

    @Override
    public boolean isBookPositionAccessible(@NonNull Book book, int bookPosition) {
        return this.accessChecker == null || this.accessChecker.isBookPositionAccessible(book, bookPosition);
    }
}
