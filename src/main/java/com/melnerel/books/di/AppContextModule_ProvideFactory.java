/*
 * Factory that fetches the Context binding from AppContextModule for the graph and rejects a null
 * result.
 */
package com.melnerel.books.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppContextModule_ProvideFactory implements Factory<Context> {
  private final AppContextModule module;

  public AppContextModule_ProvideFactory(AppContextModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // The provider method is not @Nullable, so a null return turns into a NullPointerException
    // with this message instead of being injected.
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppContextModule module) {
    return new AppContextModule_ProvideFactory(module);
  }

  /** Proxies {@link AppContextModule#provideContext()}. */
  public static Context proxyProvide(AppContextModule instance) {
    return instance.provideContext();
  }
}
