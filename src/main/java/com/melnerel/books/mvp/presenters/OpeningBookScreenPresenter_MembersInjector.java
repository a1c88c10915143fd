/*
 * Sets the context and userSettings fields of an OpeningBookScreenPresenter from two providers,
 * reading each provider once per injectMembers call. The static setters write the package-visible
 * fields directly, and each can be called alone to set a single field.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.data.UserSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpeningBookScreenPresenter_MembersInjector implements MembersInjector<OpeningBookScreenPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<UserSettings> userSettingsProvider;

  public OpeningBookScreenPresenter_MembersInjector(
      Provider<Context> contextProvider, Provider<UserSettings> userSettingsProvider) {
    this.contextProvider = contextProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  public static MembersInjector<OpeningBookScreenPresenter> create(
      Provider<Context> contextProvider, Provider<UserSettings> userSettingsProvider) {
    return new OpeningBookScreenPresenter_MembersInjector(contextProvider, userSettingsProvider);
  }

  @Override
  public void injectMembers(OpeningBookScreenPresenter instance) {
    // Order has no effect here, because the two setters touch separate fields and neither reads
    // the other.
    injectContext(instance, contextProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
  }

  public static void injectContext(
      OpeningBookScreenPresenter instance, Context context) {
    instance.context = context;
  }

  public static void injectUserSettings(
      OpeningBookScreenPresenter instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }
}
