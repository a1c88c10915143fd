/*
 * An AppCompat image view whose performClick override returns the superclass result unchanged.
 * Clicking behaves exactly as in AppCompatImageView.
 */
package com.melnerel.books.gui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TouchableImageView extends AppCompatImageView {

    public TouchableImageView(Context context) {
        super(context);
    }

    public TouchableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        final boolean clickConsumed = super.performClick();
        return clickConsumed;
    }
}
