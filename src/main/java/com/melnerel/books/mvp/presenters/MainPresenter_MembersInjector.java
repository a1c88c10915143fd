/*
 * Fills every injected field of a MainPresenter, both the four it inherits from
 * MainPresenterCommon and the six it declares itself. injectMembers first sets the inherited
 * fields through MainPresenterCommon_MembersInjector's static setters. It then sets the subclass
 * fields from the remaining providers. All nine providers are held from construction and queried
 * on every injectMembers call. contextProvider is queried twice, once for the inherited context
 * field and once for MainPresenter's own context2 field.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.cloud.CloudSyncManager;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.donate.PurchaseManager;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;
import com.melnerel.books.utils.InAppPurchaseService;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainPresenter_MembersInjector implements MembersInjector<MainPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  private final Provider<CloudSyncManager> cloudSyncManagerProvider;

  private final Provider<PurchaseManager> purchaseManagerProvider;

  private final Provider<InAppPurchaseService> inAppPurchaseServiceProvider;

  private final Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider;

  /**
   * This presenter is itself a dependency of MainPresenter, so it is obtained when injectMembers
   * runs rather than when this injector is built.
   */
  private final Provider<AppMigrationScreensPresenter> migrationScreensPresenterProvider;

  public MainPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<CloudSyncManager> cloudSyncManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<InAppPurchaseService> inAppPurchaseServiceProvider,
      Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider,
      Provider<AppMigrationScreensPresenter> migrationScreensPresenterProvider) {
    this.contextProvider = contextProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.cloudSyncManagerProvider = cloudSyncManagerProvider;
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.inAppPurchaseServiceProvider = inAppPurchaseServiceProvider;
    this.paramsInteractorProvider = paramsInteractorProvider;
    this.migrationScreensPresenterProvider = migrationScreensPresenterProvider;
  }

  public static MembersInjector<MainPresenter> create(
      Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<CloudSyncManager> cloudSyncManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<InAppPurchaseService> inAppPurchaseServiceProvider,
      Provider<AppMigrationScreensParamsInteractor> paramsInteractorProvider,
      Provider<AppMigrationScreensPresenter> migrationScreensPresenterProvider) {
    return new MainPresenter_MembersInjector(
        contextProvider,
        userSettingsProvider,
        bookManagerProvider,
        statisticsHelperProvider,
        cloudSyncManagerProvider,
        purchaseManagerProvider,
        inAppPurchaseServiceProvider,
        paramsInteractorProvider,
        migrationScreensPresenterProvider);
  }

  /**
   * One injection makes ten get calls: one per provider, plus a second read of contextProvider.
   */
  @Override
  public void injectMembers(MainPresenter instance) {
    // Inherited fields are set before the subclass fields. Reusing the common injector's setters
    // keeps the assignment logic for MainPresenterCommon's fields in one place.
    MainPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    MainPresenterCommon_MembersInjector.injectUserSettings(instance, userSettingsProvider.get());
    MainPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    MainPresenterCommon_MembersInjector.injectStatisticsHelper(
        instance, statisticsHelperProvider.get());
    // This second get on contextProvider feeds context2. context and context2 refer to the same
    // object only if the provider returns the same instance on each call.
    injectAppContext(instance, contextProvider.get());
    injectSyncManager(instance, cloudSyncManagerProvider.get());
    injectPurchaseManager(instance, purchaseManagerProvider.get());
    injectInAppPurchaseService(instance, inAppPurchaseServiceProvider.get());
    injectAppMigrationScreensParamsInteractor(instance, paramsInteractorProvider.get());
    injectAppMigrationScreensPresenter(instance, migrationScreensPresenterProvider.get());
  }

  /**
   * Has the same name as MainPresenterCommon_MembersInjector.injectAppContext but writes a
   * different field, context2. The inherited context field is only reached through the
   * class-qualified call above.
   */
  public static void injectAppContext(MainPresenter instance, Context context) {
    instance.context2 = context;
  }

  public static void injectSyncManager(
      MainPresenter instance, CloudSyncManager syncManager) {
    instance.cloudSyncManager = syncManager;
  }

  public static void injectPurchaseManager(
      MainPresenter instance, PurchaseManager purchaseManager) {
    instance.purchaseManager = purchaseManager;
  }

  public static void injectInAppPurchaseService(
      MainPresenter instance, InAppPurchaseService inAppPurchaseService) {
    instance.inAppPurchaseService = inAppPurchaseService;
  }

  public static void injectAppMigrationScreensParamsInteractor(
      MainPresenter instance,
      AppMigrationScreensParamsInteractor migrationScreensParamsInteractor) {
    instance.migrationScreensParamsInteractor = migrationScreensParamsInteractor;
  }

  public static void injectAppMigrationScreensPresenter(
      MainPresenter instance, AppMigrationScreensPresenter migrationScreensPresenter) {
    instance.migrationScreensPresenter = migrationScreensPresenter;
  }
}
