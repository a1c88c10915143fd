/*
 * Fills the statisticsHelper and userSettings fields of a RateUsPresenter from two providers held
 * since construction. injectMembers reads each provider once and passes the value to a static
 * setter. The setters are public, so a single field can also be set alone. The InterAppUtils
 * dependency is not handled here; it arrives through the RateUsPresenter constructor.
 */
package com.melnerel.books.mvp.presenters;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RateUsPresenter_MembersInjector implements MembersInjector<RateUsPresenter> {
  private final Provider<StatisticsHelper> statisticsHelperProvider;

  private final Provider<UserSettings> userSettingsProvider;

  public RateUsPresenter_MembersInjector(
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider) {
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  public static MembersInjector<RateUsPresenter> create(
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider) {
    return new RateUsPresenter_MembersInjector(statisticsHelperProvider, userSettingsProvider);
  }

  @Override
  public void injectMembers(RateUsPresenter instance) {
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
  }

  public static void injectStatisticsHelper(
      RateUsPresenter instance, StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }

  public static void injectUserSettings(RateUsPresenter instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }
}
