/*
 * Immutable holder of a title and icon Drawable for one side bar menu entry; neither is
 * null-checked.
 */
package com.melnerel.books.data;

import android.graphics.drawable.Drawable;

public class SideBarMenuItem {

    private final String title;
    private final Drawable icon;

    public SideBarMenuItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
