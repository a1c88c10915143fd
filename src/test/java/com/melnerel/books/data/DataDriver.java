/*
 * Static helpers that fill the library the way a person would and wait for the app's background
 * work. fb2 writes each book file into shared storage. launchWithBooks imports those files through
 * the library's picker and waits for the toast that confirms the count. book, field and
 * assertShows read results back. Every wait goes through await, which checks a condition and lets
 * queued work run in 100 ms steps between checks.
 */
package com.melnerel.books.data;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.activities.BookFilePickerActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Puts books into the library as a person would and reads back what the data tests need. */
public final class DataDriver {
    private DataDriver() {
    }

    /** Launches the app and adds the books with the library's picker. */
    public static FragmentActivity launchWithBooks(File... books) throws Exception {
        // Storage permissions are granted before launch so the picker can read the files without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = AppDriver.launch();
        main.findViewById(R.id.btnFloatingAddBook).performClick();
        // The add button starts the picker for a result; Robolectric only records the intent, so
        // the test starts the picker itself.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        BookFilePickerActivity picker = (BookFilePickerActivity) AppDriver.start(request.intent);
        List<Uri> uris = new ArrayList<>();
        for (File book : books) {
            // Each file is passed as a content URI from the app's FileProvider authority, as a
            // picker would return it, so the file must sit under a path that provider exposes.
            uris.add(FileProvider.getUriForFile(picker, "com.melnerel.books.provider", book));
        }
        picker.onFilesPicked(uris);
        // Handing the picker's result back to the main activity is what starts the import.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The expected toast comes from the plural resource for the book count, so two books
        // select the form for 2.
        String added = main.getResources().getQuantityString(R.plurals.msg_some_books_have_been_added, books.length, books.length);
        await(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        // Asserting after await turns a timeout into a failure that shows the expected toast.
        assertEquals(added, ShadowToast.getTextOfLatestToast());
        return (FragmentActivity) main;
    }

    /** An FB2 book in the shared storage. */
    public static File fb2(String title, String... authors) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>");
        for (String author : authors) {
            // Each author must be a first name, a space and a last name; any words after the
            // second are not written.
            String[] names = author.split(" ");
            xml.append("<author><first-name>").append(names[0]).append("</first-name><last-name>")
                    .append(names[1]).append("</last-name></author>");
        }
        xml.append("<book-title>").append(title).append("</book-title></title-info></description>"
                + "<body><section><p>The text of ").append(title).append(".</p></section></body></FictionBook>");
        // The file is named after the title, so two books with the same title share one file.
        File file = new File(Environment.getExternalStorageDirectory(), title + ".fb2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.toString().getBytes("UTF-8"));
        }
        return file;
    }

    public static BookInfo book(App app, String title) {
        // Returns the first book whose title matches exactly, or null when none does.
        for (BookInfo book : app.getBookManager().getBookListSync(app, null, null)) {
            if (book.getTitle().equals(title)) {
                return book;
            }
        }
        return null;
    }

    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Climbs from the object's class up to Object so private fields of superclasses are found;
        // when a name repeats, the nearest declaration wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignored) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits until the activity shows the text. */
    public static void assertShows(Activity activity, String text) throws InterruptedException {
        assertShows(activity, text, 5000);
    }

    /** Waits up to timeoutMillis until the activity shows the text. */
    public static void assertShows(Activity activity, String text, long timeoutMillis) throws InterruptedException {
        // Waits first and then asserts, so a failure message lists every text on screen.
        await(timeoutMillis, () -> AppDriver.texts(activity.getWindow().getDecorView()).contains(text));
        List<String> texts = AppDriver.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(text));
    }

    /** Lets background work go on until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The method reference adapts BooleanSupplier to Condition, and E is then inferred as an
        // unchecked type.
        await(5000, condition::getAsBoolean);
    }

    /** A condition to wait for, whose check may throw E. */
    public interface Condition<E extends Exception> {
        boolean holds() throws E;
    }

    /** Lets background work go on until the condition holds, for at most timeoutMillis. */
    public static <E extends Exception> void await(long timeoutMillis, Condition<E> condition)
            throws E, InterruptedException {
        // Checks at most timeoutMillis / 100 times with a 100 ms settle between checks, so 5000
        // gives 50 checks. A timeout just returns, leaving callers to assert, and under 100
        // nothing is checked.
        for (long i = 0; i < timeoutMillis / 100 && !condition.holds(); i++) {
            AppDriver.settle(100);
        }
    }
}
