/*
 * Fills the four @Inject fields of a BookListPresenterCommon from Dagger providers. The
 * constructor and create store one provider per field. injectMembers then takes a value from each
 * provider and hands it to a static setter, which writes the field directly. The setters are
 * public and static, and the subclass injector calls them to fill these inherited fields.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookListPresenterCommon_MembersInjector implements MembersInjector<BookListPresenterCommon> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  private final Provider<UserSettings> userSettingsProvider;

  public BookListPresenterCommon_MembersInjector(Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  /**
   * Same as the constructor: it returns a new injector over the four providers.
   */
  public static MembersInjector<BookListPresenterCommon> create(
      Provider<Context> contextProvider, Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider) {
    return new BookListPresenterCommon_MembersInjector(
        contextProvider, bookManagerProvider, statisticsHelperProvider, userSettingsProvider);
  }

  @Override
  public void injectMembers(BookListPresenterCommon instance) {
    // Each provider is queried once per injection, in this order: context, book manager,
    // statistics helper, user settings. This differs from the constructor's parameter order.
    injectAppContext(instance, contextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
  }

  /**
   * Casts the instance to BookListPresenterCommon, so any other type throws ClassCastException,
   * then writes the package-private field directly.
   */
  public static void injectAppContext(Object instance, Context appContext) {
    ((BookListPresenterCommon) instance).appContext = appContext;
  }

  /**
   * The presenter checks bookManager for null before each use, so a null here makes its book
   * operations do nothing.
   */
  public static void injectBookManager(Object instance, BookManager bookManager) {
    ((BookListPresenterCommon) instance).bookManager = bookManager;
  }

  /**
   * The presenter calls statisticsHelper without null checks, for example when deleting or opening
   * books, so it must not be null.
   */
  public static void injectStatisticsHelper(Object instance, StatisticsHelper statisticsHelper) {
    ((BookListPresenterCommon) instance).statisticsHelper = statisticsHelper;
  }

  /**
   * The presenter treats a null userSettings as having no saved last-read book.
   */
  public static void injectUserSettings(Object instance, UserSettings userSettings) {
    ((BookListPresenterCommon) instance).userSettings = userSettings;
  }
}
