/*
 * Names, for the Moxy framework, the view-state class that RateUsPresenter's view commands go
 * through.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class RateUsPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
  public RateUsPresenter$$ViewStateClassNameProvider() {
    super("com.melnerel.books.mvp.views.IRateUsMvpView$$State");
  }
}
