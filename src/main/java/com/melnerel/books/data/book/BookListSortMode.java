/*
 * Sort orders for the book list by date, title or author.
 */
package com.melnerel.books.data.book;

public enum BookListSortMode {
    BY_DATE_DESC, BY_DATE_ASC, BY_TITLE_ASC, BY_TITLE_DESC, BY_AUTHOR_ASC
}
