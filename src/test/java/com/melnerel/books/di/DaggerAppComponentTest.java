/*
 * Checks under Robolectric that the presenters Moxy builds for the main activity and its book-list
 * fragment hold the very objects of the app's graph. It also checks that commands a presenter
 * sends reach the activity, including a command sent before the view is attached. Both tests start
 * the app through AppDriver.launch and read private fields by name with DataDriver.field, so
 * renaming those fields breaks the tests without a compile error.
 */
package com.melnerel.books.di;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.DataDriver;
import com.melnerel.books.gui.activities.ExportUserDataActivity;
import com.melnerel.books.mvp.presenters.MainPresenter;
import com.melnerel.books.utils.files.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.melnerel.books.data.DataDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The presenters Moxy makes for the screens are filled from the graph App builds, and what they
 * send their view state reaches the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DaggerAppComponentTest {

    @Test
    public void screenPresentersGetTheGraphsObjectsAndTheirCommandsReachTheScreen() throws Exception {
        // The cast to FragmentActivity is needed because the book-list fragment is looked up
        // through the support fragment manager below.
        FragmentActivity main = (FragmentActivity) AppDriver.launch();
        App app = (App) main.getApplication();

        MainPresenter mainPresenter = (MainPresenter) field(main, "presenter");
        // assertSame, not assertEquals: the presenter's context2 field must hold this App instance
        // itself.
        assertSame(app, field(mainPresenter, "context2"));
        assertSame(app.getBookManager(), field(mainPresenter, "bookManager"));
        Object bookListPresenter = field(main.getSupportFragmentManager().findFragmentById(R.id.viewContents), "presenter");
        assertSame(app, field(bookListPresenter, "context"));
        // Both statistics helper fields must be filled and be one object, so the two injection
        // points share a single instance.
        assertNotNull(field(bookListPresenter, "statisticsHelper2"));
        assertSame(field(bookListPresenter, "statisticsHelper"), field(bookListPresenter, "statisticsHelper2"));

        // a failed export reads the injected context, then tells the screen through IMainView$$State
        mainPresenter.exportDatabaseToTextFile(new FileUtils(), "/proc/no/such/dir/db.json");
        // Passes only if the failure text the presenter produces is shown on the main activity.
        DataDriver.assertShows(main, "FAILED: Missing android.permission.WRITE_EXTERNAL_STORAGE permission");
    }

    @Test
    public void aCommandSentBeforeTheScreenIsAttachedReachesItOnAttach() throws Exception {
        // Launched first so the application is set up before the export activity is built on its
        // own.
        AppDriver.launch();
        // an unknown action is answered at once, in onCreate, before Moxy attaches the view in onStart
        ActivityController<ExportUserDataActivity> controller =
                Robolectric.buildActivity(ExportUserDataActivity.class, new Intent("other.ACTION")).create();
        // After create alone, the cancel command waits in the view state, so the activity is not
        // yet finishing.
        assertFalse(controller.get().isFinishing());

        // start attaches the view, the queued command is replayed, and the activity must then
        // finish with RESULT_CANCELED.
        controller.start();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

}
