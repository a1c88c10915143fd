/*
 * Shows the app-migration banner when the params enable it and remembers that decision for later
 * queries.
 */
package com.melnerel.books.mvp.presenters;

import android.support.annotation.NonNull;

import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;
import com.melnerel.books.mvp.views.IAppMigrationBannerSupportingView;

public class AppMigrationBannerPresenter {
    /**
     * Package-visible so AppMigrationScreensPresenter can read the cached params through it.
     */
    final AppMigrationScreensParamsInteractor paramsInteractor;
    private boolean bannerEnabled;

    public AppMigrationBannerPresenter(AppMigrationScreensParamsInteractor paramsInteractor) {
        this.paramsInteractor = paramsInteractor;
    }

    public boolean showBannerIfRequired(@NonNull AppMigrationScreensParams params, @NonNull IAppMigrationBannerSupportingView view) {
        // Overwritten on every call, so isBannerEnabled reflects the latest params seen; it is
        // false before the first call.
        bannerEnabled = params.showBanner;

        if (bannerEnabled)
            view.showAppMigrationBanner(params);

        return bannerEnabled;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }
}
