/*
 * Adapts PurchaseManagerModule to Dagger's Factory interface for the component.
 */
package com.melnerel.books.di;

import com.melnerel.books.data.donate.PurchaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PurchaseManagerModule_ProvideFactory implements Factory<PurchaseManager> {
  private final PurchaseManagerModule module;

  public PurchaseManagerModule_ProvideFactory(PurchaseManagerModule module) {
    this.module = module;
  }

  @Override
  public PurchaseManager get() {
    // Runs the module method on every call, so each call returns a new manager; the component
    // wraps this factory in DoubleCheck to keep one. A null return throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providePurchaseManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PurchaseManager> create(PurchaseManagerModule module) {
    return new PurchaseManagerModule_ProvideFactory(module);
  }
}
