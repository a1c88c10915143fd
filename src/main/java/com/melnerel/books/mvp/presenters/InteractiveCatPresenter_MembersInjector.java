/*
 * Dagger member injector for InteractiveCatPresenter. It holds a provider for the single injected
 * field and assigns its value directly during injectMembers. create and the static
 * injectStatisticsHelper let a component build the injector or set the field without one.
 */
package com.melnerel.books.mvp.presenters;

import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractiveCatPresenter_MembersInjector
    implements MembersInjector<InteractiveCatPresenter> {
  private final Provider<StatisticsHelper> statisticsHelperProvider;
  public InteractiveCatPresenter_MembersInjector(
      Provider<StatisticsHelper> statisticsHelperProvider) {
    this.statisticsHelperProvider = statisticsHelperProvider;
  }

  public static MembersInjector<InteractiveCatPresenter> create(
      Provider<StatisticsHelper> statisticsHelperProvider) {
    return new InteractiveCatPresenter_MembersInjector(statisticsHelperProvider);
  }

  @Override
  public void injectMembers(InteractiveCatPresenter instance) {
    // Calls get once per injection, so the component's scoping decides whether the helper is
    // shared.
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
  }

  public static void injectStatisticsHelper(
      InteractiveCatPresenter instance, StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }
}
