package com.melnerel.books.gui.fragments;

import android.app.Activity;

/**
 * Lets a fragment hide the soft keyboard, given the activity that hosts it.
 */
public interface ISoftKeyboardSupportingFragment {
	void hideSoftKeyboard(Activity activity);
}
