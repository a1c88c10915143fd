package com.melnerel.books.gui.activities;

/**
 * Reader controls overlay: reading mode means the controls are hidden.
 */
public interface IReaderInterface {
    /**
     * Hiding the controls is what puts the overlay into reading mode.
     */
    void setControlsVisibility(boolean visible);

    boolean isReadingMode();

    void onColorThemeChanged();

    void onReaderParametersChanged();
}
