/*
 * Supplies the fully qualified name of the settings view's state class to the base provider.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class SettingsPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
    public SettingsPresenter$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.ISettingsView$$State");
    }
}
