/*
 * Draws a one-pixel horizontal line of a fixed colour beneath every visible RecyclerView child,
 * inset from both sides by a fixed pixel amount. It reserves no item offsets, so the line is
 * painted over whatever lies at that spot.
 */
package com.melnerel.books.gui.views;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LineDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int inset;
    private final ColorDrawable divider;

    public LineDividerItemDecoration(@ColorInt int dividerColor, int insetSizeInPx) {
        this.inset = insetSizeInPx;
        this.divider = new ColorDrawable(dividerColor);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + 1;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


}
