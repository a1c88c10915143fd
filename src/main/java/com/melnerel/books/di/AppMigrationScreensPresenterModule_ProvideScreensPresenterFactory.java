/*
 * Factory for AppMigrationScreensPresenter that gathers Context, UserSettings and the params
 * interactor from three providers. It passes them to the module on every get, so each call builds
 * a new presenter.
 */
package com.melnerel.books.di;

import android.content.Context;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;
import com.melnerel.books.mvp.presenters.AppMigrationScreensPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppMigrationScreensPresenterModule_ProvideScreensPresenterFactory
    implements Factory<AppMigrationScreensPresenter> {
  private final AppMigrationScreensPresenterModule module;

  /**
   * Providers are held instead of values, so each get reads the graph's binding at call time.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSettings> settingsProvider;

  private final Provider<AppMigrationScreensParamsInteractor> interactorProvider;

  public AppMigrationScreensPresenterModule_ProvideScreensPresenterFactory(
      AppMigrationScreensPresenterModule module,
      Provider<Context> contextProvider,
      Provider<UserSettings> settingsProvider,
      Provider<AppMigrationScreensParamsInteractor> interactorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public AppMigrationScreensPresenter get() {
    // The providers are called in the parameter order of provideScreensPresenter: context,
    // settings, interactor. The module reads resources from that context during this call.
    return Preconditions.checkNotNull(
        module.provideScreensPresenter(
            contextProvider.get(), settingsProvider.get(), interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppMigrationScreensPresenter> create(
      AppMigrationScreensPresenterModule module,
      Provider<Context> contextProvider,
      Provider<UserSettings> settingsProvider,
      Provider<AppMigrationScreensParamsInteractor> interactorProvider) {
    return new AppMigrationScreensPresenterModule_ProvideScreensPresenterFactory(
        module, contextProvider, settingsProvider, interactorProvider);
  }

  /**
   * Proxies {@link AppMigrationScreensPresenterModule#provideScreensPresenter(Context,
   * UserSettings, AppMigrationScreensParamsInteractor)}.
   */
  public static AppMigrationScreensPresenter proxyProvideScreensPresenter(
      AppMigrationScreensPresenterModule instance,
      Context context,
      UserSettings settings,
      AppMigrationScreensParamsInteractor interactor) {
    // Direct call with no null check.
    return instance.provideScreensPresenter(context, settings, interactor);
  }
}
