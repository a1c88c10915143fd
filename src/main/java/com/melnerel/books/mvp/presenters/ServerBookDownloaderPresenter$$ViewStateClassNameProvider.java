/*
 * Supplies the MVP library with the class name of the view state used for
 * ServerBookDownloaderPresenter, passing it to the base constructor.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class ServerBookDownloaderPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider
{
  public ServerBookDownloaderPresenter$$ViewStateClassNameProvider()
  {
    super("com.melnerel.books.mvp.views.IServerBookDownloadMvpView$$State");
  }
}
