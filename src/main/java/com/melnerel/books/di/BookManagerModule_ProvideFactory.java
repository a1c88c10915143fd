/*
 * Factory that returns the module's BookManager to the graph and rejects a null result.
 */
package com.melnerel.books.di;

import com.melnerel.books.data.book.BookManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookManagerModule_ProvideFactory implements Factory<BookManager> {
  private final BookManagerModule module;

  public BookManagerModule_ProvideFactory(BookManagerModule module) {
    this.module = module;
  }

  @Override
  public BookManager get() {
    // The module method is not @Nullable, so a null BookManager fails here with a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideBookManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BookManager> create(BookManagerModule module) {
    return new BookManagerModule_ProvideFactory(module);
  }

  /** Proxies {@link BookManagerModule#provideBookManager()}. */
  public static BookManager proxyProvide(BookManagerModule instance) {
    // Calls the module directly and skips the null check.
    return instance.provideBookManager();
  }
}
