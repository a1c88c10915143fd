package com.melnerel.books.gui.fragments;

/**
 * Implemented by screens that can switch how library items are displayed.
 */
public interface IItemsDisplayModeChangeable {
	void changeLibraryDisplayMode();
}
