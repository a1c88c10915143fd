/*
 * Each test opens the sample FB2 book, starts text search from the reader's menu and drives the
 * search screen, which the test creates from the recorded intent while the reader sits in the
 * background. Picking a result returns RESULT_OK and moves the reader to the match with the
 * results marked. No match shows a message, and back returns RESULT_CANCELED and leaves the book
 * as it was. The book is shared: the search leaves its results there and the reader reads them.
 */
package com.melnerel.books.gui.reader;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.activities.SearchTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text search from the reader's menu through SearchTextActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextSearchTest {
    private Activity reader;
    private Book book;
    private ShadowActivity.IntentForResult request;
    private Activity search;

    @Before
    public void openSearch() throws Exception {
        reader = ReaderScreen.openBook("sample.fb2", "search.fb2");
        book = ReaderScreen.book();
        ReaderScreen.showControls(reader);
        reader.findViewById(R.id.menu_item_search_text).performClick();

        request = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(SearchTextActivity.class.getName(), request.intent.getComponent().getClassName());
        // Only the low 16 bits of the request code are compared, so bits set above them do not
        // matter.
        assertEquals(2, request.requestCode & 0xffff);
        // The search screen covers the reader, so the reader is paused and stopped before the
        // search starts.
        ReaderScreen.toBackground(reader);
        search = AppDriver.start(request.intent);
    }

    @Test
    public void pickedResultMovesTheReaderToTheMatch() throws Exception {
        RecyclerView results = find("Текст части");
        assertEquals(1, results.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(results).toString(), AppDriver.texts(results).get(0).contains("Текст части"));
        // The match's start position is read from the book, where the search left its results.
        int match = book.getSearchResults().get(0).pos_start;

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(search.isFinishing());
        // The search result is handed back by hand, with no data intent; the reader resumes and
        // then jumps during the frames.
        shadowOf(reader).receiveResult(request.intent, shadowOf(search).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        ReaderScreen.toFront(reader);
        ReaderScreen.frames(reader, 600);

        assertTrue(book.getReadPosition() > 0);
        // The match must lie on the page now shown.
        assertTrue(book.getReadPosition() <= match && match < book.getPageEndPosition());
        assertTrue(book.isSearchResultsMarked());
    }

    @Test
    public void searchWithoutMatchesSaysNothingFound() throws Exception {
        RecyclerView results = find("Баскервиль");

        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvNothingFound).getVisibility());
        // The progress bar is gone, so the search has ended rather than still running.
        assertEquals(View.GONE, search.findViewById(R.id.prgSearching).getVisibility());
    }

    @Test
    public void backLeavesTheReaderWhereItWasWithoutMarks() throws Exception {
        assertEquals(1, find("Текст части").getAdapter().getItemCount());

        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(0, book.getReadPosition());
        assertFalse(book.isSearchResultsMarked());
    }

    /** Types the text and waits for the results list. */
    private RecyclerView find(String text) throws InterruptedException {
        ((EditText) search.findViewById(R.id.edSearchText)).setText(text);
        // 1500 ms of frames give the search time to run and fill the list.
        ReaderScreen.frames(search, 1500);
        return (RecyclerView) search.findViewById(R.id.rvSearchResults);
    }
}
