/*
 * Gives the MVP library the fully qualified name of the view-state class that backs
 * InteractiveCatPresenter.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class InteractiveCatPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
    public InteractiveCatPresenter$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.IInteractiveCatMvpView$$State");
    }
}
