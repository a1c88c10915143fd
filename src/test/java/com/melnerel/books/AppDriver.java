package com.melnerel.books;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnerel.books.data.SideBarMenuItem;
import com.melnerel.books.gui.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a person would: starts it from the launcher, follows the
 * activities it starts, lets background work finish and reads what a screen shows.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Opens the launcher activity and follows it to the screen it settles on. */
    public static Activity launch() throws InterruptedException {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Follows the activities that activity starts until one stays. */
    public static Activity follow(Activity activity) throws InterruptedException {
        // At most 100 rounds of about 100 ms each. It stops early only after round 20, so starts
        // delayed by up to about 2 s are still caught. A finishing activity keeps the loop going.
        for (int i = 0; i < 100; i++) {
            settle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are not followed.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            } else if (!activity.isFinishing() && i > 20) {
                break;
            }
        }
        return activity;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            // setup() takes the new activity through create, start, resume and visible, as a real
            // launch would.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets time go by until activity starts another one, for at most 100 rounds of settleMillis
     * (and 100 ms of delayed main-thread work); the intent it started, or null.
     */
    public static Intent awaitStarted(Activity activity, long settleMillis) throws InterruptedException {
        Intent next = null;
        // Each round is settleMillis of real time, then 100 ms of looper time. Example:
        // settleMillis 50 gives at most about 5 s real and 10 s looper time.
        for (int i = 0; i < 100 && next == null; i++) {
            settle(settleMillis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Lets background work finish and runs what it posted to the main thread. */
    public static void settle(long millis) throws InterruptedException {
        // Real time passes here so background threads can run. The main looper is drained every 10
        // ms and once more after the loop, so work posted during the last sleep also runs. Even
        // with millis 0 it drains at least twice.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread's tasks one at a time until done holds: while a download runs, the app's
     * progress poll posts without a pause, so idling the main looper would not return.
     */
    public static void runTasksUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        // The 30 s limit is real time, not looper time. When nothing is queued it sleeps 5 ms so
        // background threads can post.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (looper.isIdle()) {
                Thread.sleep(5);
            }
            looper.runOneTask();
        }
    }

    /** The row of the library list that shows title, or null. */
    public static View row(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.rvBookList);
        // Only rows that are laid out are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The title must equal a whole text view's text, not part of one.
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the side-menu item titled titleId, then lets settleMillis go by. */
    public static void clickSideMenu(Activity main, int titleId, long settleMillis) throws InterruptedException {
        ListView menu = main.findViewById(R.id.lvSideMenu);
        String title = main.getString(titleId);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((SideBarMenuItem) menu.getItemAtPosition(i)).getTitle().equals(title)) {
                // Clicks by position, as the list's item-click listener receives it, without a row
                // view.
                menu.performItemClick(null, i, i);
                settle(settleMillis);
                return;
            }
        }
        throw new AssertionError("no side-menu item " + title);
    }

    /** Runs the main thread's tasks until the app hands a download to the download manager; its id. */
    public static long awaitDownload(DownloadManager manager) throws InterruptedException {
        runTasksUntil(() -> shadowOf(manager).getRequestCount() > 0);
        // Returns the lowest id that has a request, found by counting up from 0.
        long id = 0;
        while (shadowOf(manager).getRequest(id) == null) {
            id++;
        }
        return id;
    }

    /** The texts of the visible text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree. Empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
