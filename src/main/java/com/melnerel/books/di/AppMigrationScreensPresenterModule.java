/*
 * Supplies the two migration presenters, both built on the same interactor binding. Neither
 * provider is scoped, so each injection gets a new presenter.
 */
package com.melnerel.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;
import com.melnerel.books.mvp.presenters.AppMigrationBannerPresenter;
import com.melnerel.books.mvp.presenters.AppMigrationScreensPresenter;

import dagger.Provides;

@dagger.Module
public class AppMigrationScreensPresenterModule {

    @Provides
    @NonNull
    AppMigrationScreensPresenter provideScreensPresenter(@NonNull Context context,
                                                         @NonNull UserSettings settings,
                                                         @NonNull AppMigrationScreensParamsInteractor interactor){
        // Only the number of entries in the image array is passed on, not the entries themselves.
        int appImagesCount = context.getResources().getStringArray(R.array.images_migrate_popup_header).length;
        // Read from an integer resource and passed through unchanged as the presenter's last
        // constructor argument.
        int showDetailedReminderAfter = context.getResources().getInteger(R.integer.count_of_shown_app_migration_reminders_to_skip_to_detailed_reminder);
        return new AppMigrationScreensPresenter(interactor,
                settings,
                appImagesCount,
                showDetailedReminderAfter);
    }

    @Provides
    AppMigrationBannerPresenter provideBannerPresenter(@NonNull AppMigrationScreensParamsInteractor interactor){
        return new AppMigrationBannerPresenter(interactor);
    }
}
