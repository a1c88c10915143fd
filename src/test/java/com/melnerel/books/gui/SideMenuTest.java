/*
 * Opens each side menu entry from the library and checks which screen it puts in the contents
 * area. It also checks the menu icon size, back navigation, and the intents the rate-us stars
 * send. Back from any menu screen must bring back the book list with the preloaded book; only back
 * from the list itself finishes the activity.
 */
package com.melnerel.books.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.ListView;
import android.widget.TextView;

import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.gui.fragments.AboutFragment;
import com.melnerel.books.gui.fragments.BookListFragment;
import com.melnerel.books.gui.fragments.DonateFragment;
import com.melnerel.books.gui.fragments.RateUsFragment;
import com.melnerel.books.gui.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melnerel.books.gui.LibraryScreen.clickSideMenu;
import static com.melnerel.books.gui.LibraryScreen.contents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    @Before
    public void setUp() throws Exception {
        LibraryScreen.setUp();
    }

    @Test
    public void eachItemOpensItsScreenAndBackReturnsToTheLibraryThenLeaves() throws Exception {
        Activity main = AppDriver.launch();
        ListView menu = main.findViewById(R.id.lvSideMenu);
        // 24 dp in pixels for this display, e.g. 24 at density 1.0 and 36 at 1.5; each icon's
        // bounds must be exactly that square, starting at 0,0.
        int iconSize = Math.round(24 * main.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Index 0 of getCompoundDrawables is the left drawable, so each row must have an icon
            // there, or the bounds lookup fails.
            Rect icon = ((TextView) menu.getChildAt(i)).getCompoundDrawables()[0].getBounds();
            assertEquals(new Rect(0, 0, iconSize, iconSize), icon);
        }
        // items and screens are parallel arrays: item i must open screens[i].
        int[] items = {R.string.menu_item_settings, R.string.menu_item_about, R.string.menu_item_rate_us,
                R.string.menu_item_donate};
        Class<?>[] screens = {SettingsFragment.class, AboutFragment.class, RateUsFragment.class, DonateFragment.class};

        for (int i = 0; i < items.length; i++) {
            clickSideMenu(main, items[i]);
            assertEquals(screens[i], contents(main).getClass());

            // Back from a menu screen returns to the book list with the preloaded title, not out
            // of the activity.
            main.onBackPressed();
            AppDriver.settle(300);
            assertEquals(BookListFragment.class, contents(main).getClass());
            assertTrue(AppDriver.texts(LibraryScreen.list(main)).contains("\uD83D\uDC15 Собака Баскервилей"));
        }
        assertFalse(main.isFinishing());

        // Back on the list itself now finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateUsStarFiveOpensTheStoreAndLowerStarsSendAMail() throws Exception {
        Activity main = AppDriver.launch();
        clickSideMenu(main, R.string.menu_item_rate_us);

        main.findViewById(R.id.imgRateUsStar1).performClick();
        // A low star starts a chooser for an outgoing message rather than the store.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.imgRateUsStar5).performClick();
        // Star five opens the store page for this app's own package.
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
