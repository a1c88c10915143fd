/*
 * Checks under Robolectric when AppMigrationScreenShowDecisionMaker lets the migration reminder
 * show, and what it stores each time one is shown. The decision maker and the assertions share the
 * app's UserSettings. What saveLastShownReminderDetails writes (shown reminder count, next
 * reminder type, last shown popup version) is therefore read back directly, as is each session
 * added with increaseSessionCount. The first test moves time and sessions across the limits one at
 * a time. The second records the stored state before each of five saves.
 */
package com.melnerel.books.interactors;

import android.text.format.DateUtils;

import com.melnerel.books.App;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.data.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppMigrationScreenShowDecisionMakerTest {
    /**
     * One day in milliseconds, so the offsets below read as whole days after the save.
     */
    private static final long DAY = DateUtils.DAY_IN_MILLIS;

    /**
     * The same UserSettings object is handed to the decision maker below, so its writes are
     * visible to the loads in the tests.
     */
    private final UserSettings settings = ((App) RuntimeEnvironment.getApplication()).getUserSettings();
    // As the screens presenter makes it: 3 days, 7 sessions, 2 reminder types, details after 3 shows.
    private final AppMigrationScreenShowDecisionMaker decisionMaker =
            new AppMigrationScreenShowDecisionMaker(settings, 3, 7, 2, 3);

    @Test
    public void aReminderShowsForNewParamsThenOnlyAfterThreeDaysAndSevenSessions() {
        AppMigrationScreensParams params = popup(1);
        // A second params object, differing only in showPopup, shows that the flag alone blocks a
        // reminder even when none has been shown yet.
        AppMigrationScreensParams popupOff = popup(1);
        popupOff.showPopup = false;
        assertFalse(decisionMaker.shouldShowReminder(popupOff, System.currentTimeMillis()));
        assertTrue(decisionMaker.shouldShowReminder(params, System.currentTimeMillis()));

        // From here both limits must hold together: 4 days with 0 or 6 sessions fails, 7 sessions
        // with 2 days fails, and only 7 sessions with 3 days passes.
        decisionMaker.saveLastShownReminderDetails(params);
        long shown = System.currentTimeMillis();
        assertFalse("no session since", decisionMaker.shouldShowReminder(params, shown + 4 * DAY));
        endSessions(6);
        assertFalse("6 sessions", decisionMaker.shouldShowReminder(params, shown + 4 * DAY));
        endSessions(1);
        assertFalse("2 days", decisionMaker.shouldShowReminder(params, shown + 2 * DAY));
        assertTrue(decisionMaker.shouldShowReminder(params, shown + 3 * DAY));
        // A version other than the saved one (1) shows at once, with no time or sessions since the
        // save.
        assertTrue("new params version", decisionMaker.shouldShowReminder(popup(2), shown));
    }

    @Test
    public void theDetailsReplaceTheReminderFromTheThirdShowAndReminderTypesTakeTurns() {
        // Index i holds the state read before the i-th save, so index 0 is the state before any
        // reminder.
        boolean[] details = new boolean[5];
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) {
            details[i] = decisionMaker.shouldSkipFirstReminderDialog(settings.loadShownAppMigrationReminderCount());
            types[i] = settings.loadAppMigrationNextReminderType();
            decisionMaker.saveLastShownReminderDetails(popup(1));
        }
        // The details replace the first reminder only after three saves, matching the
        // constructor's last argument, 3.
        assertArrayEquals(new boolean[]{false, false, false, true, true}, details);
        // With two reminder types, the next type goes 0, 1, 0, 1, 0, one step per save.
        assertArrayEquals(new int[]{0, 1, 0, 1, 0}, types);
        assertEquals(1, settings.loadLastShownAppMigrationPopupVersion());
    }

    /**
     * Each increaseSessionCount call counts one finished session toward the seven-session rule.
     */
    private void endSessions(int count) {
        for (int i = 0; i < count; i++) {
            settings.increaseSessionCount();
        }
    }

    /**
     * Each call builds a new object, so changing one of them (as popupOff does) leaves the others
     * as they were.
     */
    private static AppMigrationScreensParams popup(int version) {
        AppMigrationScreensParams params = new AppMigrationScreensParams();
        params.showPopup = true;
        params.version = version;
        return params;
    }
}
