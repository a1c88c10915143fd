/*
 * Opens a plain text book with the settings panel open and clicks its controls one after another,
 * checking the effect of each on the page. Layout settings are checked through where the page
 * ends, drawing settings through a picture of the page, and the rest through the window, the
 * orientation and key handling. Settings stay as chosen within a test, so each check starts from
 * the state the previous one left.
 */
package com.melnerel.books.gui.reader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Each reader setting chosen in the settings panel changes the page the reader shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderSettingsTest {
    private Activity reader;
    private Book book;
    private BookViewer page;

    /**
     * Leaves the settings panel open, so the clicks that follow reach its controls.
     */
    private void openTxtWithSettings() throws Exception {
        reader = ReaderScreen.openBook("sample.txt", "Plain text.txt");
        book = ReaderScreen.book();
        page = ReaderScreen.viewer(reader);
        ReaderScreen.openSettings(reader);
    }

    /** Clicks the setting and tells whether the page now ends earlier than before. */
    private boolean pageEndsEarlierAfter(int viewId) throws Exception {
        // Bigger type, margins or spacing fit less text on the page: an end of 1800 that falls to
        // 1500 gives true.
        int end = book.getPageEndPosition();
        ReaderScreen.click(reader, viewId);
        return book.getPageEndPosition() < end;
    }

    private boolean pictureChangesAfter(int viewId) throws Exception {
        Bitmap before = ReaderScreen.picture(page);
        ReaderScreen.click(reader, viewId);
        // sameAs compares the two pictures pixel by pixel.
        return !before.sameAs(ReaderScreen.picture(page));
    }

    @Test
    public void viewSettingsChangeThePage() throws Exception {
        openTxtWithSettings();

        assertTrue("font size", pageEndsEarlierAfter(R.id.imgIncreaseFontSize));
        assertTrue("margins", pageEndsEarlierAfter(R.id.rbPageMarginsLarge));
        assertTrue("interline", pageEndsEarlierAfter(R.id.rbInterlineLarge));

        int end = book.getPageEndPosition();
        TabLayout fonts = (TabLayout) reader.findViewById(R.id.tabLayoutFontPageIndicator);
        ((ViewGroup) fonts.getChildAt(0)).getChildAt(2).performClick();
        ReaderScreen.frames(reader, 400);
        assertNotEquals("font", end, book.getPageEndPosition());

        ReaderScreen.click(reader, R.id.rbThemeDark);
        int dark = ReaderScreen.app().getResources().getIntArray(R.array.colors_theme_background)[2];
        // Pixel (1, 1) is taken as background, and the dark theme's background is entry 2 of the
        // theme color list.
        assertEquals("theme", dark, ReaderScreen.picture(page).getPixel(1, 1));

        ReaderScreen.click(reader, R.id.chkAutoBrightness);
        assertEquals("brightness", 0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void controlSettingsChangeThePage() throws Exception {
        openTxtWithSettings();

        assertTrue("word wrap", pictureChangesAfter(R.id.switchWordWrap));
        assertTrue("two columns", pictureChangesAfter(R.id.switchTwoColumn));

        ReaderScreen.click(reader, R.id.rbScreenLandscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());

        // Before the switch the volume key is not handled. After it, and after the panel closes,
        // the key is handled and turns the page forward.
        assertFalse(reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        ReaderScreen.click(reader, R.id.switchUseVolumeButtons);
        reader.onBackPressed();
        ReaderScreen.frames(reader, 600);
        assertTrue(reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        ReaderScreen.frames(reader, 600);
        assertTrue(book.getReadPosition() > 0);
    }
}
