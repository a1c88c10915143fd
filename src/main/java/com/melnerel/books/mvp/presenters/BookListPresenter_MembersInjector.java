/*
 * Fills a BookListPresenter's injected fields from five Dagger providers. For the four fields
 * inherited from BookListPresenterCommon, it calls that class's static injector setters. Then it
 * sets the subclass's own fields: context, cloudSyncManager and statisticsHelper2. The subclass
 * setters are static and public, like the common ones, so other injectors can call them too.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.cloud.CloudSyncManager;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds the four providers the base class needs, plus the cloud sync manager provider used only by
 * the subclass.
 */
public final class BookListPresenter_MembersInjector implements MembersInjector<BookListPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<CloudSyncManager> cloudSyncManagerProvider;

  public BookListPresenter_MembersInjector(Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<CloudSyncManager> cloudSyncManagerProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.cloudSyncManagerProvider = cloudSyncManagerProvider;
  }

  public static MembersInjector<BookListPresenter> create(
      Provider<Context> contextProvider, Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<CloudSyncManager> cloudSyncManagerProvider) {
    return new BookListPresenter_MembersInjector(
        contextProvider,
        bookManagerProvider,
        statisticsHelperProvider,
        userSettingsProvider,
        cloudSyncManagerProvider);
  }

  /**
   * Inherited fields are set first, then the subclass's own. contextProvider and
   * statisticsHelperProvider are each called twice, once for the inherited field and once for the
   * subclass field. Whether both calls return the same object depends on how the providers are
   * scoped.
   */
  @Override
  public void injectMembers(BookListPresenter instance) {
    BookListPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    BookListPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    BookListPresenterCommon_MembersInjector.injectStatisticsHelper(
        instance, statisticsHelperProvider.get());
    BookListPresenterCommon_MembersInjector.injectUserSettings(instance, userSettingsProvider.get());
    // Writes the subclass's own context field, which is separate from the inherited appContext set
    // above.
    injectAppContext(instance, contextProvider.get());
    injectCloudSyncManager(instance, cloudSyncManagerProvider.get());
    // Writes statisticsHelper2, a separate field from the inherited statisticsHelper, from a
    // second get() call on the same provider.
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
  }

  /**
   * Takes BookListPresenter directly, so no cast is needed, unlike the common injector's
   * Object-typed setters. It shares the base setter's name but writes the field context.
   */
  public static void injectAppContext(BookListPresenter instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectCloudSyncManager(
      BookListPresenter instance, CloudSyncManager cloudSyncManager) {
    instance.cloudSyncManager = cloudSyncManager;
  }

  public static void injectStatisticsHelper(
      BookListPresenter instance, StatisticsHelper statisticsHelper) {
    // The field name differs from the setter's name: this setter fills statisticsHelper2, not the
    // inherited statisticsHelper.
    instance.statisticsHelper2 = statisticsHelper;
  }
}
