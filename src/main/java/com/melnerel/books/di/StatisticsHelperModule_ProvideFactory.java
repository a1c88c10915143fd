/*
 * Adapts StatisticsHelperModule to Dagger's Factory interface for the component.
 */
package com.melnerel.books.di;

import com.melnerel.books.utils.StatisticsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StatisticsHelperModule_ProvideFactory implements Factory<StatisticsHelper> {
  private final StatisticsHelperModule module;

  public StatisticsHelperModule_ProvideFactory(StatisticsHelperModule module) {
    this.module = module;
  }

  @Override
  public StatisticsHelper get() {
    // Asks the module on every call and returns its stored helper. A null return throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideStatisticsHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StatisticsHelper> create(StatisticsHelperModule module) {
    return new StatisticsHelperModule_ProvideFactory(module);
  }
}
