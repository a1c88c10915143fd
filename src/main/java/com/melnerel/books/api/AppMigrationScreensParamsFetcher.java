/*
 * Wraps a `ServerApi` so callers always get a non-null result. A null reply becomes a default
 * object with both flags off, meaning no migration screens. An `IOException` from the server
 * passes through unchanged, and the call blocks, so it runs off the main thread.
 */
package com.melnerel.books.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.IOException;

public class AppMigrationScreensParamsFetcher {

    @NonNull
    private final ServerApi serverApi;

    public AppMigrationScreensParamsFetcher(@NonNull ServerApi serverApi) {
        this.serverApi = serverApi;
    }

    @NonNull
    @WorkerThread
    public AppMigrationScreensParams fetchParams() throws IOException {
        AppMigrationScreensParams appMigrationScreensParams = serverApi.getAppMigrationScreensParams();
        if (appMigrationScreensParams != null) {
            return appMigrationScreensParams;
        } else {
            return createDefaultParams();
        }
    }

    @NonNull
    private AppMigrationScreensParams createDefaultParams() {
        return new AppMigrationScreensParams();
    }
}
