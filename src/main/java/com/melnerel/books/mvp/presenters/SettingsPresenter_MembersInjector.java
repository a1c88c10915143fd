/*
 * Assigns SettingsPresenter's three injected fields from Dagger providers. injectMembers asks each
 * provider for a value on every call, in the order context, sync manager, statistics helper, and
 * writes them straight into the presenter's package-private fields. The static inject methods set
 * a single field directly, and create builds an injector from the three providers.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.cloud.CloudSyncManager;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsPresenter_MembersInjector implements MembersInjector<SettingsPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<CloudSyncManager> cloudSyncManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  public SettingsPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<CloudSyncManager> cloudSyncManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    this.contextProvider = contextProvider;
    this.cloudSyncManagerProvider = cloudSyncManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
  }

  public static MembersInjector<SettingsPresenter> create(
      Provider<Context> contextProvider,
      Provider<CloudSyncManager> cloudSyncManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    return new SettingsPresenter_MembersInjector(
        contextProvider, cloudSyncManagerProvider, statisticsHelperProvider);
  }

  @Override
  public void injectMembers(SettingsPresenter instance) {
    // A fresh get on each provider per call, so what an instance receives depends on each
    // provider's own scoping.
    injectAppContext(instance, contextProvider.get());
    injectSyncManager(instance, cloudSyncManagerProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
  }

  public static void injectAppContext(SettingsPresenter instance, Context appContext) {
    instance.appContext = appContext;
  }

  public static void injectSyncManager(SettingsPresenter instance, CloudSyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectStatisticsHelper(SettingsPresenter instance, StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }
}
