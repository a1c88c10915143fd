package com.melnerel.books.cloud;

import android.os.Environment;

import com.melnerel.books.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;

/** Downloads of cloud books through CloudDownloadQueue, by the size the Drive lists. */
@RunWith(RobolectricTestRunner.class)
public class CloudDownloadQueueTest {
    private CloudDevice device;

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    /** A tenth of a size under 10 bytes is no chunk at all: such books take the 2 MB chunk. */
    @Test
    public void aBookOfAFewBytesDownloads() throws Exception {
        device = new CloudDevice(true);
        // Four bytes: a tenth of 4 is 0, so this book must take the 2 MB chunk.
        byte[] content = "Hi!\n".getBytes("UTF-8");
        device.putBook("tiny.txt", content, null);
        device.turnSyncOn();
        device.waitForText("Added from the cloud: tiny");
        device.openMenu(R.string.menu_item_library);

        // Tapping a book that exists only in the cloud starts its download.
        device.bookItem("tiny").performClick();

        // The download is saved under the public downloads folder, with the name the file has on
        // Drive.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(
                device.activity.getString(R.string.downloads_default_destination_folder)), "tiny.txt");
        device.waitFor(() -> device.showsAsDownloaded("tiny"));
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }
}
