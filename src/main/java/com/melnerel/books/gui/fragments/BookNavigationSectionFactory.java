/*
 * Builds the list fragment for one navigation section: the section type picks the concrete
 * fragment class, and the book id is stored in its arguments under the shared ARG_LONG_BOOK_ID
 * key, which the section fragment later uses to look the book up again.
 */
package com.melnerel.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.melnerel.books.data.book.BookInfo;

public class BookNavigationSectionFactory {

    @NonNull
    public BookNavigationSectionFragment createFragment(@NonNull BookNavigationSectionFragment.SectionType sectionType, @NonNull BookInfo bookInfo) {
        BookNavigationSectionFragment fragment = null;
        switch (sectionType) {
            case ST_CHAPTERS:
                fragment = new ChapterListFragment();
                break;
            case ST_BOOKMARKS:
                fragment = new BookmarkListFragment();
                break;
            case ST_QUOTES:
                fragment = new QuoteListFragment();
                break;
        }
        // Set fragment arguments
        Bundle fragmentArguments = new Bundle();
        // Only the id is passed, so each section fragment reloads the book itself in loadBook.
        fragmentArguments.putLong(BookNavigationSectionFragment.ARG_LONG_BOOK_ID, bookInfo.getId());
        fragment.setArguments(fragmentArguments);

        return fragment;
    }
}
