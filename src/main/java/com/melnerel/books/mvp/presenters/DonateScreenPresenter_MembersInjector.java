/*
 * Dagger member injector for DonateScreenPresenter. It holds one provider per injected field. In
 * injectMembers it takes a value from each provider and assigns it straight to the presenter's
 * field. The static inject methods let a component set a single field without an injector
 * instance, and create is a factory that takes the same arguments as the constructor. Each
 * provider's get is called once per injection, so the component's scoping decides whether
 * instances are shared or new.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.donate.PurchaseManager;
import com.melnerel.books.utils.InAppPurchaseService;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DonateScreenPresenter_MembersInjector
    implements MembersInjector<DonateScreenPresenter> {
  /**
   * Providers are kept rather than values, so each injectMembers call asks the component for
   * instances at that moment.
   */
  private final Provider<Context> contextProvider;
  private final Provider<StatisticsHelper> statisticsHelperProvider;
  private final Provider<PurchaseManager> purchaseManagerProvider;
  private final Provider<InAppPurchaseService> inAppPurchaseServiceProvider;
  private final Provider<UserSettings> userSettingsProvider;
  public DonateScreenPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<InAppPurchaseService> inAppPurchaseServiceProvider,
      Provider<UserSettings> userSettingsProvider) {
    this.contextProvider = contextProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.inAppPurchaseServiceProvider = inAppPurchaseServiceProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  public static MembersInjector<DonateScreenPresenter> create(
      Provider<Context> contextProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<InAppPurchaseService> inAppPurchaseServiceProvider,
      Provider<UserSettings> userSettingsProvider) {
    return new DonateScreenPresenter_MembersInjector(
        contextProvider,
        statisticsHelperProvider,
        purchaseManagerProvider,
        inAppPurchaseServiceProvider,
        userSettingsProvider);
  }

  @Override
  public void injectMembers(DonateScreenPresenter instance) {
    // The fields are assigned directly, so this class has to stay in the presenter's package,
    // because those fields have default access.
    injectAppContext(instance, contextProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
    injectPurchaseManager(instance, purchaseManagerProvider.get());
    injectInAppPurchaseService(instance, inAppPurchaseServiceProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
  }

  /**
   * The parameter is called appContext but it fills the field named context.
   */
  public static void injectAppContext(DonateScreenPresenter instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectStatisticsHelper(
      DonateScreenPresenter instance, StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }

  public static void injectPurchaseManager(
      DonateScreenPresenter instance, PurchaseManager purchaseManager) {
    instance.purchaseManager = purchaseManager;
  }

  public static void injectInAppPurchaseService(
      DonateScreenPresenter instance, InAppPurchaseService inAppPurchaseService) {
    instance.inAppPurchaseService = inAppPurchaseService;
  }

  public static void injectUserSettings(
      DonateScreenPresenter instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }
}
