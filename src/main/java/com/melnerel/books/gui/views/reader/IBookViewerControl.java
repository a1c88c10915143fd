/*
 * Lets callers free the viewer, assign a book, and report rendered pages.
 */
package com.melnerel.books.gui.views.reader;

import android.support.annotation.Nullable;

import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.IPageRenderListener;

public interface IBookViewerControl extends IPageRenderListener {

    void free();
    void setBook(@Nullable Book book);
}
