/*
 * Chooses between the app-migration banner, the reminder and the details dialog for a view. The
 * banner wins when enabled. Otherwise the decision maker decides whether a reminder is due, and
 * the number of reminders already shown selects either the details dialog or a reminder of the
 * stored type. Showing saves nothing: the caller must call saveReminderDetails afterwards, or the
 * same version keeps counting as not yet shown.
 */
package com.melnerel.books.mvp.presenters;

import android.support.annotation.NonNull;

import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.interactors.AppMigrationScreenShowDecisionMaker;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;
import com.melnerel.books.mvp.views.IAppMigrationScreensSupportingView;

public class AppMigrationScreensPresenter extends AppMigrationBannerPresenter {

    private final UserSettings userSettings;
    private final AppMigrationScreenShowDecisionMaker decisionMaker;
    private final int reminderTypeCount;

    public AppMigrationScreensPresenter(@NonNull AppMigrationScreensParamsInteractor interactor, @NonNull UserSettings userSettings,
                                        int reminderTypeCount, int skipAppMigrationReminderDialogCount) {
        super(interactor);

        this.userSettings = userSettings;
        this.reminderTypeCount = reminderTypeCount;
        // Fixed thresholds: a repeat reminder needs at least 3 days and 7 sessions since the last
        // one.
        final int minRequiredPassedDays = 3;
        final int minRequiredSessionCount = 7;
        decisionMaker = new AppMigrationScreenShowDecisionMaker(userSettings, minRequiredPassedDays, minRequiredSessionCount, reminderTypeCount, skipAppMigrationReminderDialogCount);
    }

    boolean showBannerOrReminder(@NonNull IAppMigrationScreensSupportingView view) {

        boolean appMigrationBannerShown = showBannerIfRequired(paramsInteractor.getCachedParams(), view);

        // The && skips the reminder check entirely when the banner is shown, so only one of them
        // appears.
        boolean appMigrationReminderShown = !appMigrationBannerShown && showReminderIfDue(view);

        return appMigrationBannerShown || appMigrationReminderShown;
    }

    void requestParamsRefresh() {
        paramsInteractor.refreshParams();
    }

    void saveReminderDetails() {
        AppMigrationScreensParams params = paramsInteractor.getCachedParams();
        // Records the version, time and session count, and advances the reminder type for the next
        // show.
        decisionMaker.saveLastShownReminderDetails(params);
    }

    private boolean showReminderIfDue(@NonNull IAppMigrationScreensSupportingView view) {
        AppMigrationScreensParams params = paramsInteractor.getCachedParams();
        long nowMillis = System.currentTimeMillis();
        boolean shouldShowReminder = decisionMaker.shouldShowReminder(params, nowMillis);
        if (shouldShowReminder) {
            showReminderDialog(view);
        }
        return shouldShowReminder;
    }

    private void showReminderDialog(@NonNull IAppMigrationScreensSupportingView view) {
        int shownCount = userSettings.loadShownAppMigrationReminderCount();
        // Once the shown count reaches the skip count, the details dialog replaces the short
        // reminder.
        if (decisionMaker.shouldSkipFirstReminderDialog(shownCount)) {
            showDetailsDialog(view);
        } else {
            AppMigrationScreensParams params = paramsInteractor.getCachedParams();
            showReminder(params, view);
        }
    }

    private void showDetailsDialog(@NonNull IAppMigrationScreensSupportingView view) {
        AppMigrationScreensParams params = paramsInteractor.getCachedParams();
        view.showAppMigrationDetailsDialog(params);
    }

    private void showReminder(AppMigrationScreensParams params, @NonNull IAppMigrationScreensSupportingView view) {
        int nextReminderType = userSettings.loadAppMigrationNextReminderType();
        // Out-of-range types fall back to 0: with 3 types, a stored 5 or -1 becomes 0, while a
        // stored 2 stays 2.
        if (nextReminderType <= 0 || nextReminderType >= reminderTypeCount)
            nextReminderType = 0;
        view.showAppMigrationReminder(params, nextReminderType);
    }
}
