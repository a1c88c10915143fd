package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.api.AppMigrationScreensParams;

/**
 * Interface for app migration screens.
 */
public interface IAppMigrationScreensSupportingView extends IAppMigrationBannerSupportingView {
    /**
     * Show dialog box with application transfer details.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showAppMigrationDetailsDialog(@NonNull final AppMigrationScreensParams appMigrationDetails);

    /**
     * Show toast-styled application transfer notification.
     *
     * @see AppMigrationScreensParams
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showAppMigrationReminder(@NonNull final AppMigrationScreensParams appMigrationDetails,
                                  int notificationType);
}
