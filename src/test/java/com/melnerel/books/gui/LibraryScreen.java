package com.melnerel.books.gui;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.data.SideBarMenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the library tests do on the main screen, as a person would. */
final class LibraryScreen {
    private LibraryScreen() {
    }

    /**
     * Each test gets a new App in the same process, so what the last one left in statics goes:
     * the presenters' component built from the last App (App makes it once per process) and
     * OrmLite's open database (late background work of the last test may have reopened it).
     */
    static void setUp() throws Exception {
        Field component = App.class.getDeclaredField("appMigrationComponent");
        component.setAccessible(true);
        component.set(null, null);
        OpenHelperManager.setHelper(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picasso's instance, which App.onCreate may set only once per process. */
    static void tearDown() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        OpenHelperManager.setHelper(null);
    }

    static File writeBook(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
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
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(AppDriver.texts(list.getChildAt(i).findViewById(R.id.tvTitle)).get(0));
        }
        return titles;
    }

    static View row(Activity main, String title) {
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + titles(main));
    }

    static void clickSideMenu(Activity main, int titleId) throws InterruptedException {
        ListView menu = main.findViewById(R.id.lvSideMenu);
        String title = main.getString(titleId);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((SideBarMenuItem) menu.getItemAtPosition(i)).getTitle().equals(title)) {
                menu.performItemClick(null, i, i);
                AppDriver.settle(300);
                return;
            }
        }
        throw new AssertionError("no side-menu item " + title);
    }

    static Fragment contents(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.viewContents);
    }
}
