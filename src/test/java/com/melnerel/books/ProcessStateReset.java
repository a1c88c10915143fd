package com.melnerel.books;

import android.support.v4.content.FileProvider;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnerel.books.gui.activities.SplashActivity;
import com.squareup.picasso.Picasso;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Each test has a new App in one process, so before each App is created this forgets what the
 * previous one left in static fields: Picasso's instance (a second set throws), the migration
 * component built from the previous App, OrmLite's shared helper (its database),
 * FileProvider's folders, the splash screen's note that initialization has started, and the
 * snackbar manager: with the test clock stopped, a snackbar that a previous test left showing
 * never times out, and until the collector drops it, a new snackbar waits behind it and never
 * shows. Robolectric calls it in the process of the tests.
 */
public class ProcessStateReset implements TestEnvironmentLifecyclePlugin {
    /** Before the first App nothing is left, and Picasso can't load before the main looper. */
    private static boolean appCreated;

    @Override
    public void onSetupApplicationState() {
        // The first call comes before any App exists, so there is nothing to forget yet, and
        // Picasso must not be touched before the main looper.
        if (!appCreated) {
            appCreated = true;
            return;
        }
        try {
            // With the field nulled, the next App can set its own Picasso instance without the
            // second-set exception.
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            // The cached folder paths were taken from the previous App's context, so they are
            // cleared.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // Looked up by class name, with no compile-time reference to the class.
            Field snackbars = Class.forName("android.support.design.widget.SnackbarManager")
                    .getDeclaredField("sSnackbarManager");
            snackbars.setAccessible(true);
            // A null instance makes the next snackbar start from an empty manager, with no
            // leftover snackbar queued ahead of it.
            snackbars.set(null, null);
            Field splashInit = SplashActivity.class.getDeclaredField("initStartedInProcess");
            splashInit.setAccessible(true);
            // Reset to false so that the new App's splash screen starts initialization again.
            splashInit.set(null, false);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails every later test here rather than letting state leak between
            // tests.
            throw new IllegalStateException(e);
        }
        // A null helper makes OrmLite build a new one, and with it the database, for the new App.
        OpenHelperManager.setHelper(null);
        App.appMigrationComponent = null;
    }
}
