package com.melnerel.books.cloud;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.arellomobile.mvp.MvpFacade;
import com.arellomobile.mvp.PresenterStore;
import com.arellomobile.mvp.PresentersCounter;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.DataDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import drivestub.DriveStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device for the cloud tests: the Drive stand-in with a Drive client of "another device", the
 * permissions and Google account that sync needs, and the taps a person makes.
 */
final class CloudDevice {
    static final String ACCOUNT = "reader@example.com";
    static final String PRELOADED = "\uD83D\uDC15 Собака Баскервилей";

    final Drive drive;
    Activity activity;

    /** Starts the Drive stand-in and points the app at it; grants sync's permissions, with or without an account. */
    CloudDevice(boolean withAccount) throws Exception {
        // Runs before this test launches its app, so no presenter built for an earlier app is
        // reused.
        forgetLastApp();
        String url = DriveStubServer.start();
        // Set before the app is launched, so the app's Drive client uses the local server's URL.
        System.setProperty("drive.root.url", url);
        // With no request initializer, this client sends its requests without credentials.
        drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl(url).build();
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACCOUNTS lets sync list accounts; the storage permissions let it read and write book
        // files.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (withAccount) {
            // Without this account, sign-in finds nothing and sync stays off (see
            // GoogleDriveManagerTest).
            shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        }
    }

    /** Starts the app, taps Sync now on the settings screen and picks the account it is offered. */
    void turnSyncOn() throws Exception {
        activity = AppDriver.launch();
        openMenu(R.string.menu_item_settings);
        activity.findViewById(R.id.imgSyncNow).performClick();
        // Gives the click's work time to start the sign-in activity before it is read back.
        AppDriver.settle(100);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CloudSyncManager.REQUEST_CODE_CLOUD_AUTHORIZE, signIn.requestCode);
        // Answers sign-in with RESULT_OK at once, returning the request intent as the data.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
    }

    /**
     * Opens the side menu from the action bar's left button, then picks the item titled title.
     */
    void openMenu(int title) throws Exception {
        activity.findViewById(R.id.imgActionBarLeftButton).performClick();
        AppDriver.settle(50);
        AppDriver.clickSideMenu(activity, title, 100);
    }

    List<String> texts() {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows text. */
    void waitForText(String text) throws Exception {
        // Allows 10 s rather than DataDriver's default 5 s, because sync goes over HTTP.
        DataDriver.assertShows(activity, text, 10000);
    }

    /** Waits up to 10 s for condition, letting background work run. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // await returns quietly on timeout, so the condition is checked once more and the failure
        // lists what the screen shows.
        DataDriver.await(10000, condition::call);
        assertTrue("the screen shows " + texts(), condition.call());
    }

    /** The library item that shows title, or null. */
    View bookItem(String title) {
        // Null when no library row shows title.
        return AppDriver.row(activity, title);
    }

    /** Whether the library shows the book as on the device: no download flag nor progress, its menu back. */
    boolean showsAsDownloaded(String title) {
        // The row must be on screen; a title that is not shown throws here.
        View item = bookItem(title);
        return item.findViewById(R.id.imgDownloadableBookFlag).getVisibility() == View.GONE
                && item.findViewById(R.id.imgBookContextMenu).getVisibility() == View.VISIBLE;
    }

    /** Deletes a book from the library through its menu, answering the question with button. */
    void deleteBook(String title, int button) throws Exception {
        bookItem(title).findViewById(R.id.imgBookContextMenu).performClick();
        AppDriver.settle(50);
        // The book menu is a popup window, so it is found as the app's latest popup rather than in
        // the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_item_delete).performClick();
        AppDriver.settle(50);
        answer(button);
    }

    /** Taps button in the dialog shown last. */
    void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppDriver.settle(100);
    }

    /** Names of the files in the app's Drive folder folderName; empty without the folder. */
    List<String> driveFiles(String folderName) throws IOException {
        // Every folder named folderName counts, so files from duplicate folders are merged into
        // one list.
        List<String> names = new ArrayList<>();
        for (File folder : list("name = '" + folderName + "'")) {
            for (File file : list("'" + folder.getId() + "' in parents")) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * Only the app data space is searched. Fields not listed in setFields come back null, for
     * example getSize without "size".
     */
    List<File> list(String query) throws IOException {
        return drive.files().list().setSpaces("appDataFolder").setQ(query)
                .setFields("files(id, name, size, properties)").execute().getFiles();
    }

    /** Puts a book in the app's Drive folder as another device would. */
    void putBook(String name, byte[] content, Map<String, String> properties) throws IOException {
        // Reuses the first "eBoox" folder, or creates it under appDataFolder, so the book sits
        // where the app's sync looks for it.
        List<File> folders = list("name = 'eBoox'");
        String folder = folders.isEmpty() ? drive.files().create(new File().setName("eBoox")
                .setMimeType("application/vnd.google-apps.folder")
                .setParents(Collections.singletonList("appDataFolder"))).execute().getId() : folders.get(0).getId();
        drive.files().create(new File().setName(name).setParents(Collections.singletonList(folder))
                .setProperties(properties), new ByteArrayContent(null, content)).execute().getId();
    }

    /** Stops the Drive stand-in. */
    void stop() throws Exception {
        DriveStubServer.stop();
        // Drops this test's presenters so that they do not keep its app alive into the next test.
        forgetLastApp();
    }

    /**
     * Moxy's presenters outlive one test's app in the process (ProcessStateReset forgets the rest):
     * the settings presenter would keep that app's sync manager.
     */
    static void forgetLastApp() {
        // A new store and counter make Moxy build every presenter again for the next app.
        MvpFacade.getInstance().setPresenterStore(new PresenterStore());
        MvpFacade.getInstance().setPresentersCounter(new PresentersCounter());
    }
}
