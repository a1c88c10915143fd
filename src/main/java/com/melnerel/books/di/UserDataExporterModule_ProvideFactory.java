/*
 * Adapts UserDataExporterModule to Dagger's Factory, pulling the provide method's three arguments
 * from providers when it is called rather than when it is built.
 */
package com.melnerel.books.di;

import android.content.Context;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.export.UserDataExporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserDataExporterModule_ProvideFactory implements Factory<UserDataExporter> {
  private final UserDataExporterModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<UserSettings> userSettingsProvider;

  /**
   * Stores the module and the three providers without calling them. In the component these are the
   * parent's DoubleCheck providers, so the objects they return are shared.
   */
  public UserDataExporterModule_ProvideFactory(
      UserDataExporterModule module,
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<UserSettings> userSettingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  @Override
  public UserDataExporter get() {
    // Each get resolves context, book manager and settings first, then asks the module. Every call
    // therefore returns a new exporter around the same shared objects, and a null exporter throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideUserDataExporter(
            contextProvider.get(), bookManagerProvider.get(), userSettingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserDataExporter> create(
      UserDataExporterModule module,
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<UserSettings> userSettingsProvider) {
    return new UserDataExporterModule_ProvideFactory(
        module, contextProvider, bookManagerProvider, userSettingsProvider);
  }
}
