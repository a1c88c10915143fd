/*
 * Binds one shared AppMigrationScreensParamsInteractor for the whole graph. It is built from the
 * injected user settings and the ServerApi given at construction.
 */
package com.melnerel.books.di;

import android.support.annotation.NonNull;

import com.melnerel.books.api.ServerApi;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppMigrationManagerModule {
    private final ServerApi serverApi;

    public AppMigrationManagerModule(@NonNull ServerApi serverApi){
        this.serverApi = serverApi;
    }

    @Provides
    @Singleton
    @NonNull
    AppMigrationScreensParamsInteractor provideAppMigrationInteractor(@NonNull UserSettings userSettings){
        AppMigrationScreensParamsInteractor interactor = new AppMigrationScreensParamsInteractor(userSettings, serverApi);
        // 86,400,000 ms is 24 hours (1000 × 60 × 60 × 24).
        interactor.setRefreshParamsPeriodInMilliseconds(86400000L);
        return interactor;
    }

}
