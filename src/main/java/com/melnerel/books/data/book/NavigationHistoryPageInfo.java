/*
 * Immutable pair of a read position and a page number, built only inside this package through its
 * package-private constructor.
 */
package com.melnerel.books.data.book;

public class NavigationHistoryPageInfo {
    private final int pageNumber;
    private final int readPosition;

    NavigationHistoryPageInfo(final int readPosition, final int pageNumber) {
        this.readPosition = readPosition;
        this.pageNumber = pageNumber;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
