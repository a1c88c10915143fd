/*
 * Builds drawables that are tinted per view state from a color state list, using the
 * support-library compat wrappers.
 */
package com.melnerel.books.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    public Drawable prepareTintedDrawableSelector(@NonNull Context context, @DrawableRes int drawableId, @ColorRes int colorStates) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Returns null when the drawable resource cannot be loaded; otherwise it loads the color
        // state list and passes both to the overload.
        return (drawable != null) ? prepareTintedDrawableSelector(drawable, ContextCompat.getColorStateList(context, colorStates))
                : null;
    }

    public Drawable prepareTintedDrawableSelector(@NonNull Drawable originalDrawable, ColorStateList tintColorsSelector) {

        // The compat wrapper lets the tint apply on older platforms. SRC_IN keeps the drawable's
        // alpha shape and replaces its colours with the tint for the current state.
        Drawable tintedDrawable = DrawableCompat.wrap(originalDrawable);

        DrawableCompat.setTintList(tintedDrawable, tintColorsSelector);
        DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_IN);

        return tintedDrawable;
    }

}
