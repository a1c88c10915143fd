/*
 * Factory that gives a new AppMigrationBannerPresenter on each get by passing the interactor from
 * its provider to the module.
 */
package com.melnerel.books.di;

import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;
import com.melnerel.books.mvp.presenters.AppMigrationBannerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppMigrationScreensPresenterModule_ProvideBannerPresenterFactory
    implements Factory<AppMigrationBannerPresenter> {
  private final AppMigrationScreensPresenterModule module;

  private final Provider<AppMigrationScreensParamsInteractor> interactorProvider;

  public AppMigrationScreensPresenterModule_ProvideBannerPresenterFactory(
      AppMigrationScreensPresenterModule module,
      Provider<AppMigrationScreensParamsInteractor> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public AppMigrationBannerPresenter get() {
    // The interactor provider is asked on every call, and nothing is cached here. A null from the
    // module becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideBannerPresenter(interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppMigrationBannerPresenter> create(
      AppMigrationScreensPresenterModule module,
      Provider<AppMigrationScreensParamsInteractor> interactorProvider) {
    return new AppMigrationScreensPresenterModule_ProvideBannerPresenterFactory(
        module, interactorProvider);
  }

  /**
   * Proxies {@link AppMigrationScreensPresenterModule#provideBannerPresenter(
   *AppMigrationScreensParamsInteractor)}.
   */
  public static AppMigrationBannerPresenter proxyProvideBannerPresenter(
      AppMigrationScreensPresenterModule instance,
      AppMigrationScreensParamsInteractor interactor) {
    // Calls the module directly, skipping both the provider lookup and the null check.
    return instance.provideBannerPresenter(interactor);
  }
}
