/*
 * Fills the four injected fields of a MainPresenterCommon from Dagger providers. The constructor
 * or create stores one Provider per dependency. injectMembers then calls get on each provider in a
 * fixed order and hands the result to a static setter, which writes the field directly. The
 * setters are public and static, so MainPresenter_MembersInjector reuses them to fill the fields a
 * MainPresenter inherits.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainPresenterCommon_MembersInjector implements MembersInjector<MainPresenterCommon> {
  private final Provider<Context> contextProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  public MainPresenterCommon_MembersInjector(
      Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    this.contextProvider = contextProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
  }

  public static MembersInjector<MainPresenterCommon> create(
      Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    return new MainPresenterCommon_MembersInjector(
        contextProvider, userSettingsProvider, bookManagerProvider, statisticsHelperProvider);
  }

  @Override
  public void injectMembers(MainPresenterCommon instance) {
    // The injector keeps no copy of what a provider returns, so a second injectMembers call reads
    // all four providers again. Whether get hands back a shared or a new object depends on the
    // provider's binding.
    injectAppContext(instance, contextProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
  }

  public static void injectAppContext(MainPresenterCommon instance, Context appContext) {
    // Assigns the field directly, so the target field must not be private and must be reachable
    // from this package. No null check is done, so a null from the provider is stored as is.
    instance.context = appContext;
  }

  public static void injectUserSettings(
      MainPresenterCommon instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  public static void injectBookManager(MainPresenterCommon instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectStatisticsHelper(
      MainPresenterCommon instance, StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }
}
