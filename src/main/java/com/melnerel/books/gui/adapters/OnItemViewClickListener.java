/*
 * Callback that receives the clicked view, its non-null item and the item's layout position.
 */
package com.melnerel.books.gui.adapters;

import android.support.annotation.NonNull;
import android.view.View;

public interface OnItemViewClickListener<T> {
    void onItemViewClicked(@NonNull View view, @NonNull T item, int layoutPosition);
}
