/*
 * Callbacks for a cloud connection attempt: success, or failure with an optional resolution
 * PendingIntent.
 */
package com.melnerel.books.cloud;

import android.app.PendingIntent;
import android.support.annotation.Nullable;

public interface ICloudConnectionListener {

    void onConnected();
    void onConnectionFailed(@Nullable PendingIntent resolutionPendingIntent);
    boolean shouldTryToResolveErrors();
}
