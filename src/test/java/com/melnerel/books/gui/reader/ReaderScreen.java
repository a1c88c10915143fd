package com.melnerel.books.gui.reader;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.views.reader.BookViewer;


import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the reader as a person would: imports books, taps one in the library, lets the screen
 * draw its frames while time passes, and taps or swipes the page.
 */
final class ReaderScreen {
    private ReaderScreen() {
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static Book book() {
        return app().getBookManager().getCurrentBook();
    }

    /** Copies the test book into the app's files as fileName and adds it to the library. */
    static BookInfo importBook(String resource, String fileName) throws Exception {
        // The book must lie under /books/ among the test resources as a plain file. A missing one
        // makes getResource return null, and one inside a jar cannot be turned into a Path.
        byte[] content = Files.readAllBytes(Paths.get(ReaderScreen.class.getResource("/books/" + resource).toURI()));
        BookInfo info = addFile(fileName, content);
        // Failing here on a null result stops the test before a later step trips over a missing
        // book.
        assertNotNull(info);
        return info;
    }

    /** Writes the content into the app's files as fileName and adds the file to the library. */
    static BookInfo addFile(String fileName, byte[] content) throws Exception {
        File file = new File(app().getFilesDir(), fileName);
        // An existing file of the same name is overwritten, so a test may import the same name
        // again.
        Files.write(file.toPath(), content);
        return app().getBookManager().addFileToLibrary(app(), file.getPath());
    }

    /** Imports the test book as fileName and opens it from a fresh launch of the app. */
    static Activity openBook(String resource, String fileName) throws Exception {
        importBook(resource, fileName);
        // The library is searched for the file name without its last extension: "Plain text.txt"
        // is found as "Plain text". A name with no dot makes substring throw.
        return open(AppDriver.launch(), fileName.substring(0, fileName.lastIndexOf('.')));
    }

    /** Taps the library item showing title and follows the app to the reader it opens. */
    static Activity open(Activity main, String title) throws InterruptedException {
        View item = find(main.getWindow().getDecorView(), title);
        assertNotNull(title + " in " + AppDriver.texts(main.getWindow().getDecorView()), item);
        // The click goes to the list row, the direct child of the RecyclerView, not to the text
        // inside it.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Gives the click's work time to start the reader before it is looked for.
        frames(main, 1500);
        // When follow gives back main itself, main is neither paused nor stopped.
        Activity reader = AppDriver.follow(main);
        if (reader != main) {
            // The library screen goes to the background behind the reader.
            toBackground(main);
        }
        frames(reader, 300);
        return reader;
    }

    /** Leaves the reader by the back button. */
    static void leave(Activity reader, Activity main) throws InterruptedException {
        reader.onBackPressed();
        returnTo(main, reader);
    }

    /** The finished reader goes away: the library screen gets its result and comes back. */
    static void returnTo(Activity main, Activity reader) throws InterruptedException {
        Instrumentation instrumentation = instrumentation();
        // The order follows a device. The reader pauses and the library receives the result, then
        // comes back. Only after that is the reader stopped and destroyed.
        instrumentation.callActivityOnPause(reader);
        // This takes the pending request that the library started the reader with. With none
        // pending it is null and the call fails.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        toFront(main);
        instrumentation.callActivityOnStop(reader);
        instrumentation.callActivityOnDestroy(reader);
        frames(main, 500);
    }

    /** Another screen covers the activity: it pauses and stops. */
    static void toBackground(Activity activity) {
        instrumentation().callActivityOnPause(activity);
        instrumentation().callActivityOnStop(activity);
    }

    /** The activity comes to the front again: it restarts, starts and resumes. */
    static void toFront(Activity activity) {
        instrumentation().callActivityOnRestart(activity);
        instrumentation().callActivityOnStart(activity);
        instrumentation().callActivityOnResume(activity);
    }

    private static Instrumentation instrumentation() {
        return ActivityThread.currentActivityThread().getInstrumentation();
    }

    /** Taps the middle of the page to show the controls. */
    static void showControls(Activity reader) throws InterruptedException {
        View page = viewer(reader);
        tap(page, page.getWidth() / 2, page.getHeight() / 2);
        frames(reader, 300);
    }

    /** Taps the middle of the page to show the controls and opens the settings panel. */
    static void openSettings(Activity reader) throws InterruptedException {
        showControls(reader);
        reader.findViewById(R.id.imgSettings).performClick();
        frames(reader, 600);
    }

    /** Opens the settings, clicks the view with the id and closes them by the back button. */
    static void chooseInSettings(Activity reader, int viewId) throws InterruptedException {
        openSettings(reader);
        click(reader, viewId);
        reader.onBackPressed();
        frames(reader, 600);
    }

    static void click(Activity reader, int viewId) throws InterruptedException {
        View view = reader.findViewById(viewId);
        assertNotNull(view);
        view.performClick();
        frames(reader, 400);
    }

    static BookViewer viewer(Activity reader) {
        return (BookViewer) reader.findViewById(R.id.bookViewer);
    }

    /** Lets time pass as on a device: background work, delayed posts and the page's frames. */
    static void frames(Activity activity, long millis) throws InterruptedException {
        // The view is looked up once, so a page that appears later in the loop is not drawn.
        View page = activity.findViewById(R.id.bookViewer);
        Bitmap screen = null;
        // Each step stands for one 16 ms frame, so 300 ms run 19 frames.
        for (long t = 0; t < millis; t += 16) {
            // The real sleep gives background threads time, since idleFor moves only the main
            // looper's clock.
            Thread.sleep(8);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing waits until the page is laid out and stops once the activity finishes.
            if (page != null && page.getWidth() > 0 && !activity.isFinishing()) {
                if (screen == null) {
                    // The bitmap takes the page's size at its first draw and is reused for every
                    // later frame.
                    screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                }
                page.draw(new Canvas(screen));
            }
        }
    }

    /** What the page view shows now. */
    static Bitmap picture(View view) {
        // A view not yet laid out has a width or height of 0, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void swipe(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves end on the target: from x 0 to 100 they land on 20, 40, 60,
            // 80 and 100.
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Holds a finger on the point long enough for a long press and lifts it. */
    static void longPress(Activity reader, View view, float x, float y) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 600 ms gives the press time to become a long press before the finger lifts.
        frames(reader, 600);
        touch(view, MotionEvent.ACTION_UP, x, y);
        frames(reader, 300);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so the view must not keep it.
        event.recycle();
    }

    static View find(View view, String text) {
        // Only an exact match of the whole text counts. The first match in depth-first child order
        // wins, and null means none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
