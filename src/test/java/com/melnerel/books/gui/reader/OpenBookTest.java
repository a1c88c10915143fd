/*
 * Runs one first-page check over four sample formats. Each test names the resource, the file name
 * it gets in the library and words expected on the first page. The shared check looks at the
 * engine's read position, the text between the page's start and end, the page counter and the
 * drawn bitmap.
 */
package com.melnerel.books.gui.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.activities.ReaderActivity;
import com.melnerel.books.gui.views.reader.BookViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A book tapped in the library opens in the reader on its first page, whatever its format. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpenBookTest {
    @Test
    public void opensTxt() throws Exception {
        assertOpensOnFirstPage("sample.txt", "Plain text.txt", "Первая строка текста.");
    }

    @Test
    public void opensDoc() throws Exception {
        assertOpensOnFirstPage("sample.doc", "Word.doc", "A Short Story");
    }

    @Test
    public void opensFb2() throws Exception {
        assertOpensOnFirstPage("sample.fb2", "Fiction.fb2", "Глава 1");
    }

    @Test
    public void opensEpub() throws Exception {
        assertOpensOnFirstPage("sample.epub", "Electronic.epub", "Chapter One");
    }

    /**
     * Imports and opens the resource through ReaderScreen. It then requires read position 0,
     * firstWords inside the page's text range, a page counter starting with "1 / ", and enough
     * pixels that differ from the page background.
     */
    private static void assertOpensOnFirstPage(String resource, String fileName, String firstWords) throws Exception {
        Activity reader = ReaderScreen.openBook(resource, fileName);

        assertEquals(ReaderActivity.class, reader.getClass());
        Book book = ReaderScreen.book();
        assertEquals(0, book.getReadPosition());
        String pageText = book.getBookEngine().getTextBorderedByRange(book.getReadPosition(), book.getPageEndPosition());
        assertTrue(pageText, pageText.contains(firstWords));
        String pageInfo = ((TextView) reader.findViewById(R.id.tvPageInfo)).getText().toString();
        assertTrue(pageInfo, pageInfo.startsWith("1 / "));
        BookViewer viewer = ReaderScreen.viewer(reader);
        Bitmap page = ReaderScreen.picture(viewer);
        // The background color is read from the engine manager, so the count below follows
        // whatever theme the reader uses.
        int background = ReaderScreen.app().getBookManager().getReaderEngineManager().getPageBackgroundColor();
        int inked = 0;
        // Samples every fourth pixel in both directions and counts those that differ from the
        // background. More than 50 means text was actually drawn. A 720 by 1280 bitmap, the
        // configured 360dp by 640dp screen at xhdpi, gives 180 × 320 = 57600 samples.
        for (int y = 0; y < page.getHeight(); y += 4) {
            for (int x = 0; x < page.getWidth(); x += 4) {
                if (page.getPixel(x, y) != background) {
                    inked++;
                }
            }
        }
        assertTrue("inked samples: " + inked, inked > 50);
    }
}
