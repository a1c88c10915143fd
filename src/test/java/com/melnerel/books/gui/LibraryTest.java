package com.melnerel.books.gui;

import android.app.Activity;

import com.melnerel.books.AppDriver;
import com.melnerel.books.gui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void startShowsThePreloadedBookWithItsAuthor() throws Exception {
        Activity activity = AppDriver.launch();

        assertEquals(MainActivity.class, activity.getClass());
        List<String> texts = AppDriver.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("\uD83D\uDC15 Собака Баскервилей"));
        assertTrue(texts.toString(), texts.contains("Arthur Conan Doyle"));
    }
}
