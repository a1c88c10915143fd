/*
 * Supplies the superclass with the fully qualified name of the main view's view-state class, as a
 * fixed string.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class MainPresenterCommon$$ViewStateClassNameProvider extends ViewStateClassNameProvider {

	public MainPresenterCommon$$ViewStateClassNameProvider() {
		super("com.melnerel.books.mvp.views.IMainView$$State");
	}
}
