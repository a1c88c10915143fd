/*
 * Subcomponent that adds the migration-screen presenter bindings to the parent graph and injects
 * into the main, reader and app-initializer presenters.
 */
package com.melnerel.books.di;

import com.melnerel.books.mvp.presenters.AppInitializerPresenter;
import com.melnerel.books.mvp.presenters.MainPresenter;
import com.melnerel.books.mvp.presenters.ReaderPresenter;

import dagger.Subcomponent;

@Subcomponent(modules = AppMigrationScreensPresenterModule.class)
public interface AppMigrationComponent {
    void inject(MainPresenter mainPresenter);
    void inject(ReaderPresenter readerPresenter);
    void inject(AppInitializerPresenter appInitializerPresenter);
}
