/*
 * Dagger member injector for ExportUserDataPresenter. It keeps one provider per injected field,
 * and injectMembers assigns a value from each provider straight to the presenter's field. The
 * static inject methods set one field each without needing an injector instance, and create is a
 * factory that mirrors the constructor. The presenter's constructor reads userSettings right after
 * injection, so that field must be filled here.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.export.UserDataExporter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExportUserDataPresenter_MembersInjector
    implements MembersInjector<ExportUserDataPresenter> {
  /**
   * Providers are stored rather than values, so each injection takes instances as the component
   * supplies them at that moment.
   */
  private final Provider<Context> contextProvider;
  private final Provider<BookManager> bookManagerProvider;
  private final Provider<UserSettings> userSettingsProvider;
  private final Provider<UserDataExporter> userDataExporterProvider;
  public ExportUserDataPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<UserDataExporter> userDataExporterProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.userDataExporterProvider = userDataExporterProvider;
  }

  public static MembersInjector<ExportUserDataPresenter> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<UserDataExporter> userDataExporterProvider) {
    return new ExportUserDataPresenter_MembersInjector(
        contextProvider, bookManagerProvider, userSettingsProvider, userDataExporterProvider);
  }

  @Override
  public void injectMembers(ExportUserDataPresenter instance) {
    injectAppContext(instance, contextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
    injectUserDataExporter(instance, userDataExporterProvider.get());
  }

  /**
   * The parameter is called appContext but it fills the field named context.
   */
  public static void injectAppContext(ExportUserDataPresenter instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectBookManager(ExportUserDataPresenter instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectUserSettings(
      ExportUserDataPresenter instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  public static void injectUserDataExporter(
      ExportUserDataPresenter instance, UserDataExporter userDataExporter) {
    instance.userDataExporter = userDataExporter;
  }
}
