/*
 * Drives each way a book file enters the library, as a person would. These are the add-book button
 * with the file picker, the side menu's scan of Downloads, and view intents carrying a file link,
 * another app's content link or a web link. Each test writes small text books into Robolectric's
 * external storage with LibraryScreen.writeBook and starts the app through AppDriver. It waits for
 * background work with AppDriver.settle, then checks the titles shown, the reader intent started
 * and the book manager's current book. The preloaded HOUND book stays listed after each import, so
 * a successful import shows up as a second title.
 */
package com.melnerel.books.gui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.activities.BookFilePickerActivity;
import com.melnerel.books.gui.activities.MainActivity;
import com.melnerel.books.gui.activities.ReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.melnerel.books.gui.LibraryScreen.clickSideMenu;
import static com.melnerel.books.gui.LibraryScreen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ways a book gets into the library: picker, Downloads scan, "open with" intents. */
@RunWith(RobolectricTestRunner.class)
public class BookImportTest {
    /**
     * Title of the book a fresh library already lists; compared with the screen text, so it must
     * match it character for character.
     */
    private static final String HOUND = "\uD83D\uDC15 Собака Баскервилей";
    private static final String MOBY = "Moby Dick";
    /**
     * The link handed to the app; only its text is compared, nothing is fetched, and its file part
     * is expected to become MOBY + ".txt" in Downloads.
     */
    private static final String WEB_BOOK = "http://127.0.0.1:8/books/Moby%20Dick.txt";

    @Before
    public void setUp() throws Exception {
        // Resets OrmLite's open helper and grants both storage permissions before each test; the
        // refusal test withdraws them again.
        LibraryScreen.setUp();
    }

    @Test
    public void aTxtFileChosenWithThePickerJoinsTheList() throws Exception {
        File book = LibraryScreen.writeBook(storage(), MOBY + ".txt");
        Activity main = AppDriver.launch();

        main.findViewById(R.id.btnFloatingAddBook).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookFilePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is started from the exact intent the main screen asked a result for.
        BookFilePickerActivity picker = (BookFilePickerActivity) AppDriver.start(request.intent);
        // The file goes back as a content link from the app's FileProvider authority, as the
        // picker would return it, not as a plain path.
        picker.onFilesPicked(Collections.singletonList(
                FileProvider.getUriForFile(picker, "com.melnerel.books.provider", book)));
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are handed to the main screen by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Gives the background import time to finish and the list time to refresh.
        AppDriver.settle(1000);

        // Expected order: the imported book first, then the preloaded one.
        assertEquals(Arrays.asList(MOBY, HOUND), titles(main));
    }

    @Test
    public void thePickerListsFoldersAndBookFilesOnly() throws Exception {
        LibraryScreen.writeBook(storage(), MOBY + ".txt");
        // A zipped fb2 must count as a book file, the jpg must be left out, and the empty Books
        // folder must still be listed.
        LibraryScreen.writeBook(storage(), "Hound.fb2.zip");
        LibraryScreen.writeBook(storage(), "photo.jpg");
        new File(storage(), "Books").mkdirs();
        Activity main = AppDriver.launch();

        main.findViewById(R.id.btnFloatingAddBook).performClick();
        Activity picker = AppDriver.start(shadowOf(main).getNextStartedActivityForResult().intent);
        AppDriver.settle(500);

        // Every text under the picker's window, so folder and file names are both included.
        List<String> names = AppDriver.texts(picker.getWindow().getDecorView());
        assertTrue(names.toString(), names.containsAll(Arrays.asList(MOBY + ".txt", "Hound.fb2.zip", "Books")));
        assertFalse(names.toString(), names.contains("photo.jpg"));
    }

    @Test
    public void theDownloadsScanFindsABookInTheDownloadsFolderOnce() throws Exception {
        LibraryScreen.writeBook(downloads(), MOBY + ".txt");
        Activity main = AppDriver.launch();

        clickSideMenu(main, R.string.menu_item_import_from_downloads);
        AppDriver.settle(1000);
        assertEquals(Arrays.asList(MOBY, HOUND), titles(main));

        // The second scan sees the same file again; the list must still hold two titles, so an
        // already imported path is not added twice.
        clickSideMenu(main, R.string.menu_item_import_from_downloads);
        AppDriver.settle(1000);
        assertEquals(Arrays.asList(MOBY, HOUND), titles(main));
    }

    @Test
    public void refusingStorageAccessStopsTheDownloadsScanWithAMessage() throws Exception {
        // Denied before launch so that the scan makes the activity request permissions instead of
        // reading Downloads.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LibraryScreen.writeBook(downloads(), MOBY + ".txt");
        Activity main = AppDriver.launch();

        clickSideMenu(main, R.string.menu_item_import_from_downloads);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The refusal array is sized from the request itself, so each permission the activity
        // asked for is answered PERMISSION_DENIED, however many there are.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        AppDriver.settle(500);

        assertEquals(main.getString(R.string.msg_request_read_sd_denied_init), ShadowToast.getTextOfLatestToast());
        // Nothing is imported, and the background-process overlay must be gone again.
        assertEquals(Collections.singletonList(HOUND), titles(main));
        assertFalse(main.findViewById(R.id.layoutBackgroundProcess).isShown());
    }

