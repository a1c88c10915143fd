/*
 * Contract for a screen's custom action bar. It covers title text, style and gravity, a left back
 * button with icon and listener, background and colour, and access to the menu view.
 */
package com.melnerel.books.gui.views;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ActionMenuView;
import android.view.View;

public interface ICustomActionBar {
    void setTitle(@NonNull String title, int style);

    void setTitle(@NonNull String title);

    void setTitleGravity(int gravity);

    void setOnBackButton(@Nullable Drawable icon, @Nullable View.OnClickListener listener);

    /**
     * The direction argument is a colour int, as its ColorInt annotation requires.
     */
    void setActionBarAppearance(@NonNull Drawable background, @ColorInt int direction);

    @NonNull
    ActionMenuView getMenuView();
}
