package com.melnerel.books.cloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.melnerel.books.AppDriver;
import com.melnerel.books.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** How a sync reconciles the library with the Drive folder (CloudSyncer, CloudFileMatcher). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncerTest {
    private static final String HOUND = "The Hound of the Baskervilles.fb2";

    private CloudDevice device;

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    /**
     * A Drive file of the local book's size, named as the book or, once renamed on upload, by its
     * original name, is that book's copy: it is linked, not uploaded again; a same-named file of
     * another size is another book.
     */
    @Test
    public void localBooksAreMatchedOnDriveByNameAndSize() throws Exception {
        device = new CloudDevice(true);
        Map<String, String> abridged = new HashMap<>();
        abridged.put("book_title", "Hound, abridged");
        // This file has the asset's name but only 10 bytes, so it is not the local book's copy and
        // comes in as its own book.
        device.putBook(HOUND, new byte[10], abridged);
        // Same 1719 bytes as the local book, with orig_file_name set, so it is taken as that
        // book's copy, renamed on upload.
        device.putBook("The Hound of the Baskervilles_1.fb2", houndBytes(),
                Collections.singletonMap("orig_file_name", HOUND));
        device.turnSyncOn();
        device.waitForText("Added from the cloud: Hound, abridged");
        device.openMenu(R.string.menu_item_library);

        // Exactly these two files are on Drive: the local book was linked, not uploaded again.
        assertEquals(Arrays.asList(HOUND, "The Hound of the Baskervilles_1.fb2"), device.driveFiles("eBoox"));
        // Nothing was uploaded, so no cover preview was made.
        assertEquals(Collections.emptyList(), device.driveFiles("book_cover_previews"));
        assertNotNull(device.bookItem("Hound, abridged"));
        assertNotNull(device.bookItem(CloudDevice.PRELOADED));
    }

    /**
     * Files deleted from the Drive by another device: a book known only from the cloud goes; for a
     * book with a local copy the app asks whether to remove it too, and Delete removes it.
     */
    @Test
    public void filesDeletedFromDriveElsewhereLeaveTheLibraryOnTheNextSync() throws Exception {
        device = new CloudDevice(true);
        device.putBook("cloud.epub", new byte[100], CloudSyncManagerTest.cloudBookProperties());
        device.turnSyncOn();
        device.waitForText("Added from the cloud: Cloud Book");
        // Deletes every file but keeps the folders, so only the books are missing on the next
        // sync.
        for (com.google.api.services.drive.model.File file : device.list("mimeType != 'application/vnd.google-apps.folder'")) {
            device.drive.files().delete(file.getId()).execute();
        }

        device.activity.findViewById(R.id.imgSyncNow).performClick();
        device.waitForText(device.activity.getString(R.string.msg_no_books_have_been_added_from_cloud));
        // Gives the question time to show after the sync message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog question = ShadowDialog.getLatestDialog();
        // Count 1: only the book with a local copy is asked about; the cloud-only book goes
        // without a question.
        assertEquals("Books removed from the cloud: 1. Remove them from this device too?",
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        device.answer(DialogInterface.BUTTON_POSITIVE);
        device.openMenu(R.string.menu_item_library);

        assertNull(device.bookItem("Cloud Book"));
        // Delete removed the preloaded local book as well.
        assertNull(device.bookItem(CloudDevice.PRELOADED));
    }

    private static byte[] houndBytes() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("books/" + HOUND)) {
            // 1719 is the asset's size; a read that returns fewer bytes fails here.
            byte[] bytes = new byte[1719];
            assertEquals(bytes.length, in.read(bytes));
            return bytes;
        }
    }
}