    @Test
    public void aFileOpenedWithTheAppIsImportedAndOpensInTheReader() throws Exception {
        File book = LibraryScreen.writeBook(storage(), MOBY + ".txt");

        // Cold start straight from a view intent with a file link; no launch comes first.
        Activity main = AppDriver.start(view(Uri.fromFile(book)));

        // The reader gets the file at its own path, so a file link is imported where it lies.
        assertReaderOpens(main, book.getPath());
    }

    @Test
    public void theSameBookOpenedFromAnotherFolderAsksToOpenTheLibraryCopy() throws Exception {
        // Same name and content in two folders; only the Downloads copy is imported, by the scan
        // below.
        File inLibrary = LibraryScreen.writeBook(downloads(), MOBY + ".txt");
        File other = LibraryScreen.writeBook(new File(storage(), "Mail"), MOBY + ".txt");
        Activity main = AppDriver.launch();
        clickSideMenu(main, R.string.menu_item_import_from_downloads);
        AppDriver.settle(1000);

        // The library is on screen (MainActivity is singleTask): the intent arrives as a new one.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, view(Uri.fromFile(other)));
        AppDriver.settle(1000);
        // The question is the newest dialog, and its message must name the file.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_open_already_imported_book, MOBY + ".txt"),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // Accepting must open the copy already in the library, not the file in the Mail folder.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertReaderOpens(main, inLibrary.getPath());
        // No second entry is added for the other folder's file.
        assertEquals(Arrays.asList(MOBY, HOUND), titles(main));
    }

    @Test
    public void contentFromAnotherAppIsCopiedToDownloadsThenOpened() throws Exception {
        File book = LibraryScreen.writeBook(new File(storage(), "Mail"), MOBY + ".txt");

        // A content link, as another app would share it; the app must copy it into Downloads under
        // the same name and open that copy.
        Activity main = AppDriver.start(view(FileProvider.getUriForFile(
                RuntimeEnvironment.getApplication(), "com.melnerel.books.provider", book)));

        File copy = new File(downloads(), MOBY + ".txt");
        assertReaderOpens(main, copy.getPath());
        assertTrue(copy.exists());
    }

    @Test
    public void aWebLinkIsHandedToTheDownloadManagerAndTheDownloadedBookOpens() throws Exception {
        Activity main = openWebLink();
        DownloadManager manager = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        // One download must be queued for the link, with its destination in Downloads named MOBY +
        // ".txt".
        long id = enqueuedDownload(manager);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        File target = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(downloads(), MOBY + ".txt"), target);

        // Stands in for the system's download.
        LibraryScreen.writeBook(target.getParentFile(), target.getName());
        // Marked successful, then the completion broadcast carries the id, which the app must
        // match to its own request.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        assertReaderOpens(main, target.getPath());
    }

    @Test
    public void aFailedDownloadSaysSoAndTakesTheLoadingScreenAway() throws Exception {
        Activity main = openWebLink();
        DownloadManager manager = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        long id = enqueuedDownload(manager);
        // While the download runs, the loading screen covers the main screen.
        assertTrue(main.findViewById(R.id.layoutLoadingRoot).isShown());

        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Background tasks run until the loading screen is hidden; the short settle that follows
        // lets the error text be laid out before it is read.
        AppDriver.runTasksUntil(() -> !main.findViewById(R.id.layoutLoadingRoot).isShown());
        AppDriver.settle(300);

        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.err_failed_to_download_file)));
    }

    /** The running app is handed a web link, as the browser does with "open with". */
    private static Activity openWebLink() throws InterruptedException {
        Activity main = AppDriver.launch();
        // The app is already running, so the link arrives through onNewIntent rather than a new
        // launch.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, view(Uri.parse(WEB_BOOK)));
        return main;
    }

    private static long enqueuedDownload(DownloadManager manager) throws InterruptedException {
        // Waits until the app queues a download and returns its id.
        long id = AppDriver.awaitDownload(manager);
        // Exactly one request may be queued, and it must carry the link text unchanged.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(WEB_BOOK, shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
        return id;
    }

    private static void assertReaderOpens(Activity main, String path) throws InterruptedException {
        // The next activity the main screen starts; a null result means none started in time and
        // fails with the message below.
        Intent reader = AppDriver.awaitStarted(main, 50);
        assertNotNull("the reader did not start", reader);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The manager's current book must be the file at path and must already have a persistent
        // id by the time the reader starts.
        BookInfo opened = ((App) main.getApplication()).getBookManager().getCurrentBook().getBookInfo();
        assertEquals(path, opened.getFilePath());
        assertTrue(opened.hasPersistentId());
    }

    private static Intent view(Uri uri) {
        // The class name is set explicitly, so the intent goes to MainActivity without intent
        // resolution.
        return new Intent(Intent.ACTION_VIEW, uri).setClassName(RuntimeEnvironment.getApplication(),
                MainActivity.class.getName());
    }

    private static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
