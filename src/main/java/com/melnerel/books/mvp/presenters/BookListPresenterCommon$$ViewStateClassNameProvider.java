/*
 * Names the view-state class for BookListPresenterCommon by passing its fully qualified name to
 * the MVP library base class.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class BookListPresenterCommon$$ViewStateClassNameProvider
        extends ViewStateClassNameProvider {
    public BookListPresenterCommon$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.IBookListView$$State");
    }
}
