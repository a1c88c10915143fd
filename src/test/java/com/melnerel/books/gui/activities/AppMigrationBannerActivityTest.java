/*
 * Checks, under Robolectric, the path from fetched app-migration params to the banner and its
 * link. A rule serves the params as JSON, and the first launch stores them in user settings. From
 * the next launch on, both the launcher route and the splash screen lead to the banner activity,
 * and its get-new-app button starts a VIEW intent for the served link. The order matters: the test
 * waits for the params to be stored before it launches again.
 */
package com.melnerel.books.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.MigrationServerRule;
import com.melnerel.books.R;
import com.melnerel.books.data.DataDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppMigrationBannerActivityTest {
    private static final String NEW_APP_URL = "https://example.org/new-app";

    @Rule
    public final MigrationServerRule migrationServer = new MigrationServerRule();

    @Test
    public void theSplashShowsTheBannerAndGetTheNewAppOpensItsLink() throws Exception {
        // The JSON sets show_banner and supplies the app_url that the banner's button is later
        // expected to open.
        migrationServer.serve("{\"show_banner\": true,"
                + " \"text\": \"We have moved\", \"app_url\": \"" + NEW_APP_URL + "\", \"version\": 1}");
        App app = (App) RuntimeEnvironment.getApplication();
        // Registers an activity that resolves a VIEW of the new-app link in the shadow package
        // manager, so that intent has a handler when the button fires it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(NEW_APP_URL)), browser);

        // The first start fetches the params; the app shows them from the next start on.
        assertEquals(MainActivity.class, AppDriver.launch().getClass());
        // The params arrive in the background, so the test polls user settings until they are
        // stored before it expects the next launch to route to the banner.
        DataDriver.await(10000, () -> app.getUserSettings().loadLastAppMigrationScreensParams() != null);
        assertEquals(AppMigrationBannerActivity.class, AppDriver.launch().getClass());
        // The splash is built on its own to check that it also forwards to the banner.
        // getNextStartedActivity pops the intent the splash started.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppMigrationBannerActivity.class.getName(), next.getComponent().getClassName());

        // The banner is started from the splash's own intent, so it gets whatever extras the
        // splash put into it.
        Activity banner = AppDriver.start(next);
        assertTrue(AppDriver.texts(banner.getWindow().getDecorView()).contains("We have moved"));
        banner.findViewById(R.id.btnAppMigrationGetNewApp).performClick();
        // The click must start a VIEW intent whose data string is exactly the served app_url.
        Intent opened = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(NEW_APP_URL, opened.getDataString());
    }
}
