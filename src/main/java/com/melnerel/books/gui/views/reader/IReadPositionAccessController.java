/*
 * Decides whether a given position in a book may be reached.
 */
package com.melnerel.books.gui.views.reader;

import android.support.annotation.NonNull;

import com.melnerel.books.data.book.Book;

public interface IReadPositionAccessController {
    boolean isBookPositionAccessible(@NonNull Book book, int position);
}
