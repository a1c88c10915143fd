/*
 * Exercises the data-export activity through intents. An EXPORT_DATA request returns a content URI
 * to a library JSON, plus the values of requested settings grouped by type. A GET_FILE request
 * with a file record id taken from that JSON returns the bytes of the book file. Every request
 * goes through the request helper, which builds the activity and waits until it finishes, so
 * results are read from the finished activity's shadow. A request made before the first launch, or
 * one that names a missing file record or none at all, is answered with RESULT_CANCELED and no
 * intent.
 */
package com.melnerel.books.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.data.DataDriver;
import com.melnerel.books.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportUserDataActivityTest {

    @Test
    public void anotherAppGetsTheLibraryJsonWithItsSettingsAndThenABookFile() throws Exception {
        // The launch copies the preloaded books, which the export needs, as the third test shows.
        // Only then is the account id written into the no-backup preferences file.
        AppDriver.launch();
        new Prefs(RuntimeEnvironment.getApplication(), App.PREFERENCES_STORAGE_NAME_NO_BACKUP)
                .setStringValue("cloud_account_id", "reader@example.com");

        // Each settings_* extra lists keys. The reply maps each key to its stored value in a
        // HashMap extra with the same name.
        Intent export = new Intent("com.melnerel.books.EXPORT_DATA")
                .putStringArrayListExtra("settings_string", list("cloud_account_id"))
                .putStringArrayListExtra("settings_int", list("preloaded_books_copied"));
        Activity exporter = request(export);
        Intent result = shadowOf(exporter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(exporter).getResultCode());
        // The JSON is not attached inline. The reply points at a fixed path under the export
        // provider's authority and grants read access to it, which the flag check below confirms.
        assertEquals("content://com.melnerel.books.exportprovider/export/userdata.json", result.getData().toString());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("reader@example.com", ((HashMap<?, ?>) result.getSerializableExtra("settings_string")).get("cloud_account_id"));
        // preloaded_books_copied reads 1 because the launch above copied the preloaded books.
        assertEquals(1, ((HashMap<?, ?>) result.getSerializableExtra("settings_int")).get("preloaded_books_copied"));

        // The JSON is read back through the ContentResolver and decoded as UTF-8. The first entry
        // in books is the preloaded title.
        JsonObject library = new JsonParser().parse(new String(read(result.getData()), "UTF-8")).getAsJsonObject();
        JsonObject book = library.getAsJsonArray("books").get(0).getAsJsonObject();
        assertEquals("\uD83D\uDC15 Собака Баскервилей", book.get("title").getAsString());
        JsonObject file = book.getAsJsonObject("file");

        // The book's file object carries id, location, name and extension. GET_FILE takes the id,
        // and the other three build the path location/name.extension, whose bytes must equal the
        // reply.
        Activity getter = request(new Intent("com.melnerel.books.GET_FILE")
                .putExtra("file_record_id", file.get("id").getAsLong()));
        assertEquals(Activity.RESULT_OK, shadowOf(getter).getResultCode());
        File bookFile = new File(file.get("location").getAsString(),
                file.get("name").getAsString() + "." + file.get("extension").getAsString());
        assertArrayEquals(Files.readAllBytes(bookFile.toPath()), read(shadowOf(getter).getResultIntent().getData()));
    }

    @Test
    public void settingsComeFromTheirOwnStoreAndTypeAndMissingOnesAreLeftOut() throws Exception {
        AppDriver.launch();
        Intent export = new Intent("com.melnerel.books.EXPORT_DATA")
                // cloud_account_id comes from the no-backup prefs; an int setting asked as a String is left out
                .putStringArrayListExtra("settings_string", list("cloud_account_id", "preloaded_books_copied"))
                // brightness_value and word_wrap default to -1, others to 0
                .putStringArrayListExtra("settings_int", list("brightness_value", "word_wrap", "font_size_x"))
                .putStringArrayListExtra("settings_long", new ArrayList<>());
        // An empty settings_long list is sent on purpose: the reply then carries no settings_long
        // extra at all, not an empty map.
        Intent result = shadowOf(request(export)).getResultIntent();

        HashMap<?, ?> strings = (HashMap<?, ?>) result.getSerializableExtra("settings_string");
        assertEquals(1, strings.size());
        assertTrue(strings.containsKey("cloud_account_id"));
        // The key is kept with a null value because nothing was stored for it in this test, unlike
        // preloaded_books_copied, which is dropped from the string map.
        assertNull(strings.get("cloud_account_id"));
        HashMap<?, ?> ints = (HashMap<?, ?>) result.getSerializableExtra("settings_int");
        assertEquals(-1, ints.get("brightness_value"));
        assertEquals(-1, ints.get("word_wrap"));
        assertEquals(0, ints.get("font_size_x"));
        assertFalse(result.hasExtra("settings_long"));
    }

    @Test
    public void requestsThatCannotBeAnsweredGetAnEmptyReply() throws Exception {
        // before the preloaded books are copied nothing is handed out
        Activity early = request(new Intent("com.melnerel.books.EXPORT_DATA"));
        // No launch has run yet, so the export is refused before the preloaded books exist.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());
        assertNull(shadowOf(early).getResultIntent());

        AppDriver.launch();
        // Two GET_FILE requests that cannot be answered: one names an id with no file record, the
        // other has no file_record_id extra. Both must cancel without a result intent.
        for (Intent intent : Arrays.asList(new Intent("com.melnerel.books.GET_FILE").putExtra("file_record_id", 999L),
                new Intent("com.melnerel.books.GET_FILE"))) {
            Activity activity = request(intent);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertNull(shadowOf(activity).getResultIntent());
        }
    }

    /**
     * Runs the activity through setup with the given intent and waits until it calls finish. The
     * assert fails the test if the wait ends first, so every caller can read a final result code
     * and intent.
     */
    private static Activity request(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ExportUserDataActivity.class, intent).setup().get();
        DataDriver.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * Copies the whole stream behind a content URI into memory, 8192 bytes at a time, until read
     * returns no more bytes.
     */
    private static byte[] read(Uri uri) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Not closed: under JDK 17 Robolectric's close of a ParcelFileDescriptor needs java.io opened
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Wraps the varargs in a mutable ArrayList, the type that putStringArrayListExtra takes.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
