package com.melnerel.books.gui.activities;

import android.support.annotation.Nullable;

import com.melnerel.books.gui.views.ICustomActionBar;

/**
 * An activity whose toolbar the fragments fill with their title and menu.
 */
public interface ICustomActionBarHolder {
    /**
     * May return null, so callers check before adding a title or menu.
     */
    @Nullable
    ICustomActionBar getCustomActionBar();
}
