/*
 * Gives the MVP library the fully qualified name of the view-state class that backs
 * ExportUserDataPresenter.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class ExportUserDataPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
    public ExportUserDataPresenter$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.IExportUserDataMvpView$$State");
    }
}
