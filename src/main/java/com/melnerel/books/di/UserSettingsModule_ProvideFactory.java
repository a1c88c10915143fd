/*
 * Adapts UserSettingsModule to Dagger's Factory interface for the component.
 */
package com.melnerel.books.di;

import com.melnerel.books.data.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserSettingsModule_ProvideFactory implements Factory<UserSettings> {
  private final UserSettingsModule module;

  public UserSettingsModule_ProvideFactory(UserSettingsModule module) {
    this.module = module;
  }

  @Override
  public UserSettings get() {
    // Asks the module on every call for its stored settings. A null return throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideUserSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserSettings> create(UserSettingsModule module) {
    return new UserSettingsModule_ProvideFactory(module);
  }
}
