package com.melnerel.books.gui.views;

/**
 * Where a view sits on the screen, in pixels.
 */
public class ViewLocation {
    public final int offsetLeft;
    public final int offsetTop;
    public final int width;
    public final int height;

    /**
     * Values are stored exactly as given, with no range checks.
     */
    public ViewLocation(int offsetLeft, int offsetTop, int width, int height) {
        this.offsetLeft = offsetLeft;
        this.offsetTop = offsetTop;
        this.width = width;
        this.height = height;
    }
}
