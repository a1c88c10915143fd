package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.api.AppMigrationScreensParams;

/**
 * Interface for showing up banner with suggestion to install new application.
 */
public interface IAppMigrationBannerSupportingView extends MvpView {
    /**
     * Request to update banner, if it's necessary.
     */
    @StateStrategyType(SingleStateStrategy.class)
    void showAppMigrationBanner(@NonNull final AppMigrationScreensParams appMigrationParams);
}
