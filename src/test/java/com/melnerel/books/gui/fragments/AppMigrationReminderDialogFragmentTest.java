/*
 * Tests the app-migration reminder and details dialogs over the library and the reader. Params
 * served by the rule, or saved straight into UserSettings, decide what shows. UserSettings also
 * holds the number of reminders shown, the time of the last one and the time the params were last
 * updated. The tests move these values by hand instead of waiting real days. The first test goes
 * from a reminder on the library to the details dialog in the reader. The second checks that
 * details shown in the library do not show again on the next launch.
 */
package com.melnerel.books.gui.fragments;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.MigrationServerRule;
import com.melnerel.books.R;
import com.melnerel.books.data.DataDriver;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.gui.LibraryScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppMigrationReminderDialogFragmentTest {
    @Rule
    public final MigrationServerRule migrationServer = new MigrationServerRule();

    @Test
    public void theLibraryShowsTheReminderAndAfterThreeShowsDaysAndSessionsTheReaderShowsTheDetails() throws Exception {
        migrationServer.serve("{\"show_popup\": true,"
                + " \"text\": \"We are moving\", \"app_id\": \"com.example.newapp\", \"version\": 1}");
        App app = (App) RuntimeEnvironment.getApplication();
        UserSettings settings = app.getUserSettings();
        AppDriver.launch();
        // As in the banner test, the first launch only fetches the params, so the dialog is looked
        // for after the second launch.
        DataDriver.await(10000, () -> settings.loadLastAppMigrationScreensParams() != null);

        FragmentActivity main = (FragmentActivity) AppDriver.launch();
        // Dialogs are found by their class name, which serves as the fragment tag.
        DialogFragment reminder = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AppMigrationReminderDialogFragment.class.getName());
        assertTrue(AppDriver.texts(reminder.getDialog().getWindow().getDecorView()).contains("We are moving"));
        reminder.getDialog().findViewById(R.id.btnAppMigrationClose).performClick();

        // Two more reminders were shown, the last one three days ago, and seven sessions have ended.
        settings.increaseShownAppMigrationRemindersCount();
        settings.increaseShownAppMigrationRemindersCount();
        settings.saveLastShowsAppMigrationReminderTime(System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS);
        // Each TRIM_MEMORY_UI_HIDDEN passed to the app counts as an ended session, so seven calls
        // make seven sessions.
        for (int i = 0; i < 7; i++) {
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        }
        LibraryScreen.row(main, "\uD83D\uDC15 Собака Баскервилей").performClick();
        // Opening a book starts the reader, and awaitStarted returns that intent. The test starts
        // it by hand because Robolectric does not follow startActivity.
        Intent readerIntent = AppDriver.awaitStarted(main, 100);
        FragmentActivity reader = (FragmentActivity) AppDriver.start(readerIntent);
        // Lets the reader finish starting up before the test looks for the details dialog.
        AppDriver.settle(500);
        DialogFragment details = (DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag(AppMigrationDetailsDialogFragment.class.getName());
        assertNotNull("details dialog", details);
        assertTrue(AppDriver.texts(details.getDialog().getWindow().getDecorView()).contains("We are moving"));
    }

    @Test
    public void detailsShownInTheLibraryWaitForThreeMoreDaysAndSevenSessions() throws Exception {
        UserSettings settings = ((App) RuntimeEnvironment.getApplication()).getUserSettings();
        // Params fetched today, three reminders shown before, and the import offer answered.
        settings.saveLastAppMigrationScreensParams("{\"show_popup\": true, \"text\": \"We are moving\", \"version\": 1}");
        settings.saveAppMigrationParamsLastUpdateTime(System.currentTimeMillis());
        for (int i = 0; i < 3; i++) {
            settings.increaseShownAppMigrationRemindersCount();
        }
        settings.saveLastLocalScanRequestShownTime();

        FragmentActivity main = (FragmentActivity) AppDriver.launch();
        // The first launch shows the details. The second launch is on the same day with no ended
        // sessions in between, so it must not show them.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(AppMigrationDetailsDialogFragment.class.getName()));
        main = (FragmentActivity) AppDriver.launch();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(AppMigrationDetailsDialogFragment.class.getName()));
    }
}
