package com.melnerel.books.gui.fragments;

import android.support.annotation.NonNull;

/**
 * Notified about changes in the number of items of a navigation section.
 */
public interface IItemCountChangeObserver {
	/**
	 * Called with the section whose item count changed and its new count.
	 */
	void onItemsCountChanged(@NonNull BookNavigationSectionFragment.SectionType section, int count);
}
