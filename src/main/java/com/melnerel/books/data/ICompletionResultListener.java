/*
 * Completion callback carrying only a nullable result of type T.
 */
package com.melnerel.books.data;

import android.support.annotation.Nullable;

public interface ICompletionResultListener<T> {

    void onComplete(@Nullable T result);
}
