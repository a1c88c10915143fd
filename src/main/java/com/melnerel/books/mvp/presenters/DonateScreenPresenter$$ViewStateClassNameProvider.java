/*
 * Gives the MVP library the fully qualified name of the view-state class that backs
 * DonateScreenPresenter.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class DonateScreenPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
    public DonateScreenPresenter$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.IDonateScreenMvpView$$State");
    }
}
