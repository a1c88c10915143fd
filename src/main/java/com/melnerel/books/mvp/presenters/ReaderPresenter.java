/*
 * Reader-screen presenter whose only active work concerns the app-migration banner or reminder;
 * its book open and close hooks do nothing.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.melnerel.books.App;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;

import javax.inject.Inject;

@InjectViewState
public class ReaderPresenter extends ReaderPresenterCommon {

    @Inject
    Context context;

    @Inject
    UserSettings userSettings;

    @Inject
    AppMigrationScreensParamsInteractor appMigrationScreensParamsInteractor;

    @Inject
    AppMigrationScreensPresenter appMigrationScreensPresenter;

    public ReaderPresenter() {
        // Fills the four @Inject fields through the migration component rather than the app
        // component; those fields are null before this call.
        App.getAppMigrationComponent().inject(this);
    }

    public void onActivityStart() {
        // Shows the banner or reminder first, then asks for fresh parameters only when the banner
        // is off.
        appMigrationScreensPresenter.showBannerOrReminder(getViewState());
        if(!appMigrationScreensPresenter.isBannerEnabled()) {
            appMigrationScreensPresenter.requestParamsRefresh();
        }
    }

    @Override
    public void onReaderOpened(@Nullable Book book) {

    }

    @Override
    public void onReaderClosed(@Nullable Book book) {

    }

    public void onAppMigrationReminderShown() {
        appMigrationScreensPresenter.saveReminderDetails();
    }
}
