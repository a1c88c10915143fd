/*
 * Screen orientation choices for the reader.
 */
package com.melnerel.books.gui.views.reader;

public enum ScreenRotateMode {
    AUTOROTATE,
    PORTRAIT,
    LANDSCAPE
}
