/*
 * Hands a cloud-specific Intent to a delegate, which returns an int.
 */
package com.melnerel.books.cloud;

import android.content.Intent;
import android.support.annotation.NonNull;

public interface ICloudIntentDelegate {

    int onGotCloudSpecificIntentToRun(@NonNull Intent intent);
}
