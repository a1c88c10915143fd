/*
 * Declares the app-wide singleton Dagger graph built from eight modules. It injects fields into
 * six presenters and opens two subcomponents, each created by passing in its own module instance.
 * Bindings marked @Singleton in the modules are shared by everything created from one component
 * instance.
 */
package com.melnerel.books.di;

import com.melnerel.books.mvp.presenters.BookListPresenter;
import com.melnerel.books.mvp.presenters.DonateScreenPresenter;
import com.melnerel.books.mvp.presenters.InteractiveCatPresenter;
import com.melnerel.books.mvp.presenters.OpeningBookScreenPresenter;
import com.melnerel.books.mvp.presenters.RateUsPresenter;
import com.melnerel.books.mvp.presenters.SettingsPresenter;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        AppContextModule.class,
        BookManagerModule.class,
        UserSettingsModule.class,
        CloudSyncManagerModule.class,
        StatisticsHelperModule.class,
        AppMigrationManagerModule.class,
        PurchaseManagerModule.class,
        PurchaseServiceModule.class
})
public interface AppComponent {
    void inject(SettingsPresenter settingsPresenter);
    void inject(DonateScreenPresenter donateScreenPresenter);
    void inject(RateUsPresenter rateUsPresenter);
    void inject(BookListPresenter bookListPresenter);
    void inject(OpeningBookScreenPresenter openingBookScreenPresenter);
    void inject(InteractiveCatPresenter interactiveCatPresenter);

    // The subcomponent inherits this graph's bindings and adds the ones from the given module.
    UserDataExportComponent userDataExportComponent(UserDataExporterModule module);
    AppMigrationComponent appMigrationComponent(AppMigrationScreensPresenterModule module);

}
