/*
 * Callback receiving a non-null result of type T.
 */
package com.melnerel.books.data;

import android.support.annotation.NonNull;

public interface ICallbackResultListener<T> {

    void onResult(@NonNull T result);
}
