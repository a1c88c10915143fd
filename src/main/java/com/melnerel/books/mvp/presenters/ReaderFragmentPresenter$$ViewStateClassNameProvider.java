/*
 * Gives the Moxy framework the fully qualified name of the view-state class used by
 * ReaderFragmentPresenter.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class ReaderFragmentPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
  public ReaderFragmentPresenter$$ViewStateClassNameProvider() {
    super("com.melnerel.books.mvp.views.IReaderFragmentMvpView$$State");
  }
}
