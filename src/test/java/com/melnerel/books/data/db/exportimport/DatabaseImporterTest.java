/*
 * Robolectric tests for the debug side menu's database export and import. They run through the
 * real main activity, file picker and list presenter. Each test launches the app with two
 * generated FB2 books. It then compares the library before and after using describe(), a sorted
 * text of every book's title, authors, file path, bookmarks and quotes. export() clicks the menu
 * item and waits for the message naming the Downloads file. importFile() starts the picker itself
 * and hands its result back to the main activity. The static debug flag set in launch() is reset
 * after each test.
 */
package com.melnerel.books.data.db.exportimport;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.DataDriver;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.db.BookInfoSqliteStorage;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.gui.activities.BookFilePickerActivity;
import com.melnerel.books.mvp.presenters.BookListPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's database export to JSON and import back (shown in debug builds). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseImporterTest {

    /**
     * App.DEBUG is static and launch() sets it to true, so without this reset it would carry into
     * later tests in the same process.
     */
    @After
    public void forgetProcessState() throws Exception {
        App.DEBUG = false;
    }

    @Test
    public void theLibraryExportedAsJsonAndImportedBackIsTheSame() throws Exception {
        FragmentActivity main = launch();
        App app = (App) main.getApplication();
        BookInfo alpha = DataDriver.book(app, "Alpha Book");
        BookInfoSqliteStorage storage = new BookInfoSqliteStorage(app, app.getBookManager().getLocalStorage());
        List<Object> added = new ArrayList<>();
        // The storage reports each write through the callback, so both writes are done once the
        // list holds two entries.
        storage.addBookmark(alpha.getId(), 120, "Chapter 1", 1, added::add);
        storage.addQuote(alpha.getId(), 40, 8, "The text", "a note", added::add);
        // The snapshot below must wait for both writes, or it could lack the bookmark or the quote
        // that the round trip has to restore.
        DataDriver.await(() -> added.size() == 2);
        String library = describe(app);

        // Exported while Alpha still has its bookmark and quote, so the file carries all of them.
        File export = export(main);

        ((BookListPresenter) DataDriver.field(main.getSupportFragmentManager()
                .findFragmentById(R.id.viewContents), "presenter")).deleteBook(app, alpha, null);
        // Deletion runs asynchronously, so wait until the title lookup returns null. The
        // inequality then proves the snapshot really changed, so the final equality can only come
        // from the import.
        DataDriver.await(() -> DataDriver.book(app, "Alpha Book") == null);
        assertNotEquals(library, describe(app));

        importFile(main, export);
        // The import also finishes asynchronously, so poll until the described library matches the
        // original again.
        DataDriver.await(() -> library.equals(describe(app)));
        assertEquals(library, describe(app));
        // Checks the book list on screen as well as the database.
        DataDriver.assertShows(main, "Alpha Book");
    }

    @Test
    public void aFileThatIsNoExportLeavesTheLibraryAsItIs() throws Exception {
        FragmentActivity main = launch();
        App app = (App) main.getApplication();
        String library = describe(app);
        File export = export(main);
        // Read as UTF-8 so a damaged copy can be made from it further down.
        String exported = new String(Files.readAllBytes(export.toPath()), "UTF-8");
        // Idling lets the earlier on-screen message go away, so each "Failed" check below can only
        // match a new message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // an empty file is refused with a message
        importFile(main, write("empty.json", ""));
        DataDriver.assertShows(main, "Failed");
        assertEquals(library, describe(app));

        // text that is no JSON object is refused with the same message and nothing is replaced
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(AppDriver.texts(main.getWindow().getDecorView()).contains("Failed"));
        importFile(main, write("notes.json", "my reading notes"));
        DataDriver.assertShows(main, "Failed");
        assertEquals(library, describe(app));

        // an export in which a book lost its title is refused, and no table is left half replaced
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only Beta Book's title becomes null. An unchanged description shows that no table took
        // part of the import.
        importFile(main, write("damaged.json", exported.replace("\"title\":\"Beta Book\"", "\"title\":null")));
        DataDriver.assertShows(main, "Failed");
        assertEquals(library, describe(app));
    }

    private static FragmentActivity launch() throws Exception {
        App.DEBUG = true;
        // Both books list Bob Beta, so the two share an author.
        return DataDriver.launchWithBooks(DataDriver.fb2("Alpha Book", "Ann Alpha", "Bob Beta"),
                DataDriver.fb2("Beta Book", "Bob Beta", "Cid Gamma"));
    }

    /** Exports the library from the side menu and returns the file, once the app says where it is. */
    private static File export(Activity main) throws Exception {
        AppDriver.clickSideMenu(main, R.string.menu_item_export_database, 0);
        File export = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "books_database.json");
        DataDriver.assertShows(main, "Exported to: " + export.getPath());
        return export;
    }

    private static void importFile(Activity main, File file) throws Exception {
        AppDriver.clickSideMenu(main, R.string.menu_item_import_database, 0);
        // Robolectric records the picker intent instead of launching it, so the test starts the
        // picker from that intent. It picks a FileProvider content URI under the app's authority
        // and passes the picker's result code and intent back to the main activity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        BookFilePickerActivity picker = (BookFilePickerActivity) AppDriver.start(request.intent);
        picker.onFilePicked(FileProvider.getUriForFile(picker, "com.melnerel.books.provider", file));
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Gives the import time to run before the caller checks the screen or the library.
        AppDriver.settle(1000);
    }

    private static File write(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // FileOutputStream truncates any existing file of that name. An empty text therefore
        // leaves a zero-byte file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Each book with its authors, file, bookmarks and quotes, as the library and reader load them. */
    private static String describe(App app) {
        BookInfoSqliteStorage storage = new BookInfoSqliteStorage(app, app.getBookManager().getLocalStorage());
        List<String> books = new ArrayList<>();
        for (BookInfo book : app.getBookManager().getBookListSync(app, null, null)) {
            // Fields are joined with spaces. A bookmark's chapter name and a quote's text follow
            // their numbers directly, for example " bookmark 120Chapter 1".
            StringBuilder line = new StringBuilder(book.getTitle() + " " + book.getAuthors() + " " + book.getFilePath());
            for (Bookmark bookmark : storage.loadBookmarks(book.getId())) {
                line.append(" bookmark ").append(bookmark.getPosition()).append(bookmark.getChapterName());
            }
            for (Quote quote : storage.loadQuotes(book.getId())) {
                line.append(" quote ").append(quote.getPosition()).append('+').append(quote.getLength())
                        .append(quote.getSelectedText()).append(quote.getUserComment());
            }
            books.add(line.toString());
        }
        // Natural order makes the result independent of the order in which the list returns books.
        // The comparison then still holds after the import re-creates the rows.
        books.sort(null);
        // List.toString gives the form "[line1, line2]".
        return books.toString();
    }
}
