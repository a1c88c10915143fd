/*
 * Robolectric tests on a 360x640dp xhdpi screen with native graphics. They open a plain-text
 * sample in the reader and turn pages by touch and by keys, checking the book's read position
 * after each turn. The first page's end position is taken as the start of the second page. A
 * forward turn must land exactly there, and a backward turn must return to 0. ReaderScreen
 * supplies taps, swipes, settings choices and the frames that let each turn animation finish.
 */
package com.melnerel.books.gui.reader;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.PageSwitchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Pages turn forward and back by tap zones, swipes and volume keys, with each page-turn type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PageTurnTest {
    private static Activity openTxt() throws Exception {
        return ReaderScreen.openBook("sample.txt", "Plain text.txt");
    }

    @Test
    public void tapsSwipesAndVolumeKeysTurnPages() throws Exception {
        // Saved before the book opens. The volume key presses below expect page turns only with
        // this setting on.
        ReaderScreen.app().getUserSettings().saveSwitchPageWithVolumeButtons(true);
        Activity reader = openTxt();
        Book book = ReaderScreen.book();
        BookViewer page = ReaderScreen.viewer(reader);
        int w = page.getWidth();
        int h = page.getHeight();
        int secondPage = book.getPageEndPosition();
        // A positive end means the text runs past the first page, so a forward turn has somewhere
        // to go.
        assertTrue(secondPage > 0);

        // A tap 10 px from the right edge at mid-height turns forward. The tap 10 px from the left
        // edge below turns back.
        ReaderScreen.tap(page, w - 10, h / 2);
        ReaderScreen.frames(reader, 600);
        assertEquals(secondPage, book.getReadPosition());
        ReaderScreen.tap(page, 10, h / 2);
        ReaderScreen.frames(reader, 600);
        assertEquals(0, book.getReadPosition());

        // A right-to-left swipe turns forward and a left-to-right swipe turns back, each starting
        // and ending 40 px from the edges.
        ReaderScreen.swipe(page, w - 40, h / 2, 40, h / 2);
        ReaderScreen.frames(reader, 600);
        assertEquals(secondPage, book.getReadPosition());
        ReaderScreen.swipe(page, 40, h / 2, w - 40, h / 2);
        ReaderScreen.frames(reader, 600);
        assertEquals(0, book.getReadPosition());

        // Volume down turns forward and volume up turns back.
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        ReaderScreen.frames(reader, 600);
        assertEquals(secondPage, book.getReadPosition());
        press(reader, KeyEvent.KEYCODE_VOLUME_UP);
        ReaderScreen.frames(reader, 600);
        assertEquals(0, book.getReadPosition());
    }

    /**
     * Sends a full press: key down, then key up.
     */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void eachPageTurnTypeChosenInSettingsTurnsPages() throws Exception {
        Activity reader = openTxt();
        Book book = ReaderScreen.book();
        BookViewer page = ReaderScreen.viewer(reader);
        int w = page.getWidth();
        int h = page.getHeight();
        int secondPage = book.getPageEndPosition();
        // radios[i] must stay paired with types[i], so the two arrays keep the same length and
        // order.
        int[] radios = {R.id.arbNextPageAboveCurrent, R.id.arbMoveBothPages, R.id.arbNotAnimatedPageSwitch,
                R.id.arbNextPageBelowCurrent};
        PageSwitchType[] types = {PageSwitchType.HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT,
                PageSwitchType.HORIZONTAL_THUMB_MOVE_BOTH_PAGES, PageSwitchType.NO_ANIMATION,
                PageSwitchType.HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT};

        for (int i = 0; i < radios.length; i++) {
            ReaderScreen.chooseInSettings(reader, radios[i]);
            assertEquals(types[i], page.getPageSwitchType());

            ReaderScreen.swipe(page, w - 40, h / 2, 40, h / 2);
            ReaderScreen.frames(reader, 600);
            // The type name in the message shows which type failed.
            assertEquals(types[i].toString(), secondPage, book.getReadPosition());
            // Turning back each time makes every loop pass start at position 0.
            ReaderScreen.tap(page, 10, h / 2);
            ReaderScreen.frames(reader, 600);
            assertEquals(types[i].toString(), 0, book.getReadPosition());
        }

        ReaderScreen.chooseInSettings(reader, R.id.arbVerticalTextScroll);
        assertEquals(PageSwitchType.VERTICAL_TEXT_SCROLL, page.getPageSwitchType());
        // a drag of a few dp scrolls the text rather than counting as a tap that shows the controls
        View controls = reader.findViewById(R.id.layoutReaderInterfaceControls);
        assertNotEquals(View.VISIBLE, controls.getVisibility());
        // At xhdpi, 2 px per dp, this 9 px drag is 4.5 dp. It must scroll rather than count as a
        // tap that shows the controls.
        ReaderScreen.swipe(page, w / 2, h / 2, w / 2, h / 2 - 9);
        ReaderScreen.frames(reader, 600);
        assertNotEquals(View.VISIBLE, controls.getVisibility());
        // Dragging up from 100 px above the bottom to the middle scrolls forward. The longer run
        // of frames lets the scroll settle.
        ReaderScreen.swipe(page, w / 2, h - 100, w / 2, h / 2);
        ReaderScreen.frames(reader, 1500);
        int scrolled = book.getReadPosition();
        assertTrue("scrolled to " + scrolled, scrolled > 0);
        // The reverse drag scrolls back, so the position falls below the scrolled value, though
        // not necessarily to 0.
        ReaderScreen.swipe(page, w / 2, h / 2, w / 2, h - 100);
        ReaderScreen.frames(reader, 1500);
        assertTrue("back to " + book.getReadPosition(), book.getReadPosition() < scrolled);
    }
}
