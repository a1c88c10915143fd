/*
 * Tells the MVP framework, by fully qualified name, which view-state class backs
 * AppInitializerPresenter's ISplashScreen view.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.ViewStateClassNameProvider;

public class AppInitializerPresenter$$ViewStateClassNameProvider extends ViewStateClassNameProvider {
    public AppInitializerPresenter$$ViewStateClassNameProvider() {
        super("com.melnerel.books.mvp.views.ISplashScreen$$State");
    }
}
