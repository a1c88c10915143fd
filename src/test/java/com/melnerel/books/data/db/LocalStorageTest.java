/*
 * Checks the library's local database through the running app. Books are imported with DataDriver,
 * edited through the edit dialog, and deleted through the library presenter's deleteBook. Each
 * test then reads authors, bookmarks and quotes back through LocalStorage or straight from the
 * ORMLite DAOs, where every getHelper is paired with releaseHelper in a finally block. Arthur
 * Conan Doyle appears in the author lists because the book the app starts with stays in the
 * library.
 */
package com.melnerel.books.data.db;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.DataDriver;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookDetailsCollector;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.gui.fragments.EditBookDetailsFragment;
import com.melnerel.books.mvp.presenters.BookListPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import unnamed.BookMetadataSaver;

import static com.melnerel.books.data.DataDriver.book;
import static com.melnerel.books.data.DataDriver.fb2;
import static com.melnerel.books.data.DataDriver.field;
import static com.melnerel.books.data.DataDriver.launchWithBooks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Authors, bookmarks and quotes as the library and the reader store them. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void aBookWithSharedAuthorsIsStoredListedEditedAndDeleted() throws Exception {
        // Both books list Bob Beta, so his author row must survive when one of them is deleted.
        FragmentActivity main = launchWithBooks(fb2("Alpha Book", "Ann Alpha", "Bob Beta"),
                fb2("Beta Book", "Bob Beta", "Cid Gamma"));
        App app = (App) main.getApplication();
        BookInfo alpha = book(app, "Alpha Book");
        // Authors come back in the order the FB2 gives them.
        assertEquals(Arrays.asList("Ann Alpha", "Bob Beta"), alpha.getAuthors());
        DataDriver.assertShows(main, "Alpha Book");

        // The authors text has stray spaces and empty entries; the checks below show it is split
        // on commas, trimmed and emptied of blanks, so Ann Alpha gives way to Bob Beta and Dan
        // Delta.
        edit(main, alpha, "Alpha Book", " Bob Beta, ,Dan Delta,");
        LocalStorage storage = app.getBookManager().getLocalStorage();
        // Saving runs in the background, so the test waits for the new author to appear.
        DataDriver.await(() -> names(storage.getAuthorsForBook(app, alpha.getId())).contains("Dan Delta"));
        assertEquals(Arrays.asList("Bob Beta", "Dan Delta"), names(storage.getAuthorsForBook(app, alpha.getId())));
        // Ann Alpha leaves the authors table once no book refers to her.
        assertEquals("[Arthur Conan Doyle, Bob Beta, Cid Gamma, Dan Delta]", allAuthors(app));

        // what the delete confirmation calls
        Fragment library = main.getSupportFragmentManager().findFragmentById(R.id.viewContents);
        ((BookListPresenter) field(library, "presenter")).deleteBook(app, alpha, null);
        // Deletion also runs in the background.
        DataDriver.await(() -> book(app, "Alpha Book") == null);
        assertNull(book(app, "Alpha Book"));
        // The other book keeps both of its authors, including Bob Beta, whom the deleted book
        // shared.
        assertEquals(Arrays.asList("Bob Beta", "Cid Gamma"), book(app, "Beta Book").getAuthors());
        // Dan Delta belonged only to the deleted book, so his row goes with it.
        assertEquals("[Arthur Conan Doyle, Bob Beta, Cid Gamma]", allAuthors(app));
    }

    @Test
    public void bookmarksAndQuotesAreStoredListedUpdatedAndRemoved() throws Exception {
        App app = (App) AppDriver.launch().getApplication();
        BookManager manager = app.getBookManager();
        // No books were added, so the first entry is the book the app starts with.
        BookInfo hound = manager.getBookListSync(app, null, null).get(0);
        Book book = manager.openBook(hound);
        // Settling gives the opened book time to load before records are added to it.
        AppDriver.settle(300);
        List<Object> results = new ArrayList<>();
        // Each call reports its record through the callback, so three results mean all three
        // writes finished; the casts below rely on the bookmark coming first and the first quote
        // second.
        manager.addBookmark(book, results::add);
        manager.addQuote(book, 300, 20, "quoted text", "my note", results::add);
        manager.addQuote(book, 100, 5, "early", null, results::add);
        DataDriver.await(() -> results.size() == 3);
        Bookmark bookmark = (Bookmark) results.get(0);
        Quote quote = (Quote) results.get(1);

        LocalStorage storage = manager.getLocalStorage();
        assertEquals(1, storage.queryRecordsForBook(app, LocalStorageCommon.RecordKind.BOOKMARK, hound.getId()).size());
        // The null note reads back as an empty string, and the quotes come back ordered by
        // position, 100 before 300, not in the order they were added.
        assertEquals("[100 5 early , 300 20 quoted text my note]", quotes(storage, app, hound.getId()));

        // The update has no callback, so the wait below watches for the new position 310 instead.
        manager.updateQuote(book, quote.getId(), 310, 25, "quoted text!", "new note", null);
        bookmark.setPosition(777);
        // The bookmark's new position is saved through BookMetadataSaver with an empty completion
        // action.
        new BookMetadataSaver(app, storage, hound).setBookmarks(Arrays.asList(bookmark)).execute(() -> { });
        DataDriver.await(() -> quotes(storage, app, hound.getId()).contains("310"));
        assertEquals("[100 5 early , 310 25 quoted text! new note]", quotes(storage, app, hound.getId()));
        assertEquals(777, (int) ((Bookmark) storage.queryRecordsForBook(app, LocalStorageCommon.RecordKind.BOOKMARK,
                hound.getId()).get(0)).getPosition());

        manager.removeBookmark(book, bookmark.getId(), results::add);
        manager.removeQuote(book, quote.getId(), results::add);
        // Removals report through the same callbacks, so five results mean both finished.
        DataDriver.await(() -> results.size() == 5);
        assertTrue(storage.queryRecordsForBook(app, LocalStorageCommon.RecordKind.BOOKMARK, hound.getId()).isEmpty());
        assertEquals("[100 5 early ]", quotes(storage, app, hound.getId()));
        // The open book's own quote list also drops the removed quote.
        assertEquals(1, book.getQuotes().size());

        // a quote that is gone is not updated, and the reader keeps its list
        results.clear();
        // This id belongs to the quote removed above.
        manager.updateQuote(book, quote.getId(), 1, 2, "gone", "", results::add);
        DataDriver.await(() -> results.size() == 1);
        // A missing quote yields one null result and no updated quote.
        assertEquals(Arrays.asList((Object) null), results);
        assertEquals(1, book.getQuotes().size());
    }

    @Test
    public void deletingABookTakesItsBookmarksAndQuotesButNotAnotherBooks() throws Exception {
        FragmentActivity main = launchWithBooks(fb2("Alpha Book", "Ann Alpha"));
        App app = (App) main.getApplication();
        BookInfo alpha = book(app, "Alpha Book");
        // The title the app stores for the book it starts with.
        BookInfo hound = book(app, "\uD83D\uDC15 Собака Баскервилей");
        // Writing through BookInfoSqliteStorage gives both books records without opening either.
        BookInfoSqliteStorage storage = new BookInfoSqliteStorage(app, app.getBookManager().getLocalStorage());
        List<Object> added = new ArrayList<>();
        for (BookInfo book : Arrays.asList(alpha, hound)) {
            storage.addBookmark(book.getId(), 10, "", 1, added::add);
            storage.addQuote(book.getId(), 20, 5, "words", "", added::add);
        }
        // One bookmark and one quote per book make four callbacks.
        DataDriver.await(() -> added.size() == 4);

        Fragment library = main.getSupportFragmentManager().findFragmentById(R.id.viewContents);
        ((BookListPresenter) field(library, "presenter")).deleteBook(app, alpha, null);
        DataDriver.await(() -> book(app, "Alpha Book") == null);
        // OpenHelperManager counts its users, so this getHelper is released in the finally block.
        ORMLiteHelper helper = OpenHelperManager.getHelper(app, ORMLiteHelper.class);
        try {
            // Bookmarks and quotes are gathered as BookMetaDataRecord, so one loop checks that
            // both survivors belong to the preloaded book.
            List<BookMetaDataRecord> left = new ArrayList<>(helper.getBookmarkDao().queryForAll());
            left.addAll(helper.getQuoteDao().queryForAll());
            assertEquals(2, left.size());
            for (BookMetaDataRecord record : left) {
                assertEquals(hound.getId(), record.getBook().getId());
            }
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void detailsEditedByHandAreNotReplacedWhenTheFileIsReadAgain() throws Exception {
        FragmentActivity main = launchWithBooks(fb2("Alpha Book", "Ann Alpha", "Bob Beta"));
        App app = (App) main.getApplication();
        // Renames the book and clears its authors by hand.
        edit(main, book(app, "Alpha Book"), "My Alpha", "");
        DataDriver.await(() -> book(app, "My Alpha") != null);
        // With the field cleared, both of the book's authors leave the table.
        assertEquals("[Arthur Conan Doyle]", allAuthors(app));

        // as a book's details are filled in when it is imported or opened
        BookManager manager = app.getBookManager();
        BookInfo edited = book(app, "My Alpha");
        // Reading the file again with BookDetailsCollector must leave the hand-edited title and
        // the empty author list in place.
        new BookDetailsCollector(manager.getLocalStorage(), manager.getCoverPagesLocationPath())
                .updateUnparsedBookDetails(app, manager.getBookEngine(), edited, true);
        // The FB2 still names Ann Alpha and Bob Beta, yet the book stays without authors.
        assertTrue(book(app, "My Alpha").getAuthors().isEmpty());
        assertEquals("[Arthur Conan Doyle]", allAuthors(app));
    }

    /** Edits a book as the library's context menu does: the edit dialog in the library's child fragments. */
    private static void edit(FragmentActivity main, BookInfo book, String title, String authors) throws Exception {
        Fragment library = main.getSupportFragmentManager().findFragmentById(R.id.viewContents);
        // The dialog lives in the library fragment's child fragment manager, so it is found there
        // again by the same tag.
        EditBookDetailsFragment.newInstance(book).show(library.getChildFragmentManager(), "EditBookDetailsFragment");
        // Settling lets the show transaction run so the dialog exists before it is read.
        AppDriver.settle(100);
        Dialog dialog = ((EditBookDetailsFragment) library.getChildFragmentManager()
                .findFragmentByTag("EditBookDetailsFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.book_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.book_author)).setText(authors);
        // OK saves in the background, so callers wait for the result themselves.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    static String allAuthors(App app) throws Exception {
        // A TreeSet sorts the names and drops duplicates, giving text such as [Arthur Conan Doyle,
        // Bob Beta].
        TreeSet<String> names = new TreeSet<>();
        try {
            names.addAll(names(OpenHelperManager.getHelper(app, ORMLiteHelper.class).getAuthorDao().queryForAll()));
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return names.toString();
    }

    private static List<String> names(List<Author> authors) {
        List<String> names = new ArrayList<>();
        for (Author author : authors) {
            names.add(author.getName());
        }
        return names;
    }

    private static String quotes(LocalStorage storage, App app, long bookId) {
        List<String> quotes = new ArrayList<>();
        for (Object record : storage.queryRecordsForBook(app, LocalStorageCommon.RecordKind.QUOTE, bookId)) {
            Quote quote = (Quote) record;
            // Each quote becomes position, length, text and note joined by spaces, so a quote with
            // an empty note ends in a space, as in 100 5 early followed by a space.
            quotes.add(quote.getPosition() + " " + quote.getLength() + " " + quote.getSelectedText() + " " + quote.getUserComment());
        }
        return quotes.toString();
    }
}
