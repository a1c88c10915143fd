/*
 * Turns three pages of a plain text book and leaves the reader by back. It then checks that the
 * library's stored record and the reopened reader both hold the same read position, and that the
 * page counter agrees with it.
 */
package com.melnerel.books.gui.reader;

import android.app.Activity;
import android.widget.TextView;

import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.views.reader.BookViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page a reader leaves is stored with the book and is the page the book opens on again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingPositionTest {
    @Test
    public void positionIsSavedOnLeavingAndRestoredOnReopening() throws Exception {
        ReaderScreen.importBook("sample.txt", "Plain text.txt");
        Activity main = AppDriver.launch();
        Activity reader = ReaderScreen.open(main, "Plain text");
        BookViewer page = ReaderScreen.viewer(reader);
        for (int i = 0; i < 3; i++) {
            ReaderScreen.tap(page, page.getWidth() - 10, page.getHeight() / 2);
            ReaderScreen.frames(reader, 600);
        }
        int left = ReaderScreen.book().getReadPosition();
        long id = ReaderScreen.book().getBookInfo().getId();
        assertTrue(left > 1000);

        ReaderScreen.leave(reader, main);
        // The stored record is read from the book manager by id, not from the open book.
        BookInfo stored = ReaderScreen.app().getBookManager().getBookById(main, id);
        assertEquals(left, stored.getReadPosition());

        reader = ReaderScreen.open(main, "Plain text");
        Book book = ReaderScreen.book();
        assertEquals(left, book.getReadPosition());
        // Page numbers count blocks of 500 positions.
        String pageInfo = ((TextView) reader.findViewById(R.id.tvPageInfo)).getText().toString();
        // For example, position 1200 in a book of size 2600 gives 1200 / 500 + 1 = 3 and (2600 +
        // 499) / 500 = 6, so "3 / 6"; the size is rounded up to whole blocks.
        assertEquals((left / 500 + 1) + " / " + ((book.getSize() + 499) / 500), pageInfo);
    }
}
