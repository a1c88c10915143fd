/*
 * Single no-argument callback, onPagesRendered, carrying no data.
 */
package com.melnerel.books.gui.views;

public interface IPageRenderListener {
    void onPagesRendered();
}
