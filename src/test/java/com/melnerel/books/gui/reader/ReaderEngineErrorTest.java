package com.melnerel.books.gui.reader;

import android.app.Activity;
import android.app.AlertDialog;

import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.gui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the reader and the library do when the engine cannot open or draw a book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderEngineErrorTest {
    @Test
    public void unreadableBooksStayInTheLibraryWithTheEngineMessage() throws Exception {
        ReaderScreen.addFile("Empty.txt", new byte[0]);
        ReaderScreen.addFile("Broken.epub", "PK\u0003\u0004 not a zip".getBytes("ISO-8859-1"));
        Activity main = AppDriver.launch();

        assertEquals(MainActivity.class, ReaderScreen.open(main, "Empty").getClass());
        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.err_failed_to_open_book_engine_error)));
        assertFalse(ReaderScreen.book().isOpened());

        assertEquals(MainActivity.class, ReaderScreen.open(main, "Broken").getClass());
        texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.err_failed_to_open_book_book_engine_exception)));
        assertFalse(ReaderScreen.book().isOpened());
    }

    @Test
    public void aPageTheEngineCannotDrawClosesTheReaderAndOffersToSendTheError() throws Exception {
        ReaderScreen.importBook("sample.txt", "Plain text.txt");
        Activity main = AppDriver.launch();
        Activity reader = ReaderScreen.open(main, "Plain text");

        // The engine loses the book; the page is drawn again.
        ReaderScreen.book().getBookEngine().closeBook();
        ReaderScreen.viewer(reader).onPagesRendered();
        ReaderScreen.frames(reader, 300);

        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals(300, shadowOf(reader).getResultIntent().getIntExtra("error_code", 0));
        ReaderScreen.returnTo(main, reader);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.logmail_dlg_text), shadowOf(dialog).getMessage().toString());
    }
}
