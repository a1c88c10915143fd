package com.melnerel.books.gui;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the library tests do on the main screen, as a person would. */
public final class LibraryScreen {
    private LibraryScreen() {
    }

    /**
     * Late background work of the last test may have reopened its database after
     * ProcessStateReset ran: OrmLite's open helper goes again.
     */
    static void setUp() throws Exception {
        // Dropping the helper makes the next getHelper open a fresh one for this test's database.
        OpenHelperManager.setHelper(null);
        // Imports must not stop at a permission request. A test that needs a refusal denies them
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File writeBook(File dir, String name) throws Exception {
        // The folder may not exist yet, as with "Mail". An existing folder is left as it is.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every book gets this same text, so files with the same name count as the same book.
            out.write("Call me Ishmael. Some years ago, never mind how long precisely.\n".getBytes("UTF-8"));
        }
        return file;
    }

    static RecyclerView list(Activity main) {
        return main.findViewById(R.id.rvBookList);
    }

    /** The book titles in the order shown. */
    static List<String> titles(Activity main) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(main);
        // getChildCount counts only the rows laid out, so this lists only the books that have a
        // row on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(AppDriver.texts(list.getChildAt(i).findViewById(R.id.tvTitle)).get(0));
        }
        return titles;
    }

    /** The row that shows title; fails when the library shows no such book. */
    public static View row(Activity main, String title) {
        View row = AppDriver.row(main, title);
        if (row == null) {
            throw new AssertionError(title + " not in " + titles(main));
        }
        return row;
    }

    static void clickSideMenu(Activity main, int titleId) throws InterruptedException {
        AppDriver.clickSideMenu(main, titleId, 300);
    }

    static Fragment contents(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.viewContents);
    }
}
