/*
 * Factory that builds the migration params interactor by fetching UserSettings from its provider
 * and passing it to the module method.
 */
package com.melnerel.books.di;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppMigrationManagerModule_ProvideFactory
    implements Factory<AppMigrationScreensParamsInteractor> {
  private final AppMigrationManagerModule module;

  private final Provider<UserSettings> userSettingsProvider;

  public AppMigrationManagerModule_ProvideFactory(
      AppMigrationManagerModule module, Provider<UserSettings> userSettingsProvider) {
    this.module = module;
    this.userSettingsProvider = userSettingsProvider;
  }

  @Override
  public AppMigrationScreensParamsInteractor get() {
    // This factory caches nothing itself: each get asks the provider for UserSettings and calls
    // the module again. A null from the module becomes a NullPointerException with the message
    // below.
    return Preconditions.checkNotNull(
        module.provideAppMigrationInteractor(userSettingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppMigrationScreensParamsInteractor> create(
      AppMigrationManagerModule module, Provider<UserSettings> userSettingsProvider) {
    return new AppMigrationManagerModule_ProvideFactory(module, userSettingsProvider);
  }

  /**
   * Proxies {@link AppMigrationManagerModule#provideAppMigrationInteractor(UserSettings)}.
   */
  public static AppMigrationScreensParamsInteractor proxyProvide(
      AppMigrationManagerModule instance, UserSettings userSettings) {
    // Direct call to the module with no null check, for callers that already hold both arguments.
    return instance.provideAppMigrationInteractor(userSettings);
  }
}
