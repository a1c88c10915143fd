/*
 * Runs the app end to end under Robolectric. The test adds a small FB2 book to the library, opens
 * it from the library screen, and then opens its contents screen. It then checks that the contents
 * background shows the cover blurred: same size, with the sharp black-to-white edge turned into a
 * gradient. The pass helper moves both background work and the main looper forward after each
 * step, because the screens load and post their work later.
 */
package com.melnerel.books.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.gui.LibraryScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives Bitmap real pixel storage, so the pixel reads below return what the blur
 * wrote.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBlurringUtilsTest {
    @Test
    public void theContentsScreenShowsTheBookCoverBlurred() throws Exception {
        // The cover is 32 x 48 pixels: black on the left half, white on the right.
        App app = (App) RuntimeEnvironment.getApplication();
        // The book is copied from test resources into the app's files, because addFileToLibrary
        // takes a file path; REPLACE_EXISTING overwrites a copy that is already there instead of
        // failing.
        File book = new File(app.getFilesDir(), "black-and-white.fb2");
        try (InputStream in = getClass().getResourceAsStream("/books/black-and-white.fb2")) {
            Files.copy(in, book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        app.getBookManager().addFileToLibrary(app, book.getPath());
        Activity main = AppDriver.launch();
        LibraryScreen.row(main, "black-and-white").performClick();
        // The row click sends an intent to the reader screen, which is then started here as its
        // own activity.
        Intent reader = AppDriver.awaitStarted(main, 100);
        Activity readerScreen = AppDriver.start(reader);
        pass(500);

        readerScreen.findViewById(R.id.imgContents).performClick();
        // Opening the contents gives the blur time to finish; the cast chain throws if the
        // background is not a BitmapDrawable.
        pass(1000);
        Bitmap background = ((BitmapDrawable) ((ImageView) readerScreen.findViewById(R.id.imgContentsBackground))
                .getDrawable()).getBitmap();
        // The blurred background keeps the cover's 32 x 48 size.
        assertEquals(32, background.getWidth());
        assertEquals(48, background.getHeight());
        // The sharp edge in the middle of each row has become a gradient from black to white.
        int y = 24;
        // Row 24 is the middle of 48 rows; columns 15 and 16 sit on each side of the edge between
        // the black half (0 to 15) and the white half (16 to 31); & 0xff keeps the blue channel,
        // which tracks brightness for grey.
        int left = background.getPixel(0, y) & 0xff;
        int middleLeft = background.getPixel(15, y) & 0xff;
        int middleRight = background.getPixel(16, y) & 0xff;
        int right = background.getPixel(31, y) & 0xff;
        // Values must rise left to right, and the two middle pixels must move well off black and
        // white; for example 0, 100, 155, 255 passes, while a faint blur such as 0, 10, 245, 255
        // fails; the message lists all four on failure.
        assertTrue(left + " " + middleLeft + " " + middleRight + " " + right,
                left < middleLeft && middleLeft < middleRight && middleRight < right
                        && middleLeft > 64 && middleRight < 192);
    }

    /** Lets time go by: background work finishes and what was posted with a delay runs. */
    private static void pass(long millis) throws InterruptedException {
        // Background work is settled first, so whatever it posts to the main thread is already
        // queued when the looper is advanced.
        AppDriver.settle(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
