/*
 * Fills the four injected fields of a ReaderPresenter from providers held since construction.
 * injectMembers reads each provider once and hands the value to a public static setter that writes
 * the package-visible field, so any one field can also be set alone. All four setters assign
 * without checks, so a null from a provider is stored as null.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReaderPresenter_MembersInjector implements MembersInjector<ReaderPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider;

  private final Provider<AppMigrationScreensPresenter> migrationScreensPresenterProvider;

  public ReaderPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider,
      Provider<AppMigrationScreensPresenter> migrationScreensPresenterProvider) {
    this.contextProvider = contextProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.paramsInteractorProvider = paramsInteractorProvider;
    this.migrationScreensPresenterProvider = migrationScreensPresenterProvider;
  }

  public static MembersInjector<ReaderPresenter> create(
      Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider,
      Provider<AppMigrationScreensPresenter> migrationScreensPresenterProvider) {
    return new ReaderPresenter_MembersInjector(
        contextProvider, userSettingsProvider, paramsInteractorProvider, migrationScreensPresenterProvider);
  }

  @Override
  public void injectMembers(ReaderPresenter instance) {
    // This injector keeps no copy of what the providers return, so a second injectMembers call
    // reads all four providers again. Each get may return a shared or a new instance, depending on
    // the provider.
    injectAppContext(instance, contextProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
    injectAppMigrationScreensParamsInteractor(instance, paramsInteractorProvider.get());
    injectAppMigrationScreensPresenter(instance, migrationScreensPresenterProvider.get());
  }

  /**
   * Writes the context field that ReaderPresenter declares.
   */
  public static void injectAppContext(ReaderPresenter instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectUserSettings(
      ReaderPresenter instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  public static void injectAppMigrationScreensParamsInteractor(
      ReaderPresenter instance,
      AppMigrationScreensParamsInteractor appMigrationScreensParamsInteractor) {
    instance.appMigrationScreensParamsInteractor = appMigrationScreensParamsInteractor;
  }

  public static void injectAppMigrationScreensPresenter(
      ReaderPresenter instance,
      AppMigrationScreensPresenter appMigrationScreensPresenter) {
    instance.appMigrationScreensPresenter = appMigrationScreensPresenter;
  }
}
