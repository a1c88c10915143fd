/*
 * Each test opens a copy of the sample FB2 book from a freshly launched library and checks what
 * acting on its page does. A contents entry turns to its chapter, a footnote opens and closes a
 * note, and an internal link moves while a back label returns. An external link starts the
 * embedded browser, whose book download is passed through the reader to the library, and a long
 * press on an image opens the image viewer. Tap points are found by asking the book what lies
 * under points of a grid, not by fixed coordinates.
 */
package com.melnerel.books.gui.reader;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.activities.ImageViewerActivity;
import com.melnerel.books.gui.activities.WebBrowserActivity;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_SCREEN_SELECTION_MODE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contents, footnotes, links and images of an FB2 book in the reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderNavigationTest {
    /**
     * These are set anew before each test: main is the library screen, reader is the activity it
     * opened, and the viewer draws the current book's page.
     */
    private Activity main;
    private Activity reader;
    private Book book;
    private BookViewer viewer;

    @Before
    public void openBook() throws Exception {
        // The import comes before the launch, so the library list already holds the book; the list
        // shows the file name without its extension, which is the text open looks for.
        ReaderScreen.importBook("sample.fb2", "links.fb2");
        main = AppDriver.launch();
        reader = ReaderScreen.open(main, "links");
        book = ReaderScreen.book();
        viewer = ReaderScreen.viewer(reader);
    }

    @Test
    public void chapterFromContentsOpensItsPage() throws Exception {
        ReaderScreen.showControls(reader);
        reader.findViewById(R.id.imgContents).performClick();
        frames(600);
        RecyclerView list = (RecyclerView) reader.findViewById(R.id.pagerNavigation).findViewById(R.id.rvBookNavigationItems);
        // The list pairs each entry's title with its page number. The third row is clicked and the
        // third chapter is then checked, so rows and chapters are taken to share indexes.
        assertEquals("[Тестовая книга, 1, Глава 1, 1, Глава 2, 8, Часть 2.1, 8]", AppDriver.texts(list).toString());
        list.getChildAt(2).performClick();
        frames(600);

        AlOneContent chapter = book.getChapters().get(2);
        assertTrue(book.getReadPosition() > 0);
        // The chapter start must lie on the page now shown, from the read position up to, but not
        // including, the page end.
        assertTrue(book.getReadPosition() <= chapter.positionS && chapter.positionS < book.getPageEndPosition());
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.layoutReaderInterfaceControls).getVisibility());
    }

    @Test
    public void footnoteTapShowsTheNote() throws Exception {
        tap(spot(t -> t.isFootNote));
        frames(600);

        assertEquals(View.VISIBLE, reader.findViewById(R.id.scrFootNote).getVisibility());
        String note = ((TextView) reader.findViewById(R.id.tvFootNote)).getText().toString();
        assertTrue(note, note.endsWith("Текст сноски номер один."));
        // Showing the note does not turn the page.
        assertEquals(0, book.getReadPosition());

        reader.findViewById(R.id.tvFootNote).performClick();
        frames(600);
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.scrFootNote).getVisibility());
    }

    @Test
    public void internalLinkMovesAndBackReturns() throws Exception {
        // Footnotes are left out so the tap hits a plain internal link rather than a note.
        tap(spot(t -> t.isLocalLink && !t.isFootNote));
        frames(600);
        assertTrue(book.getReadPosition() > 0);
        TextView back = (TextView) reader.findViewById(R.id.tvBackToLink);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The label names page 1 because the link was tapped at read position 0.
        assertEquals("Back to page 1", back.getText().toString());

        back.performClick();
        frames(600);
        assertEquals(0, book.getReadPosition());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void externalLinkOpensTheEmbeddedBrowserWhoseBookDownloadGoesToTheLibrary() throws Exception {
        tap(spot(t -> t.isExtLink));
        frames(300);

        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        // The browser is started for a result with request code 1017, so its result comes back to
        // the reader.
        assertEquals(1017, started.requestCode);
        assertEquals(WebBrowserActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records started intents, so the browser is created from the intent
        // here.
        Activity browser = AppDriver.start(started.intent);
        WebView page = (WebView) browser.findViewById(R.id.webView);
        assertEquals("http://example.com/", shadowOf(page).getLastLoadedUrl());

        // The page offers a book: the browser and then the reader close, and the library downloads it.
        shadowOf(page).getDownloadListener().onDownloadStart("http://127.0.0.1:8/get?id=7", "",
                "attachment; filename=\"Moby Dick.txt\"", "application/octet-stream", 100);
        assertTrue(browser.isFinishing());
        // The browser's result is handed to the reader, which finishes in turn and passes its own
        // result on to the library.
        shadowOf(reader).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertTrue(reader.isFinishing());
        // Storage permissions are granted before the library receives the reader's result, so it
        // handles that result with them already held.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        DownloadManager manager = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        long id = AppDriver.awaitDownload(manager);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        manager.remove(id); // ends the app's progress poll
        assertEquals("http://127.0.0.1:8/get?id=7", shadowOf(request).getUri().toString());
        // The saved file takes its name from the Content-Disposition header, without the quotes.
        assertEquals("Moby Dick.txt", new File(shadowOf(request).getDestination().getPath()).getName());
    }

    @Test
    public void longTapOnImageShowsItInTheViewer() throws Exception {
        int[] at = null;
        // find runs before each tap, so the first page is checked too. With an image on page 3,
        // find is called three times and the page is turned twice. After eight turns the loop
        // stops without checking the last page reached.
        for (int i = 0; i < 8 && (at = find(t -> t.isImage)) == null; i++) {
            ReaderScreen.tap(viewer, viewer.getWidth() - 10, viewer.getHeight() / 2);
            frames(600);
        }
        assertNotNull(at);
        ReaderScreen.longPress(reader, viewer, at[0], at[1]);

        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getStringExtra("image_id"));
        Activity imageViewer = AppDriver.start(started);
        ImageView view = (ImageView) imageViewer.findViewById(R.id.imgZoomable);
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, image.getWidth());
        assertEquals(20, image.getHeight());
        // The first frame fits the image to the view, the next draws it: its middle in the view's middle.
        ReaderScreen.picture(view);
        // The image is 40 by 20, so (20, 10) is its middle; hex strings make a mismatch readable.
        int middle = ReaderScreen.picture(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
        assertEquals(Integer.toHexString(image.getPixel(20, 10)), Integer.toHexString(middle));
    }

    private int[] spot(Predicate<AlTapInfo> what) {
        int[] spot = find(what);
        assertNotNull("not on the page", spot);
        return spot;
    }

    /** A point of the page where the tap hits what is asked for. */
    private int[] find(Predicate<AlTapInfo> what) {
        // Rows are scanned top to bottom and points left to right at 5, 15, 25 and so on. The
        // first match is therefore the topmost, then leftmost grid point, and a target must cover
        // at least one grid point to be found.
        for (int y = 5; y < viewer.getHeight(); y += 10) {
            for (int x = 5; x < viewer.getWidth(); x += 10) {
                AlTapInfo info = book.getTappedAreaInfo(x, y, TAL_SCREEN_SELECTION_MODE.NONE);
                if (info != null && what.test(info)) {
                    return new int[] {x, y};
                }
            }
        }
        // Null means nothing on the page matched. spot then fails, while the image test turns the
        // page and tries again.
        return null;
    }

    private void tap(int[] at) {
        ReaderScreen.tap(viewer, at[0], at[1]);
    }

    private void frames(long millis) throws InterruptedException {
        ReaderScreen.frames(reader, millis);
    }
}
