/*
 * Dagger members injector for AppInitializerPresenter. It holds one Provider per @Inject field and
 * assigns each field directly, which works because those fields are package-visible in the same
 * package. Whether instances are shared between presenters depends on the bindings' scopes. The
 * static inject methods each set a single field and can be used on their own.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppInitializerPresenter_MembersInjector implements MembersInjector<AppInitializerPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider;

  private final Provider<AppMigrationBannerPresenter> bannerPresenterProvider;

  /**
   * Providers are only stored here; values are obtained only when injectMembers runs.
   */
  public AppInitializerPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider,
      Provider<AppMigrationBannerPresenter> bannerPresenterProvider) {
    this.contextProvider = contextProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.paramsInteractorProvider = paramsInteractorProvider;
    this.bannerPresenterProvider = bannerPresenterProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<AppInitializerPresenter> create(
      Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider,
      Provider<AppMigrationBannerPresenter> bannerPresenterProvider) {
    return new AppInitializerPresenter_MembersInjector(
        contextProvider,
        userSettingsProvider,
        bookManagerProvider,
        paramsInteractorProvider,
        bannerPresenterProvider);
  }

  @Override
  public void injectMembers(AppInitializerPresenter instance) {
    // Fields are filled in this order: context, user settings, book manager, params interactor,
    // banner presenter. Each provider's get is called once per injectMembers call.
    injectAppContext(instance, contextProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectAppMigrationScreensParamsInteractor(instance, paramsInteractorProvider.get());
    injectAppMigrationBannerPresenter(instance, bannerPresenterProvider.get());
  }

  /**
   * Sets the presenter's context field, which AppInitializerPresenter later hands to the base
   * init.
   */
  public static void injectAppContext(AppInitializerPresenter instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectUserSettings(AppInitializerPresenter instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  public static void injectBookManager(AppInitializerPresenter instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectAppMigrationScreensParamsInteractor(
      AppInitializerPresenter instance, AppMigrationScreensParamsInteractor paramsInteractor) {
    instance.paramsInteractor = paramsInteractor;
  }

  public static void injectAppMigrationBannerPresenter(
      AppInitializerPresenter instance, AppMigrationBannerPresenter bannerPresenter) {
    instance.bannerPresenter = bannerPresenter;
  }
}
