/*
 * Drives the reader over an imported fb2 sample to test bookmarks, quotes and the selected-text
 * popup menu end to end. Before each test, openBook opens the book afresh and fills the fields
 * reader, book and viewer, which the helpers share. The helpers simulate clicks, long presses and
 * drags, then let frames pass so the reader redraws before any assertion. Results are checked on
 * the Book model and in the views: the page bookmark icon, the navigation lists and the intents
 * the activity starts. App.DEBUG is reset after every test because the translate test turns it on.
 */
package com.melnerel.books.gui.reader;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.fragments.BookmarkListFragment;
import com.melnerel.books.gui.fragments.QuoteListFragment;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.obrovex.engbook.forpublic.AlPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks and quotes on the page and in the navigation screen, and the selected-text menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderMarksTest {
    /**
     * These three fields are set afresh by openBook before each test, and all the helpers below
     * act on them.
     */
    private Activity reader;
    private Book book;
    private BookViewer viewer;

    @Before
    public void openBook() throws Exception {
        reader = ReaderScreen.openBook("sample.fb2", "marks.fb2");
        book = ReaderScreen.book();
        viewer = ReaderScreen.viewer(reader);
    }

    @After
    public void hideTranslate() {
        // App.DEBUG is static, so leaving it true would carry over into later tests in the same
        // JVM.
        App.DEBUG = false;
    }

    @Test
    public void bookmarkIsAddedListedFollowedAndDeleted() throws Exception {
        // The controls are shown again after the bookmark click because the tap on them hides the
        // controls first.
        ReaderScreen.showControls(reader);
        click(reader.findViewById(R.id.chkAddBookmark));
        ReaderScreen.showControls(reader);
        // A tap near the right edge at mid-height turns to the next page. That is why the read
        // position is above 0 and the bookmark on page 1 can then be followed back.
        ReaderScreen.tap(viewer, viewer.getWidth() - 10, viewer.getHeight() / 2);
        frames(600);
        assertTrue(book.getReadPosition() > 0);

        RecyclerView list = openNavigation(BookmarkListFragment.class);
        // The single row holds the book title and the page label of the bookmark made on page 1.
        assertEquals("[Тестовая книга, Page 1]", AppDriver.texts(list).toString());
        click(list.getChildAt(0));
        // Following the bookmark returns to position 0, and that page shows its bookmark icon.
        assertEquals(0, book.getReadPosition());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.imgPageBookmark).getVisibility());

        list = openNavigation(BookmarkListFragment.class);
        // Deleting asks for confirmation, which confirm answers with the positive button of the
        // latest dialog.
        click(list.getChildAt(0).findViewById(R.id.layoutDeleteBookmark));
        confirm();
        assertEquals(0, book.getBookmarks().size());
        assertEquals(0, list.getChildCount());
        // An empty list shows the no-items text in the list's parent layout, and the tab title
        // still reads Bookmarks.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.tvNoNavigationItems).getVisibility());
        assertTrue(AppDriver.texts(reader.findViewById(R.id.tabsNavigationPanels)).contains("Bookmarks"));
    }

    @Test
    public void quoteIsAddedEditedListedSharedAndDeleted() throws Exception {
        // longPress(false) keeps punctuation, so the quote's saved text is compared with the
        // selection exactly as the engine made it.
        String word = longPress(false);
        click(menuItem(R.id.chkAddQuote));
        assertEquals(1, book.getQuotes().size());
        assertEquals(word, book.getQuotes().get(0).getSelectedText());

        // Tapping the spot of the long press again brings back the popup for the saved quote, with
        // its checkbox checked.
        ReaderScreen.tap(viewer, 200, 500);
        frames(300);
        assertTrue(((CheckBox) menuItem(R.id.chkAddQuote)).isChecked());
        // getSelectedPoint(false) gives the selection's end. Dragging from just below its bottom
        // edge 200 to the right extends the selection, which must start with the word and a space.
        // The single quote's text must follow the extension.
        AlPoint end = book.getBookEngine().getSelectedPoint(false);
        drag(end.x, end.y + end.height, end.x + 200);
        String words = book.getBookEngine().getSelectedText(false);
        assertTrue(words, words.startsWith(word + " "));
        assertEquals(1, book.getQuotes().size());
        assertEquals(words, book.getQuotes().get(0).getSelectedText());

        RecyclerView list = openNavigation(QuoteListFragment.class);
        assertEquals("[" + words + "]", AppDriver.texts(list).toString());
        View menuButton = list.getChildAt(0).findViewById(R.id.layoutQuoteContextMenuButton);
        click(menuButton);
        // Share and export both start a chooser, and sharedText unwraps the ACTION_SEND inside it.
        click(menuItem(R.id.menu_item_share));
        assertEquals(words, sharedText());
        // The list's grandparent is the navigation screen, which holds the export button and the
        // no-items text.
        View screen = (View) list.getParent().getParent();
        click(screen.findViewById(R.id.vExportQuotesList));
        // The exported text ends with the quote between three newlines before it and two after it.
        assertTrue(sharedText().endsWith("\n\n\n" + words + "\n\n"));

        click(menuButton);
        click(menuItem(R.id.menu_item_delete));
        confirm();
        // Deleting the last quote empties the list, keeps the Quotes tab title, shows the no-items
        // text and hides the export button.
        assertEquals(0, book.getQuotes().size());
        assertEquals(0, list.getChildCount());
        assertTrue(AppDriver.texts(reader.findViewById(R.id.tabsNavigationPanels)).contains("Quotes"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoNavigationItems).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.vExportQuotesList).getVisibility());
    }

    @Test
    public void selectedTextIsCopiedSharedAndTranslated() throws Exception {
        // longPress(true) strips punctuation, so the word must equal the clipboard text and the
        // shared text exactly.
        String word = longPress(true);
        click(menuItem(R.id.tvCopy));
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(word, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also ends selection mode.
        assertFalse(viewer.isInSelectionMode());

        longPress(true);
        click(menuItem(R.id.tvShare));
        assertEquals(word, sharedText());

        // The translate item shows in debug builds; Google Translate takes ACTION_PROCESS_TEXT.
        App.DEBUG = true;
        // Registers an activity with an ACTION_PROCESS_TEXT filter for text/plain, so the custom
        // action item has a handler. The started intent must name that component and carry the
        // word as EXTRA_PROCESS_TEXT.
        ComponentName translator = new ComponentName("com.google.android.apps.translate", "Translate");
        shadowOf(reader.getPackageManager()).addActivityIfNotPresent(translator);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PROCESS_TEXT);
        filter.addDataType("text/plain");
        shadowOf(reader.getPackageManager()).addIntentFilterForActivity(translator, filter);
        longPress(true);
        click(menuItem(R.id.tvCustomAction));
        Intent translate = shadowOf(reader).getNextStartedActivity();
        assertEquals(translator, translate.getComponent());
        assertEquals(word, translate.getStringExtra(Intent.EXTRA_PROCESS_TEXT));
    }

    @Test
    public void uncheckingQuoteInMenuRemovesIt() throws Exception {
        // Checking the quote box in the popup adds the quote. Unchecking it in the popup reopened
        // by a tap deletes the quote.
        longPress(false);
        click(menuItem(R.id.chkAddQuote));
        assertEquals(1, book.getQuotes().size());

        ReaderScreen.tap(viewer, 200, 500);
        frames(300);
        click(menuItem(R.id.chkAddQuote));
        assertEquals(0, book.getQuotes().size());
    }

    @Test
    public void uncheckingPageBookmarkRemovesIt() throws Exception {
        // Checking chkAddBookmark bookmarks the current page. Clicking it again removes that
        // bookmark and hides the page bookmark icon.
        ReaderScreen.showControls(reader);
        click(reader.findViewById(R.id.chkAddBookmark));
        assertEquals(1, book.getBookmarks().size());

        click(reader.findViewById(R.id.chkAddBookmark));
        assertEquals(0, book.getBookmarks().size());
        assertEquals(View.GONE, reader.findViewById(R.id.imgPageBookmark).getVisibility());
    }

    /** Shows the controls, opens the navigation screen and returns the list of the given tab. */
    private RecyclerView openNavigation(Class<? extends Fragment> tab) throws InterruptedException {
        ReaderScreen.showControls(reader);
        click(reader.findViewById(R.id.imgContents));
        View pager = reader.findViewById(R.id.pagerNavigation);
        // The tabs of a navigation screen closed before stay among the activity's fragments.
        for (Fragment fragment : ((FragmentActivity) reader).getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view sits in the pager now shown counts; tab instances left
            // from an earlier navigation screen fail this parent check.
            if (tab.isInstance(fragment) && fragment.getView().getParent() == pager) {
                return (RecyclerView) fragment.getView().findViewById(R.id.rvBookNavigationItems);
            }
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** Long-presses a word of the page; gives the selected word, without punctuation if asked. */
    private String longPress(boolean bare) throws InterruptedException {
        // Long-presses at (200, 500), a point the tests expect to fall on a word of the first
        // page.
        ReaderScreen.longPress(reader, viewer, 200, 500);
        String word = book.getBookEngine().getSelectedText(bare);
        // A word here has more than one character and no space, so the press landed inside one
        // word, not across two.
        assertTrue(word, word.length() > 1 && word.indexOf(' ') < 0);
        return word;
    }

    /**
     * Presses at (x, y), moves along the same line to toX in four equal steps with frames between,
     * then releases. Example: from x 100 to toX 300 the moves go to 150, 200, 250 and 300.
     */
    private void drag(float x, float y, float toX) throws InterruptedException {
        ReaderScreen.touch(viewer, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            frames(30);
            ReaderScreen.touch(viewer, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y);
        }
        ReaderScreen.touch(viewer, MotionEvent.ACTION_UP, toX, y);
        frames(300);
    }

    /** An item of the popup menu shown last. */
    private View menuItem(int id) {
        // Fails if the latest popup is no longer showing, so an item is never taken from a menu
        // that has already closed.
        assertTrue(shadowOf(ReaderScreen.app()).getLatestPopupWindow().isShowing());
        return shadowOf(ReaderScreen.app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private String sharedText() {
        // Shares go through a chooser whose EXTRA_INTENT holds the ACTION_SEND. Reading it takes
        // the next started activity off the queue.
        Intent shared = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        return shared.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void confirm() throws InterruptedException {
        // The latest dialog is a support-library AlertDialog, and its positive button is clicked
        // like any other view, so frames follow.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void click(View view) throws InterruptedException {
        // Every click is followed by 300 of frame time, so dialogs, popups and redraws settle
        // before the next assertion.
        view.performClick();
        frames(300);
    }

    private void frames(long millis) throws InterruptedException {
        // Passes this test's reader activity to ReaderScreen.frames.
        ReaderScreen.frames(reader, millis);
    }
}
