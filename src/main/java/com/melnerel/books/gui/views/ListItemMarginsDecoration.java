/*
 * Gives each RecyclerView item left and right offsets of the horizontal margin, and top and bottom
 * offsets of the vertical margin. The first item or first grid row gets a separate top margin
 * instead, and the last item or last grid row a separate bottom margin. Neighbouring items are
 * therefore separated by twice the vertical margin.
 */
package com.melnerel.books.gui.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListItemMarginsDecoration extends RecyclerView.ItemDecoration {

    private final int lastItemBottomMargin;
    private final int firstItemTopMargin;
    private final int verticalMargin;
    private final int horizontalMargin;

    /**
     * Takes margins already in pixels.
     */
    public ListItemMarginsDecoration(int horizontalMargin, int verticalMargin, int topMargin, int bottomMargin) {
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        firstItemTopMargin = topMargin;
        lastItemBottomMargin = bottomMargin;
    }

    /**
     * Resolves each dimension resource to pixels; a resource id of 0 means a margin of 0.
     */
    public ListItemMarginsDecoration(@NonNull Context ctx, @DimenRes int horizontalMarginRes, @DimenRes int verticalMarginRes, @DimenRes int topMarginRes, @DimenRes int bottomMarginRes) {
        this.horizontalMargin = horizontalMarginRes == 0 ? 0 : ctx.getResources().getDimensionPixelOffset(horizontalMarginRes);
        this.verticalMargin = verticalMarginRes == 0 ? 0 : ctx.getResources().getDimensionPixelOffset(verticalMarginRes);
        this.firstItemTopMargin = topMarginRes == 0 ? 0 : ctx.getResources().getDimensionPixelOffset(topMarginRes);
        this.lastItemBottomMargin = bottomMarginRes == 0 ? 0 : ctx.getResources().getDimensionPixelOffset(bottomMarginRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is the adapter position, not the index among the currently attached children.
        int pos = parent.getChildAdapterPosition(view);

        int topMargin = pos == 0 ? firstItemTopMargin : verticalMargin;
        int bottomMargin = verticalMargin;
        int noOfItems = parent.getAdapter().getItemCount();
        // In a grid, the first and last rows are found from the span count; otherwise only
        // position 0 and the final position are special.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            int noOfItemsInLastRow = noOfItems % spanCount;
            // For spanCount 3 and 7 items: 1 item in the last row, so (3 - 1) % 3 = 2 empty cells,
            // and positions >= 7 - 3 + 2 = 6 count as last row.
            int noOfEmptyCellsInLastRow = (spanCount - noOfItemsInLastRow) % spanCount;
            // Because of the else-if, an item that is in both the first and the last row gets the
            // first-row top margin and the regular bottom margin.
            if (pos < spanCount) {
                topMargin = firstItemTopMargin;
            } else if (pos >= noOfItems - spanCount + noOfEmptyCellsInLastRow) {
                bottomMargin = lastItemBottomMargin;
            }
        } else {
            // Likewise, in a single-item list the only item gets the first top margin and the
            // regular bottom margin.
            if (pos == 0) {
                topMargin = firstItemTopMargin;
            } else if (pos == noOfItems - 1) {
                bottomMargin = lastItemBottomMargin;
            }
        }

        outRect.top = topMargin;
        outRect.bottom = bottomMargin;
        outRect.left = horizontalMargin;
        outRect.right = horizontalMargin;
    }
}
