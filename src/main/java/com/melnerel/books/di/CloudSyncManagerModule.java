/*
 * Makes the CloudSyncManager given at construction available as a singleton binding of the graph.
 * The field is @NonNull, so a non-null instance is expected.
 */
package com.melnerel.books.di;

import android.support.annotation.NonNull;

import com.melnerel.books.cloud.CloudSyncManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class CloudSyncManagerModule {
    @NonNull
    private final CloudSyncManager cloudSyncManager;

    public CloudSyncManagerModule(@NonNull CloudSyncManager cloudSyncManager){
        this.cloudSyncManager = cloudSyncManager;
    }

    @Provides
    @Singleton
    @NonNull
    CloudSyncManager provideCloudSyncManager(){
        return cloudSyncManager;
    }
}
