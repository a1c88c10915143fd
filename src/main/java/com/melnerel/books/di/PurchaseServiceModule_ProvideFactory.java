/*
 * Adapts PurchaseServiceModule to Dagger's Factory interface for the component.
 */
package com.melnerel.books.di;

import com.melnerel.books.utils.InAppPurchaseService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PurchaseServiceModule_ProvideFactory implements Factory<InAppPurchaseService> {
  private final PurchaseServiceModule module;

  public PurchaseServiceModule_ProvideFactory(PurchaseServiceModule module) {
    this.module = module;
  }

  @Override
  public InAppPurchaseService get() {
    // Asks the module on every call, and the module always gives back its one stored service. A
    // null return throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providePurchaseService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InAppPurchaseService> create(PurchaseServiceModule module) {
    return new PurchaseServiceModule_ProvideFactory(module);
  }
}
