/*
 * Drives the app's cloud sync end to end through a CloudDevice made for each test, then checks
 * both the screen and the Drive folder. Each test turns sync on or taps Sync now, waits for the
 * status text a finished sync leaves, and then reads Drive files back with list and driveFiles
 * queries in Drive's query syntax. The tests cover uploading local books with cover previews, the
 * GET_ACCOUNTS permission round trip, and downloading and deleting cloud books. They also cover
 * turning sync off, and cloudBookProperties supplies the metadata that makes a Drive file show up
 * as a book.
 */
package com.melnerel.books.cloud;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.api.services.drive.model.File;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud sync jobs, from the settings screen and the library, against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncManagerTest {
    private CloudDevice device;

    @After
    public void tearDown() throws Exception {
        // Runs after each test, pass or fail, so the device is stopped even when an assertion
        // throws.
        device.stop();
    }

    @Test
    public void turningSyncOnUploadsLocalBooksWithTheirCoverPreviews() throws Exception {
        device = new CloudDevice(true);
        device.turnSyncOn();
        // Only the book the app starts with exists locally, so this message marks a sync that
        // finished without bringing any book in from the Drive.
        device.waitForText(device.activity.getString(R.string.msg_no_books_have_been_added_from_cloud));

        // Once sync is on, both the status line and the signed-in account name must be on screen.
        assertTrue(device.texts().containsAll(Arrays.asList("Cloud sync is on.", CloudDevice.ACCOUNT)));
        List<File> books = device.list("name = 'The Hound of the Baskervilles.fb2'");
        assertEquals(1, books.size());
        // 1719 bytes is the length of the preloaded FB2 asset, the same length houndBytes in
        // CloudSyncerTest reads, so the whole file was uploaded.
        assertEquals(1719L, (long) books.get(0).getSize());
        // The upload stores the book's metadata as Drive file properties, with book_title and
        // cover_preview_file_id among the keys.
        Map<String, String> properties = books.get(0).getProperties();
        assertEquals(CloudDevice.PRELOADED, properties.get("book_title"));
        // Finds the book_cover_previews folder's id first, then lists its children with an 'in
        // parents' query; the one local book must yield exactly one preview.
        List<File> previews = device.list("'" + device.list("name = 'book_cover_previews'").get(0).getId() + "' in parents");
        assertEquals(1, previews.size());
        assertEquals(previews.get(0).getId(), properties.get("cover_preview_file_id"));
        assertTrue(previews.get(0).getName().endsWith(".preview.jpg"));
        // Nothing was removed from the cloud, so no question about removed books follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String question = device.activity.getString(R.string.msg_remove_remotely_deleted_books, 0);
        // The loop checks every dialog shown during the test, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(AppDriver.texts(dialog.getWindow().getDecorView()).contains(question));
        }
    }

    @Test
    public void syncNowAsksForTheAccountsPermissionSaysWhenItIsRefusedAndGoesOnOnceItIsGranted() throws Exception {
        device = new CloudDevice(true);
        Application app = RuntimeEnvironment.getApplication();
        // With GET_ACCOUNTS denied before launch, Sync now has to ask for it rather than go
        // straight to sign-in.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        // Relaunching replaces the device's activity, so this one starts with the permission
        // already denied.
        device.activity = AppDriver.launch();
        device.openMenu(R.string.menu_item_settings);

        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        // A refusal ends in this toast and no sign-in attempt.
        assertEquals(app.getString(R.string.msg_request_cloud_sync_permissions_denied), ShadowToast.getTextOfLatestToast());

        // The grant is also made in the shadow application, so any later permission check by the
        // app agrees with the GRANTED result delivered next.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        // After the grant, the next activity started for a result must be sign-in, under
        // CloudSyncManager's authorize request code.
        ShadowActivity.IntentForResult signIn = shadowOf(device.activity).getNextStartedActivityForResult();
        assertEquals(CloudSyncManager.REQUEST_CODE_CLOUD_AUTHORIZE, signIn.requestCode);
    }

    /** Taps Sync now and answers the permission request that it makes with result. */
    private void answerPermissionRequest(int result) throws Exception {
        device.activity.findViewById(R.id.imgSyncNow).performClick();
        // Settling lets the permission request reach the shadow activity before it is read.
        AppDriver.settle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(device.activity).getLastRequestedPermission();
        // Every requested permission gets the same result, so the array follows however many
        // permissions Sync now asked for.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Robolectric shows no permission dialog, so the answer is delivered by hand; settling
        // afterwards lets the app act on it.
        device.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppDriver.settle(100);
    }

    @Test
    public void bookOnDriveAppearsInTheListAndDownloadsWhenTapped() throws Exception {
        device = new CloudDevice(true);
        byte[] content = Files.readAllBytes(Paths.get(getClass().getResource("/books/sample.epub").toURI()));
        // The properties give the Drive file a title and an author, which the library lists before
        // anything is downloaded.
        device.putBook("cloud.epub", content, cloudBookProperties());
        device.turnSyncOn();
        device.waitForText("Added from the cloud: Cloud Book");
        device.openMenu(R.string.menu_item_library);
        View item = device.bookItem("Cloud Book");
        assertTrue(device.texts().contains("Ann Author"));
        // This flag marks a book known from the Drive but not yet on the device.
        assertEquals(View.VISIBLE, item.findViewById(R.id.imgDownloadableBookFlag).getVisibility());

        item.performClick();

        // The download lands in the public folder named by the app's string resource, under
        // cloud.epub.
        java.io.File downloaded = new java.io.File(Environment.getExternalStoragePublicDirectory(
                device.activity.getString(R.string.downloads_default_destination_folder)), "cloud.epub");
        // Waits for the library to mark the book downloaded before reading the file, so a partly
        // written file is never compared.
        device.waitFor(() -> device.showsAsDownloaded("Cloud Book"));
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void deletingOnlyLocallyKeepsTheDriveFileAndTheBookStaysOff() throws Exception {
        device = new CloudDevice(true);
        // A hundred zero bytes are enough here, since the book is never opened.
        device.putBook("cloud.epub", new byte[100], cloudBookProperties());
        device.turnSyncOn();
        device.waitForText("Added from the cloud: Cloud Book");
        device.openMenu(R.string.menu_item_library);

        // The neutral button deletes the book from this device only.
        device.deleteBook("Cloud Book", DialogInterface.BUTTON_NEUTRAL);
        device.openMenu(R.string.menu_item_settings);
        // A fresh sync still finds the Drive file but must not bring the book back.
        device.activity.findViewById(R.id.imgSyncNow).performClick();
        device.waitForText(device.activity.getString(R.string.msg_no_books_have_been_added_from_cloud));
        device.openMenu(R.string.menu_item_library);

        assertNull(device.bookItem("Cloud Book"));
        assertTrue(device.driveFiles("eBoox").contains("cloud.epub"));
    }

    @Test
    public void deletingFromAllDevicesRemovesTheDriveFileAndItsCoverPreview() throws Exception {
        device = new CloudDevice(true);
        device.turnSyncOn();
        device.waitForText(device.activity.getString(R.string.msg_no_books_have_been_added_from_cloud));
        device.openMenu(R.string.menu_item_library);
        // The single preview comes from uploading the book the app starts with.
        assertEquals(1, device.driveFiles("book_cover_previews").size());

        // The positive button deletes from all devices, which takes the Drive copy as well.
        device.deleteBook(CloudDevice.PRELOADED, DialogInterface.BUTTON_POSITIVE);

        // The remote delete runs in the background, so the test waits for the folder to empty.
        device.waitFor(() -> device.driveFiles("eBoox").isEmpty());
        assertEquals(Collections.emptyList(), device.driveFiles("book_cover_previews"));
        assertNull(device.bookItem(CloudDevice.PRELOADED));
    }

    @Test
    public void turningSyncOffDropsCloudOnlyBooksAndLeavesTheDriveAlone() throws Exception {
        device = new CloudDevice(true);
        device.putBook("cloud.epub", new byte[100], cloudBookProperties());
        device.turnSyncOn();
        device.waitForText("Added from the cloud: Cloud Book");

        // Log out asks for confirmation; the positive answer turns sync off.
        device.activity.findViewById(R.id.imgCloudLogOut).performClick();
        device.answer(DialogInterface.BUTTON_POSITIVE);
        // The same intro text the no-account sign-in test waits for, shown while sync is off.
        device.waitForText("Sync your books and reading positions through Google Drive.");

        assertFalse(device.texts().contains(CloudDevice.ACCOUNT));
        device.openMenu(R.string.menu_item_library);
        assertNull(device.bookItem("Cloud Book"));
        assertNotNull(device.bookItem(CloudDevice.PRELOADED));
        // Both files remain on the Drive in the order driveFiles lists them.
        assertEquals(Arrays.asList("cloud.epub", "The Hound of the Baskervilles.fb2"), device.driveFiles("eBoox"));
    }

    /**
     * book_authors holds a JSON array as a string, and orig_file_name matches the Drive file's
     * name; CloudSyncerTest reuses these properties.
     */
    static Map<String, String> cloudBookProperties() {
        Map<String, String> properties = new HashMap<>();
        properties.put("book_title", "Cloud Book");
        properties.put("book_authors", "[\"Ann Author\"]");
        properties.put("orig_file_name", "cloud.epub");
        return properties;
    }
}
