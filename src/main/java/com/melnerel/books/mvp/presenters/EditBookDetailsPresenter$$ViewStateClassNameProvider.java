/*
 * Gives the MVP library the fully qualified name of the view-state class that backs
 * EditBookDetailsPresenter.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class EditBookDetailsPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
    public EditBookDetailsPresenter$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.IEditBookDetailsMvpView$$State");
    }
}
