/*
 * Splash-screen initializer that can show the app-migration banner before the shared
 * book-deployment startup. If the cached params enable the banner, initialization stops here.
 * Otherwise the params are refreshed, and the base presenter's deployment and finish signalling
 * runs with the injected context and book manager.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.melnerel.books.App;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;

import javax.inject.Inject;

@InjectViewState
public class AppInitializerPresenter extends AppInitializerPresenterCommon {

    @Inject
    Context context;
    @Inject
    UserSettings userSettings;
    @Inject
    BookManager bookManager;
    @Inject
    AppMigrationScreensParamsInteractor paramsInteractor;
    @Inject
    AppMigrationBannerPresenter bannerPresenter;

    public AppInitializerPresenter() {
        // Fields must be injected here, before init, because onBooksReady reads context and
        // bookManager.
        App.getAppMigrationComponent().inject(this);
    }

    @Override
    public void init(@NonNull Context context, @NonNull BookManager bookManager) {

        AppMigrationScreensParams cachedParams = paramsInteractor.getCachedParams();
        boolean appMigrationBannerShownOnSplashScreen = bannerPresenter.showBannerIfRequired(cachedParams, getViewState());

        if (!appMigrationBannerShownOnSplashScreen) {
            paramsInteractor.refreshParams();
            onBooksReady();
        }
    }

    private void onBooksReady() {
        // Passes the injected values, not init's arguments, which this class ignores.
        super.init(context, bookManager);
    }
}
