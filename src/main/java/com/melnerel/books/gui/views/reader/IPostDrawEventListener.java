/*
 * Callback invoked after each redraw of the viewer.
 */
package com.melnerel.books.gui.views.reader;

public interface IPostDrawEventListener {
    void onViewRedrawn();
}
