/*
 * Checks two ways turning sync on can fail. With no Google account on the device, sign-in ends
 * with sync still off and no eBoox folder on the Drive. With DriveStubServer stopped, sync stays
 * on but shows the failure message.
 */
package com.melnerel.books.cloud;

import com.melnerel.books.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drivestub.DriveStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign-in and the connection to Drive, where they fail. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveManagerTest {
    private CloudDevice device;

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    @Test
    public void signInWithoutAGoogleAccountLeavesSyncOff() throws Exception {
        device = new CloudDevice(false);
        device.turnSyncOn();
        device.waitForText("Sync your books and reading positions through Google Drive.");

        assertFalse(device.texts().contains("Cloud sync is on."));
        // No eBoox folder means sync never reached the Drive.
        assertEquals(0, device.list("name = 'eBoox'").size());
    }

    @Test
    public void aDriveThatCannotBeReachedFailsTheSync() throws Exception {
        device = new CloudDevice(true);
        // Stopping the server first makes the sync's Drive calls fail.
        DriveStubServer.stop();
        device.turnSyncOn();

        device.waitForText(device.activity.getString(R.string.err_failed_to_sync_data));
        assertTrue(device.texts().contains("Cloud sync is on."));
    }
}
