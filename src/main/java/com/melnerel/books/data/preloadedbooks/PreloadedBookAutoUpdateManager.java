/*
 * Supplies one replacement title, paired by index with the first preloaded-book file name during
 * the base class update.
 */
package com.melnerel.books.data.preloadedbooks;

import android.support.annotation.NonNull;

public class PreloadedBookAutoUpdateManager extends PreloadedBookAutoUpdateManagerCommon {
    @Override
    @NonNull
    protected String[] getNewTitlesList(){
        return new String[]{"\uD83D\uDC15 Собака Баскервилей"};
    }
}
