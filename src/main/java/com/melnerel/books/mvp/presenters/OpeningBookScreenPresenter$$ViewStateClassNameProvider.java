/*
 * Tells the Moxy framework which view-state class backs OpeningBookScreenPresenter, by passing its
 * fully qualified class name.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class OpeningBookScreenPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
  public OpeningBookScreenPresenter$$ViewStateClassNameProvider() {
    super("com.melnerel.books.mvp.views.IOpeningBookScreenMVPView$$State");
  }
}
