/*
 * Completion callback carrying a nullable result and a nullable exception.
 */
package com.melnerel.books.data;

import android.support.annotation.Nullable;

public interface ICompletionResultExcListener<T> {

    void onComplete(@Nullable T result, @Nullable Exception error);
}
