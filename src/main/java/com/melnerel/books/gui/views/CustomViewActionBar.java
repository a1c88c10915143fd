/*
 * Adapts a Toolbar holding a custom layout to ICustomActionBar. The title TextView, left ImageView
 * button and ActionMenuView are looked up once by id at construction. Title and appearance calls
 * do nothing when no title view was found. The left button starts hidden and becomes visible only
 * once a click listener is supplied.
 */
package com.melnerel.books.gui.views;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.books.R;

public class CustomViewActionBar implements ICustomActionBar {
    @NonNull
    private final Toolbar toolbar;
    private TextView titleView;
    private ImageView leftButton;
    private ActionMenuView menuView;

    public CustomViewActionBar(@NonNull Toolbar toolbar) {
        this.toolbar = toolbar;
        bindViews(toolbar);
    }

    /**
     * setPadding replaces all four paddings, so left, top and bottom become 0.
     */
    public CustomViewActionBar(@NonNull Toolbar toolbar, @Px int rightPadding) {
        this.toolbar = toolbar;
        bindViews(toolbar);
        this.toolbar.setPadding(0, 0, rightPadding, 0);
    }

    private void bindViews(@NonNull Toolbar toolbar) {
        this.titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        this.leftButton = (ImageView) toolbar.findViewById(R.id.imgActionBarLeftButton);
        this.menuView = toolbar.findViewById(R.id.amvMenu);

        // Stays hidden until setOnBackButton supplies a non-null listener.
        this.leftButton.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(@NonNull String title, int style) {
        if (titleView != null) {
            setTitle(title);
            Typeface tf = titleView.getTypeface();
            tf = Typeface.create(tf, Typeface.NORMAL);
            titleView.setTypeface(tf, style);
        }
    }

    @Override
    public void setTitle(@NonNull String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    @Override
    public void setOnBackButton(@Nullable Drawable icon, @Nullable View.OnClickListener listener) {
        this.leftButton.setImageDrawable(icon);

        if (leftButton != null) {
            leftButton.setOnClickListener(listener);
            // A null listener hides the button even when an icon was given.
            leftButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setActionBarAppearance(@NonNull Drawable background, @ColorInt int direction) {
        if (titleView != null) {
            titleView.setTextColor(direction);
            ViewCompat.setBackground(toolbar, background);

            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                // Wrapping lets DrawableCompat tint on older API levels. SRC_IN recolours the icon
                // with the tint while keeping its shape. The wrapped drawable is set back because
                // wrap may return a different object.
                overflowIcon = DrawableCompat.wrap(overflowIcon);
                DrawableCompat.setTint(overflowIcon, direction);
                DrawableCompat.setTintMode(overflowIcon, PorterDuff.Mode.SRC_IN);
                toolbar.setOverflowIcon(overflowIcon);
            }
        }
    }

    @NonNull
    @Override
    public ActionMenuView getMenuView() {
        return menuView;
    }
}
