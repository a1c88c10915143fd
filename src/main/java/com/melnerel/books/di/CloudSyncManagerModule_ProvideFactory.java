/*
 * Factory that hands the module's CloudSyncManager to the graph, refusing to pass on null.
 */
package com.melnerel.books.di;

import com.melnerel.books.cloud.CloudSyncManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CloudSyncManagerModule_ProvideFactory implements Factory<CloudSyncManager> {
  private final CloudSyncManagerModule module;

  public CloudSyncManagerModule_ProvideFactory(CloudSyncManagerModule module) {
    this.module = module;
  }

  @Override
  public CloudSyncManager get() {
    // A null from the non-@Nullable provider method becomes a NullPointerException with the
    // message below, not an injected null.
    return Preconditions.checkNotNull(
        module.provideCloudSyncManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudSyncManager> create(CloudSyncManagerModule module) {
    return new CloudSyncManagerModule_ProvideFactory(module);
  }

  /** Proxies {@link CloudSyncManagerModule#provideCloudSyncManager()}. */
  public static CloudSyncManager proxyProvide(CloudSyncManagerModule instance) {
    // Calls the module method directly without the null check that get applies.
    return instance.provideCloudSyncManager();
  }
}
