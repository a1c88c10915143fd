package com.melnerel.books.gui.activities;

import android.support.annotation.Nullable;

/**
 * An activity that lets one fragment handle the back key first.
 */
public interface IBackButtonPressDelegatingActivity {
    /**
     * Only one delegate is held; null stops delegating the back key.
     */
    void setBackPressDelegate(@Nullable IBackButtonPressDelegate delegate);

    interface IBackButtonPressDelegate {
        /**
         * Returns true when the press was consumed.
         */
        boolean onBackPressed();
    }
}
