/*
 * Maps MainPresenter to its view state class by handing the base provider that class's fully
 * qualified name.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class MainPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {

    public MainPresenter$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.IMainView$$State");
    }

}
