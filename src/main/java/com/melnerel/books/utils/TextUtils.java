/*
 * Null-safe emptiness check that returns true for null or zero-length text.
 */
package com.melnerel.books.utils;

import android.support.annotation.Nullable;

public class TextUtils {
    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }
}
