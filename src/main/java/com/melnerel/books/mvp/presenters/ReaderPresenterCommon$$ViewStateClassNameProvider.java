/*
 * Points the Moxy framework at the same view-state class name that ReaderPresenter's provider
 * uses.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class ReaderPresenterCommon$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
  public ReaderPresenterCommon$$ViewStateClassNameProvider() {
    super("com.melnerel.books.mvp.views.IReaderMvpView$$State");
  }
}
