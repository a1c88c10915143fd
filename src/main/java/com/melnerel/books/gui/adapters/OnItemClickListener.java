/*
 * Callback that receives a clicked item and its layout position.
 */
package com.melnerel.books.gui.adapters;

public interface OnItemClickListener<T> {
    void onItemClicked(T item, int layoutPosition);
}
