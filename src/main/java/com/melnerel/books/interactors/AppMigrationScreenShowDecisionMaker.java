/*
 * Wraps the reminder decision with fixed thresholds and records each shown reminder.
 * shouldShowReminder first honours the params' showPopup switch, then delegates to a fresh
 * AppMigrationReminderShowDecisionMaker. saveLastShownReminderDetails persists what that decider
 * later reads, so until it is called the same version keeps counting as never shown.
 */
package com.melnerel.books.interactors;

import android.support.annotation.NonNull;

import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.data.UserSettings;

public class AppMigrationScreenShowDecisionMaker {

    private final UserSettings userSettings;


    private final int minPassedDays;
    private final int minSessionCount;
    private final int reminderTypeCount;
    private final int skipDialogCount;

    public AppMigrationScreenShowDecisionMaker(@NonNull UserSettings userSettings, int minPassedDays, int minSessionCount,
                                               int reminderTypeCount, int skipDialogCount) {
        this.minPassedDays = minPassedDays;
        this.minSessionCount = minSessionCount;
        this.userSettings = userSettings;
        this.reminderTypeCount = reminderTypeCount;
        this.skipDialogCount = skipDialogCount;
    }

    public boolean shouldShowReminder(@NonNull AppMigrationScreensParams params, long nowMillis) {

        boolean shouldShowPopup = params.showPopup;
        if (!shouldShowPopup) return false;

        // A new decider is built on every call, so it always reads the current UserSettings
        // values.
        AppMigrationReminderShowDecisionMaker detector = new AppMigrationReminderShowDecisionMaker(userSettings,
                params, minPassedDays, minSessionCount);

        return detector.shouldShowReminder(nowMillis);
    }

    public boolean shouldSkipFirstReminderDialog(int shownCount) {
        // Same as shownCount >= skipDialogCount: with skipDialogCount 2, counts 0 and 1 give false
        // and 2 onward give true.
        return shownCount > skipDialogCount - 1;
    }

    public void saveLastShownReminderDetails(@NonNull AppMigrationScreensParams params) {
        saveShownState(params);
        advanceReminderType();
    }

    private void saveShownState(@NonNull AppMigrationScreensParams params) {
        userSettings.saveLastShownAppMigrationPopupVersion(params.version);
        // Uses the wall clock here, not the nowMillis that was passed to shouldShowReminder.
        userSettings.saveLastShowsAppMigrationReminderTime(System.currentTimeMillis());
        userSettings.saveLastShowsAppMigrationReminderSessionCount();
        userSettings.increaseShownAppMigrationRemindersCount();
    }

    private void advanceReminderType() {
        int nextReminderType = userSettings.loadAppMigrationNextReminderType() + 1;
        // Cycles through 0 to reminderTypeCount - 1: with 3 types, stored 2 becomes 3 and wraps to
        // 0.
        if (nextReminderType >= reminderTypeCount) nextReminderType = 0;
        userSettings.saveAppMigrationNextReminderType(nextReminderType);
    }
}
