/*
 * Names, for the Moxy framework, the view-state class that ReaderPresenter's commands are routed
 * through.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class ReaderPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
  public ReaderPresenter$$ViewStateClassNameProvider() {
    super("com.melnerel.books.mvp.views.IReaderMvpView$$State");
  }
}
