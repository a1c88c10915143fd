/*
 * Decides whether the app-migration reminder is due for one set of params. A params version not
 * yet recorded as shown is always due. A recorded version is due again only once the calculator
 * finds enough days and sessions since the last show saved in UserSettings.
 */
package com.melnerel.books.interactors;

import android.support.annotation.NonNull;

import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.data.UserSettings;

public class AppMigrationReminderShowDecisionMaker {

    private final static String TAG = AppMigrationReminderShowDecisionMaker.class.getSimpleName();

    @NonNull
    private final AppMigrationScreensParams params;

    @NonNull
    private final UserSettings userSettings;

    private final PassedTimeAndSessionCountCalculator calculator;

    AppMigrationReminderShowDecisionMaker(@NonNull UserSettings userSettings, @NonNull AppMigrationScreensParams params,
                                          int passedDays, int sessionCount) {
        this.params = params;
        this.userSettings = userSettings;
        calculator = new PassedTimeAndSessionCountCalculator(userSettings, passedDays, sessionCount);
    }

    public boolean shouldShowReminder(long nowMillis) {
        int lastShownVersion = userSettings.loadLastShownAppMigrationPopupVersion();

        // A stored version of 0 or less means never shown. Stored 5 with params version 6 returns
        // true; stored 5 with version 5 goes on to the time and session check.
        boolean reminderIsNotShownYet = !(lastShownVersion > 0 && params.version == lastShownVersion);
        if (reminderIsNotShownYet)
            return true;
        else
            return isReminderDue(nowMillis);
    }

    private boolean isReminderDue(long nowMillis) {
        long lastShownTimeMillis = userSettings.loadLastShowsAppMigrationReminderTime();
        long sessionCountAtLastShow = userSettings.loadLastShowsAppMigrationReminderSessionCount();
        return calculator.isPeriodAndSessionsPassed(nowMillis, lastShownTimeMillis, sessionCountAtLastShow);
    }
}
