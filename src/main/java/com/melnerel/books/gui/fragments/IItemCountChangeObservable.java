package com.melnerel.books.gui.fragments;

import android.support.annotation.Nullable;

/**
 * Lets a section take an observer of its item count; null is accepted.
 */
public interface IItemCountChangeObservable {
	void setItemsCountChangeObserver(@Nullable IItemCountChangeObserver observer);
}
