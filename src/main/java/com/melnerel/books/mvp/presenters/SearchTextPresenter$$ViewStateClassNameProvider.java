/*
 * Supplies the fully qualified name of the search text view's state class to the base provider.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class SearchTextPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
    public SearchTextPresenter$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.ISearchTextView$$State");
    }
}
