/*
 * Wires the app's object graph from Dagger factories. The Builder collects eight modules, and the
 * constructor turns each module's provide method into a cached provider. Those providers feed one
 * members injector per presenter, and each presenter gets its fields filled by calling the
 * matching inject method. The two child components, for user data export and for app migration
 * screens, are inner classes that reuse the parent's cached providers. So context, book manager,
 * settings and the other singletons are the same instance in parent and children, while the
 * providers the children build themselves are not cached.
 */
package com.melnerel.books.di;

import android.content.Context;

import com.melnerel.books.cloud.CloudSyncManager;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.donate.PurchaseManager;
import com.melnerel.books.data.export.UserDataExporter;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;
import com.melnerel.books.mvp.presenters.AppInitializerPresenter;
import com.melnerel.books.mvp.presenters.AppInitializerPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.AppMigrationBannerPresenter;
import com.melnerel.books.mvp.presenters.AppMigrationScreensPresenter;
import com.melnerel.books.mvp.presenters.BookListPresenter;
import com.melnerel.books.mvp.presenters.BookListPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.DonateScreenPresenter;
import com.melnerel.books.mvp.presenters.DonateScreenPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.ExportUserDataPresenter;
import com.melnerel.books.mvp.presenters.ExportUserDataPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.InteractiveCatPresenter;
import com.melnerel.books.mvp.presenters.InteractiveCatPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.MainPresenter;
import com.melnerel.books.mvp.presenters.MainPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.OpeningBookScreenPresenter;
import com.melnerel.books.mvp.presenters.OpeningBookScreenPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.RateUsPresenter;
import com.melnerel.books.mvp.presenters.RateUsPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.ReaderPresenter;
import com.melnerel.books.mvp.presenters.ReaderPresenter_MembersInjector;
import com.melnerel.books.mvp.presenters.SettingsPresenter;
import com.melnerel.books.mvp.presenters.SettingsPresenter_MembersInjector;
import com.melnerel.books.utils.InAppPurchaseService;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field here wraps a module factory in DoubleCheck. The module's provide method
   * therefore runs at most once, and every later get returns that same object to all injectors and
   * both child components.
   */
  private Provider<Context> provideContextProvider;

  private Provider<BookManager> provideBookManagerProvider;

  private Provider<UserSettings> provideUserSettingsProvider;

  private Provider<CloudSyncManager> provideCloudSyncManagerProvider;

  private Provider<StatisticsHelper> provideStatisticsHelperProvider;

  private Provider<AppMigrationScreensParamsInteractor> provideAppMigrationInteractorProvider;

  private Provider<PurchaseManager> providePurchaseManagerProvider;

  private Provider<InAppPurchaseService> providePurchaseServiceProvider;

  /**
   * One injector per presenter type injected directly on this component. Each injector holds the
   * providers for that presenter's fields, not the values, so no object is created just by
   * building it.
   */
  private MembersInjector<SettingsPresenter> settingsPresenterMembersInjector;

  private MembersInjector<DonateScreenPresenter> donateScreenPresenterMembersInjector;

  private MembersInjector<RateUsPresenter> rateUsPresenterMembersInjector;

  private MembersInjector<BookListPresenter> bookListPresenterMembersInjector;

  private MembersInjector<OpeningBookScreenPresenter> openingBookScreenPresenterMembersInjector;

  private MembersInjector<InteractiveCatPresenter> interactiveCatPresenterMembersInjector;

  /**
   * Private, so the only way in is builder().build(), which has already checked that every module
   * is set.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters because a provider passed to another factory must already be
   * assigned, or that factory keeps a null. For example, the settings provider is set before the
   * migration interactor provider that takes it. Nothing is created here, since DoubleCheck
   * providers call their factory only on the first get.
   */
  private void initialize(final Builder builder) {
    this.provideContextProvider =
        DoubleCheck.provider(AppContextModule_ProvideFactory.create(builder.appContextModule));
    this.provideBookManagerProvider =
        DoubleCheck.provider(BookManagerModule_ProvideFactory.create(builder.bookManagerModule));
    this.provideUserSettingsProvider =
        DoubleCheck.provider(UserSettingsModule_ProvideFactory.create(builder.userSettingsModule));
    this.provideCloudSyncManagerProvider =
        DoubleCheck.provider(
            CloudSyncManagerModule_ProvideFactory.create(builder.cloudSyncManagerModule));
    this.provideStatisticsHelperProvider =
        DoubleCheck.provider(
            StatisticsHelperModule_ProvideFactory.create(builder.statisticsHelperModule));
    // The only parent singleton built from another one: its factory is handed the settings
    // provider, which is why that provider is assigned earlier.
    this.provideAppMigrationInteractorProvider =
        DoubleCheck.provider(
            AppMigrationManagerModule_ProvideFactory.create(
                builder.appMigrationManagerModule, provideUserSettingsProvider));
    this.providePurchaseManagerProvider =
        DoubleCheck.provider(
            PurchaseManagerModule_ProvideFactory.create(builder.purchaseManagerModule));
    this.providePurchaseServiceProvider =
        DoubleCheck.provider(
            PurchaseServiceModule_ProvideFactory.create(builder.purchaseServiceModule));
    // Injectors are given providers rather than values. For the DoubleCheck providers above, every
    // presenter injected at any time gets the same instance.
    this.settingsPresenterMembersInjector =
        SettingsPresenter_MembersInjector.create(
            provideContextProvider, provideCloudSyncManagerProvider,
            provideStatisticsHelperProvider);
    this.donateScreenPresenterMembersInjector =
        DonateScreenPresenter_MembersInjector.create(
            provideContextProvider,
            provideStatisticsHelperProvider,
            providePurchaseManagerProvider,
            providePurchaseServiceProvider,
            provideUserSettingsProvider);
    this.rateUsPresenterMembersInjector =
        RateUsPresenter_MembersInjector.create(
            provideStatisticsHelperProvider, provideUserSettingsProvider);
    this.bookListPresenterMembersInjector =
        BookListPresenter_MembersInjector.create(
            provideContextProvider,
            provideBookManagerProvider,
            provideStatisticsHelperProvider,
            provideUserSettingsProvider,
            provideCloudSyncManagerProvider);
    this.openingBookScreenPresenterMembersInjector =
        OpeningBookScreenPresenter_MembersInjector.create(
            provideContextProvider, provideUserSettingsProvider);
    this.interactiveCatPresenterMembersInjector =
        InteractiveCatPresenter_MembersInjector.create(provideStatisticsHelperProvider);
  }

  /**
   * A presenter's injected fields stay unset until it is passed to its inject method.
   */
  @Override
  public void inject(SettingsPresenter settingsPresenter) {
    settingsPresenterMembersInjector.injectMembers(settingsPresenter);
  }

  @Override
  public void inject(DonateScreenPresenter donateScreenPresenter) {
    donateScreenPresenterMembersInjector.injectMembers(donateScreenPresenter);
  }

  @Override
  public void inject(RateUsPresenter rateUsPresenter) {
    rateUsPresenterMembersInjector.injectMembers(rateUsPresenter);
  }

  @Override
  public void inject(BookListPresenter bookListPresenter) {
    bookListPresenterMembersInjector.injectMembers(bookListPresenter);
  }

  @Override
  public void inject(OpeningBookScreenPresenter openingBookScreenPresenter) {
    openingBookScreenPresenterMembersInjector.injectMembers(openingBookScreenPresenter);
  }

  @Override
  public void inject(InteractiveCatPresenter interactiveCatPresenter) {
    interactiveCatPresenterMembersInjector.injectMembers(interactiveCatPresenter);
  }

  /**
   * Each call makes a new child with its own uncached exporter provider. A null module makes the
   * child's constructor throw NullPointerException through Preconditions.checkNotNull.
   */
  @Override
  public UserDataExportComponent userDataExportComponent(UserDataExporterModule module) {
    return new UserDataExportComponentImpl(module);
  }

  /**
   * Each call makes a new migration child whose screen and banner presenter providers belong to
   * that child only.
   */
  @Override
  public AppMigrationComponent appMigrationComponent(AppMigrationScreensPresenterModule module) {
    return new AppMigrationComponentImpl(module);
  }

  /**
   * Collects the modules; all eight are required, since build supplies no defaults.
   */
  public static final class Builder {
    private AppContextModule appContextModule;

    private BookManagerModule bookManagerModule;

    private UserSettingsModule userSettingsModule;

    private CloudSyncManagerModule cloudSyncManagerModule;

    private StatisticsHelperModule statisticsHelperModule;

    private AppMigrationManagerModule appMigrationManagerModule;

    private PurchaseManagerModule purchaseManagerModule;

    private PurchaseServiceModule purchaseServiceModule;

    private Builder() {}

    /**
     * Checks the modules in declaration order and fails on the first missing one. For example,
     * leaving out only PurchaseServiceModule throws IllegalStateException with the message
     * com.melnerel.books.di.PurchaseServiceModule must be set.
     */
    public AppComponent build() {
      checkSet(appContextModule, AppContextModule.class);
      checkSet(bookManagerModule, BookManagerModule.class);
      checkSet(userSettingsModule, UserSettingsModule.class);
      checkSet(cloudSyncManagerModule, CloudSyncManagerModule.class);
      checkSet(statisticsHelperModule, StatisticsHelperModule.class);
      checkSet(appMigrationManagerModule, AppMigrationManagerModule.class);
      checkSet(purchaseManagerModule, PurchaseManagerModule.class);
      checkSet(purchaseServiceModule, PurchaseServiceModule.class);
      return new DaggerAppComponent(this);
    }

    private static void checkSet(Object module, Class<?> moduleClass) {
      if (module == null) {
        throw new IllegalStateException(moduleClass.getCanonicalName() + " must be set");
      }
    }

    /**
     * Setters reject null at once with NullPointerException and return the builder for chaining;
     * calling a setter twice keeps the last module.
     */
    public Builder appContextModule(AppContextModule appContextModule) {
      this.appContextModule = Preconditions.checkNotNull(appContextModule);
      return this;
    }

    public Builder bookManagerModule(BookManagerModule bookManagerModule) {
      this.bookManagerModule = Preconditions.checkNotNull(bookManagerModule);
      return this;
    }

    public Builder userSettingsModule(UserSettingsModule userSettingsModule) {
      this.userSettingsModule = Preconditions.checkNotNull(userSettingsModule);
      return this;
    }

    public Builder cloudSyncManagerModule(CloudSyncManagerModule cloudSyncManagerModule) {
      this.cloudSyncManagerModule = Preconditions.checkNotNull(cloudSyncManagerModule);
      return this;
    }

    public Builder statisticsHelperModule(StatisticsHelperModule statisticsHelperModule) {
      this.statisticsHelperModule = Preconditions.checkNotNull(statisticsHelperModule);
      return this;
    }

    public Builder appMigrationManagerModule(AppMigrationManagerModule appMigrationManagerModule) {
      this.appMigrationManagerModule = Preconditions.checkNotNull(appMigrationManagerModule);
      return this;
    }

    public Builder purchaseManagerModule(PurchaseManagerModule purchaseManagerModule) {
      this.purchaseManagerModule = Preconditions.checkNotNull(purchaseManagerModule);
      return this;
    }

    public Builder purchaseServiceModule(PurchaseServiceModule purchaseServiceModule) {
      this.purchaseServiceModule = Preconditions.checkNotNull(purchaseServiceModule);
      return this;
    }
  }

  /**
   * Child for the export screen: it adds the exporter, which needs parent singletons plus its own
   * module, on top of the parent's bindings.
   */
  private final class UserDataExportComponentImpl implements UserDataExportComponent {
    private MembersInjector<ExportUserDataPresenter> exportUserDataPresenterMembersInjector;

    private UserDataExportComponentImpl(UserDataExporterModule userDataExporterModule) {
      // Not wrapped in DoubleCheck, so every get, and so every injection of an export presenter,
      // builds a new UserDataExporter.
      Provider<UserDataExporter> provideUserDataExporterProvider =
          UserDataExporterModule_ProvideFactory.create(
              Preconditions.checkNotNull(userDataExporterModule),
              provideContextProvider,
              provideBookManagerProvider,
              provideUserSettingsProvider);
      this.exportUserDataPresenterMembersInjector =
          ExportUserDataPresenter_MembersInjector.create(
              provideContextProvider,
              provideBookManagerProvider,
              provideUserSettingsProvider,
              provideUserDataExporterProvider);
    }

    @Override
    public void inject(ExportUserDataPresenter exportUserDataPresenter) {
      exportUserDataPresenterMembersInjector.injectMembers(exportUserDataPresenter);
    }
  }

  /**
   * Child for the screens that show migration UI: it adds the migration screen and banner
   * presenters to the parent's singletons.
   */
  private final class AppMigrationComponentImpl implements AppMigrationComponent {
    private MembersInjector<MainPresenter> mainPresenterMembersInjector;

    private MembersInjector<ReaderPresenter> readerPresenterMembersInjector;

    private MembersInjector<AppInitializerPresenter> appInitializerPresenterMembersInjector;

    private AppMigrationComponentImpl(AppMigrationScreensPresenterModule module) {
      // Checked once here because both factories below share this module.
      Preconditions.checkNotNull(module);
      // Nothing in this component caches this result, so the module is asked again on every get.
      Provider<AppMigrationScreensPresenter> provideScreensPresenterProvider =
          AppMigrationScreensPresenterModule_ProvideScreensPresenterFactory.create(
              module,
              provideContextProvider,
              provideUserSettingsProvider,
              provideAppMigrationInteractorProvider);
      Provider<AppMigrationBannerPresenter> provideBannerPresenterProvider =
          AppMigrationScreensPresenterModule_ProvideBannerPresenterFactory.create(
              module, provideAppMigrationInteractorProvider);
      // MainPresenter takes nine providers, mixing parent singletons with this child's screens
      // presenter.
      this.mainPresenterMembersInjector =
          MainPresenter_MembersInjector.create(
              provideContextProvider,
              provideUserSettingsProvider,
              provideBookManagerProvider,
              provideStatisticsHelperProvider,
              provideCloudSyncManagerProvider,
              providePurchaseManagerProvider,
              providePurchaseServiceProvider,
              provideAppMigrationInteractorProvider,
              provideScreensPresenterProvider);
      this.readerPresenterMembersInjector =
          ReaderPresenter_MembersInjector.create(
              provideContextProvider,
              provideUserSettingsProvider,
              provideAppMigrationInteractorProvider,
              provideScreensPresenterProvider);
      // Only the initializer gets the banner presenter; the main and reader presenters get the
      // screens presenter instead.
      this.appInitializerPresenterMembersInjector =
          AppInitializerPresenter_MembersInjector.create(
              provideContextProvider,
              provideUserSettingsProvider,
              provideBookManagerProvider,
              provideAppMigrationInteractorProvider,
              provideBannerPresenterProvider);
    }

    @Override
    public void inject(MainPresenter mainPresenter) {
      mainPresenterMembersInjector.injectMembers(mainPresenter);
    }

    @Override
    public void inject(ReaderPresenter readerPresenter) {
      readerPresenterMembersInjector.injectMembers(readerPresenter);
    }

    @Override
    public void inject(AppInitializerPresenter appInitializerPresenter) {
      appInitializerPresenterMembersInjector.injectMembers(appInitializerPresenter);
    }
  }
}
