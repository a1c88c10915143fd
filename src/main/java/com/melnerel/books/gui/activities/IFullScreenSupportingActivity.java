package com.melnerel.books.gui.activities;

/**
 * Activity that hides the system bars and its action bar while reading.
 */
public interface IFullScreenSupportingActivity {
    /**
     * true hides the bars for reading; false shows them again.
     */
    void setFullscreenMode(boolean fullscreen);
}
