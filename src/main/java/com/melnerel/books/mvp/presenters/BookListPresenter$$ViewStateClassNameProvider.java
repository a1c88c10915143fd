/*
 * Names the generated view-state class that backs the book list view for this presenter.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class BookListPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
	public BookListPresenter$$ViewStateClassNameProvider() {
		super("com.melnerel.books.mvp.views.IBookListView$$State");
	}
}
