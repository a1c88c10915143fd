/*
 * Exercises the library's main screen as a person would under Robolectric. It covers start-up and
 * splash restore, the list and grid layouts, sort modes and their persistence, search and back,
 * and the last-read block. It also covers editing and deleting books, from a row's popup and in
 * edit mode. Tests either launch with only the preloaded book or, through
 * launchWithMobyFromDownloads, accept the first-start offer to import a book from Downloads, which
 * gives two titles. Each action is followed by AppDriver.settle or a main-looper idle, so
 * background work and animations finish before the screen is read.
 */
package com.melnerel.books.gui;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.book.BookListSortMode;
import com.melnerel.books.gui.activities.BookFilePickerActivity;
import com.melnerel.books.gui.activities.MainActivity;
import com.melnerel.books.gui.activities.ReaderActivity;
import com.melnerel.books.gui.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.melnerel.books.gui.LibraryScreen.clickSideMenu;
import static com.melnerel.books.gui.LibraryScreen.list;
import static com.melnerel.books.gui.LibraryScreen.row;
import static com.melnerel.books.gui.LibraryScreen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private static final String HOUND = "\uD83D\uDC15 Собака Баскервилей";
    private static final String MOBY = "Moby Dick";

    @Before
    public void setUp() throws Exception {
        LibraryScreen.setUp();
    }

    @Test
    public void startShowsThePreloadedBookWithItsAuthor() throws Exception {
        // The launched activity must be the library itself, showing both the preloaded title and
        // its author.
        Activity activity = AppDriver.launch();

        assertEquals(MainActivity.class, activity.getClass());
        List<String> texts = AppDriver.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(HOUND));
        assertTrue(texts.toString(), texts.contains("Arthur Conan Doyle"));
    }

    @Test
    public void aSplashRestoredInANewProcessStillOpensTheLibrary() throws Exception {
        // The system ended the process behind the splash; the splash comes back with its saved state.
        Activity activity = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup(new Bundle()).get());

        // AppDriver.follow must still end on MainActivity even though the splash was created with
        // saved state.
        assertEquals(MainActivity.class, activity.getClass());
    }

    @Test
    public void theSideMenuTogglesBetweenListAndGrid() throws Exception {
        Activity main = AppDriver.launch();

        // Two clicks switch to a grid and back; in grid mode the single title is still listed.
        clickSideMenu(main, R.string.menu_item_list_grid);
        assertTrue(list(main).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Collections.singletonList(HOUND), titles(main));

        clickSideMenu(main, R.string.menu_item_list_grid);
        assertFalse(list(main).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void sortModesChangeTheOrder() throws Exception {
        Activity main = launchWithMobyFromDownloads();
        Spinner sortModes = main.findViewById(R.id.spnSortMode);

        // The spinner's positions follow BookListSortMode's declaration order, so ordinal()
        // selects the entry.
        sortModes.setSelection(BookListSortMode.BY_DATE_ASC.ordinal());
        AppDriver.settle(500);
        // By date ascending, the preloaded book, added first, comes before the imported one.
        assertEquals(Arrays.asList(HOUND, MOBY), titles(main));

        sortModes.setSelection(BookListSortMode.BY_TITLE_ASC.ordinal());
        AppDriver.settle(500);
        // By title ascending, Moby Dick comes first.
        assertEquals(Arrays.asList(MOBY, HOUND), titles(main));
    }

    @Test
    public void theSearchFilterNarrowsTheList() throws Exception {
        Activity main = launchWithMobyFromDownloads();

        search(main, "Moby");

        assertEquals(Collections.singletonList(MOBY), titles(main));
    }

    @Test
    public void aSearchWithoutMatchesSaysSoAndBackBringsTheWholeListBack() throws Exception {
        Activity main = AppDriver.launch();

        search(main, "Moby");
        // No title matches, so the list is empty and the no-matches text is shown.
        assertEquals(Collections.emptyList(), titles(main));
        assertTrue(main.findViewById(R.id.tvNoMatches).isShown());

        // Back must close the search, not leave the activity; the looper idles one second so the
        // closing animation ends.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle(500);
        assertEquals(Collections.singletonList(HOUND), titles(main));
        assertFalse(main.isFinishing());
        // The closed bar looks as at start: the revealed sort panel, with its label, covers the search field.
        assertEquals(R.id.layoutSortPanel, drawnOverSearchField(main).getId());
        assertTrue(main.findViewById(R.id.tvSearch).isShown());

        // Search closed again while the sort panel is still sliding away brings the panel back too.
        main.findViewById(R.id.imgSearch).performClick();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.id.layoutSortPanel, drawnOverSearchField(main).getId());
    }

    @Test
    public void theChosenSortModeIsKeptForTheNextStart() throws Exception {
        Activity main = launchWithMobyFromDownloads();
        ((Spinner) main.findViewById(R.id.spnSortMode)).setSelection(BookListSortMode.BY_DATE_ASC.ordinal());
        AppDriver.settle(500);

        // A fresh main activity: both the order and the spinner position must come from the stored
        // sort mode, not from the first activity.
        Activity again = AppDriver.launch();

        assertEquals(Arrays.asList(HOUND, MOBY), titles(again));
        assertEquals(BookListSortMode.BY_DATE_ASC.ordinal(),
                ((Spinner) again.findViewById(R.id.spnSortMode)).getSelectedItemPosition());
    }

    @Test
    public void theLastReadBlockShowsTheBookLastOpened() throws Exception {
        Activity main = AppDriver.launch();
        // Empty before any book has been opened.
        assertEquals("", lastReadTitle(main));

        readAndComeBack(main, HOUND);

        assertEquals(HOUND, lastReadTitle(main));
        assertTrue(lastReadBlockShown(main));
    }

    @Test
    public void deletingTheLastReadBookEmptiesTheLastReadBlock() throws Exception {
        Activity main = AppDriver.launch();
        readAndComeBack(main, HOUND);

        deleteFromPopup(main, HOUND);

        // With its only book deleted, the list is empty and the last-read title is cleared as
        // well.
        assertEquals(Collections.emptyList(), titles(main));
        assertEquals("", lastReadTitle(main));
    }

    @Test
    public void editingBookDetailsChangesTheTitleShown() throws Exception {
        Activity main = AppDriver.launch();

        row(main, HOUND).findViewById(R.id.imgBookContextMenu).performClick();
        // Nothing has been read, so the popup leaves the empty last-read block collapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(lastReadBlockShown(main));
        // The popup is reached as the application's latest popup window, then its edit item is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_item_edit).performClick();
        AppDriver.settle(300);
        // The editor is a dialog fragment in the contents fragment's child manager, found by its
        // tag.
        DialogFragment editor = (DialogFragment) LibraryScreen.contents(main).getChildFragmentManager()
                .findFragmentByTag("EditBookDetailsFragment");
        ((EditText) editor.getDialog().findViewById(R.id.book_title)).setText("The Hound of the Baskervilles");
        editor.getDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.settle(500);

        assertEquals(Collections.singletonList("The Hound of the Baskervilles"), titles(main));
    }

    @Test
    public void deletingOneBookFromItsPopupRemovesIt() throws Exception {
        Activity main = launchWithMobyFromDownloads();

        deleteFromPopup(main, HOUND);

        assertEquals(Collections.singletonList(MOBY), titles(main));
    }

    @Test
    public void deletingSeveralBooksInEditModeEmptiesTheList() throws Exception {
        Activity main = launchWithMobyFromDownloads();

        // A long press enters edit mode; select all, then delete, which asks for confirmation.
        row(main, MOBY).performLongClick();
        AppDriver.settle(100);
        main.findViewById(R.id.chkSelectAll).performClick();
        main.findViewById(R.id.tvDeleteBooks).performClick();
        confirm();

        assertEquals(Collections.emptyList(), titles(main));
        // With no books left, the empty-library view appears, and its add button must start the
        // file picker for a result.
        assertTrue(main.findViewById(R.id.layoutNoBooksInLibrary).isShown());

        main.findViewById(R.id.tvAddBooks).performClick();
        assertEquals(BookFilePickerActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The first start offers to import the books found in Downloads; the person accepts. */
    private static Activity launchWithMobyFromDownloads() throws Exception {
        // Written before launch so that the first start finds the file and offers the import.
        LibraryScreen.writeBook(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                MOBY + ".txt");
        Activity main = AppDriver.launch();
        confirm();
        assertEquals(Arrays.asList(MOBY, HOUND), titles(main));
        return main;
    }

    private static void search(Activity main, String text) throws InterruptedException {
        // Opens the bar, types the text and sends the search action as the keyboard would; settle
        // lets the filter apply.
        main.findViewById(R.id.imgSearch).performClick();
        EditText search = main.findViewById(R.id.edSearch);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle(500);
    }

    private static void deleteFromPopup(Activity main, String title) throws InterruptedException {
        // The row's menu button opens the popup; delete then asks for confirmation, which is
        // accepted.
        row(main, title).findViewById(R.id.imgBookContextMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_item_delete).performClick();
        confirm();
    }

    /** Opens the book from the list, lets the reader show it, then goes back from the reader. */
    private static void readAndComeBack(Activity main, String title) throws InterruptedException {
        row(main, title).performClick();
        Intent readerIntent = AppDriver.awaitStarted(main, 50);
        assertNotNull("the reader did not start", readerIntent);
        assertEquals(ReaderActivity.class.getName(), readerIntent.getComponent().getClassName());
        // Robolectric does not drive two activities' lifecycles, so the main screen is paused and
        // stopped by hand before the reader starts.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        Activity reader = AppDriver.start(readerIntent);
        AppDriver.settle(500);
        // Back from the reader after it has shown the book; its result is then handed to the main
        // screen by hand.
        reader.onBackPressed();
        AppDriver.settle(300);
        shadowOf(main).receiveResult(readerIntent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // Restart, start and resume run in the same order as when the reader closes, so the main
        // screen refreshes its last-read block.
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        AppDriver.settle(500);
    }

    private static boolean lastReadBlockShown(Activity main) {
        // getGlobalVisibleRect returns false when no part of the block is on screen, so a
        // collapsed block counts as not shown.
        return main.findViewById(R.id.lastReadBookBlock).getGlobalVisibleRect(new Rect());
    }

    /** The child of the search bar drawn on top at the middle of the search field. */
    private static View drawnOverSearchField(Activity main) {
        ViewGroup bar = main.findViewById(R.id.layoutSearchSort);
        View field = main.findViewById(R.id.edSearch);
        // The middle of the field; it only lines up with the children's getX if the field is
        // itself a child of the bar.
        float x = field.getX() + field.getWidth() / 2f;
        // Walks from the last child down, because later children are drawn on top; the first
        // visible child spanning x is the topmost.
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            View child = bar.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getX() && x < child.getX() + child.getWidth()) {
                return child;
            }
        }
        // null when no visible child covers the middle of the field.
        return null;
    }

    private static String lastReadTitle(Activity main) {
        return ((TextView) main.findViewById(R.id.lastReadBookBlock).findViewById(R.id.tvTitle)).getText().toString();
    }

    private static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the work the positive button starts time to finish before the screen is read.
        AppDriver.settle(1000);
    }
}
