/*
 * Sets up a book as the old engine left it by writing a quote, a bookmark and metadata version 1
 * straight into storage. It then opens the book through the library and checks what the mapping
 * produced. The quote's expected position comes from the decoded sample text, so that check
 * depends on reading the file as the new engine counts characters.
 */
package com.melnerel.books.gui.reader;

import android.app.Activity;

import com.melnerel.books.AppDriver;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.db.BookInfoSqliteStorage;
import com.melnerel.books.data.db.LocalStorage;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.gui.activities.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A book whose metadata the old engine wrote (version below 2) has its reading position,
 * bookmarks and quotes mapped to the new engine when it is opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OldEngineMigrationTest {
    /**
     * The quoted sentence must occur exactly as written in the sample, because indexOf below
     * locates it.
     */
    private static final String QUOTED = "Третья после пустой.";

    @Test
    public void openingMapsPositionBookmarksAndQuotes() throws Exception {
        BookInfo info = ReaderScreen.importBook("sample.txt", "Old notes.txt");
        long id = info.getId();
        // The sample is decoded as windows-1251 and CRLF pairs are turned into LF, so indexOf
        // gives the position the new engine reports for the quote, as checked at the end.
        String text = new String(Files.readAllBytes(new File(info.getFilePath()).toPath()), "windows-1251")
                .replace("\r\n", "\n");
        int quoted = text.indexOf(QUOTED);
        LocalStorage localStorage = ReaderScreen.app().getBookManager().getLocalStorage();
        BookInfoSqliteStorage storage = new BookInfoSqliteStorage(ReaderScreen.app(), localStorage);
        // The old engine counted two characters fewer before the quote than the new one does.
        storage.addQuote(id, quoted - 2, QUOTED.length(), QUOTED, "comment", null);
        // The bookmark at 1200 is expected back unchanged after opening, unlike the quote.
        storage.addBookmark(id, 1200, "", 3, null);
        // Saving metadata version 1 with read position 1500 is what makes opening treat the book
        // as written by the old engine.
        localStorage.updateBookMetadata(ReaderScreen.app(), id, 1500, System.currentTimeMillis(), 1,
                new ArrayList<>(), new ArrayList<>());
        Activity main = AppDriver.launch();

        Activity reader = ReaderScreen.open(main, "Old notes");

        assertEquals(ReaderActivity.class, reader.getClass());
        Book book = ReaderScreen.book();
        // The page shown must contain position 1500: it starts at or before it and ends after it.
        assertTrue(book.getReadPosition() <= 1500 && 1500 < book.getPageEndPosition());
        // Opening must have rewritten the stored metadata version to 2.
        assertEquals(2, ReaderScreen.app().getBookManager().getBookById(main, id).getMetadataVersion());
        List<Quote> quotes = storage.loadQuotes(id);
        assertEquals(quoted, quotes.get(0).getPosition());
        assertEquals(QUOTED, book.getBookEngine().getTextBorderedByRange(quotes.get(0).getPosition(), quotes.get(0).getEndPosition()));
        assertEquals(Integer.valueOf(1200), storage.loadBookmarks(id).get(0).getPosition());
    }
}
