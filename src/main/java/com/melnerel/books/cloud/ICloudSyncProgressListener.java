/*
 * Notified when a sync starts and when a request completes, with a nullable result.
 */
package com.melnerel.books.cloud;

import android.support.annotation.Nullable;

public interface ICloudSyncProgressListener {

    void onSyncStarted();
    void onSyncRequestComplete(@Nullable CloudSyncRequestResult result);
}
