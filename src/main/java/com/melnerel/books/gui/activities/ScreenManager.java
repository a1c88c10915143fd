/*
 * Drives the activity's screens through the support FragmentManager taken in the constructor. The
 * loading overlay and the opening-book fragment go into the loading container, the book list into
 * the contents container, and a promo dialog is shown on top. Every transaction is committed
 * allowing state loss. When showing the library throws IllegalStateException, the request is
 * queued instead, and processPendingRequests replays it later, so that method has to be called
 * from a point where commits succeed. Loading mode, progress and theme calls are dropped while no
 * loading fragment is held, as set by showLoadingFragment.
 */
package com.melnerel.books.gui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.fragments.BookListFragment;
import com.melnerel.books.gui.fragments.LoadingBookFragment;
import com.melnerel.books.gui.fragments.OpeningBookFragment;
import com.melnerel.books.gui.fragments.PromoDialogFragment;
import com.melnerel.books.gui.views.ViewLocation;
import com.melnerel.books.utils.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ScreenManager {

    private static final String TAG = "qe";
    /**
     * The same tag is used to add and to find the opening fragment, so closeOpeningFragment finds
     * what openBook added.
     */
    private static final String openingFragmentTag = OpeningBookFragment.class.getSimpleName();
    @NonNull
    private final ConcurrentLinkedQueue<ScreenRequest> pendingRequests = new ConcurrentLinkedQueue<>();

    @NonNull
    protected FragmentManager fragmentManager;
    /**
     * Stays null until showLoadingFragment runs; the setters below skip the call while it is null.
     */
    LoadingBookFragment loadingFragment;

    public ScreenManager(@NonNull FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public void showLoadingFragment() {
        // Looks first for a fragment the FragmentManager restored under the same tag, so a
        // recreated activity reuses it instead of adding a second overlay.
        if (loadingFragment == null) {
            loadingFragment = (LoadingBookFragment) fragmentManager.findFragmentByTag("LoadingBookFragment");
        }
        if (loadingFragment == null) {
            loadingFragment = new LoadingBookFragment();
        }
        // Commits only when the fragment is not yet added, so repeated calls do not replace it
        // again.
        if (!loadingFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.viewLoading, loadingFragment, "LoadingBookFragment")
                    .commitAllowingStateLoss();
        }
    }

    public void processPendingRequests() {
        // replays screen requests that could not be committed earlier
        while (pendingRequests.size() > 0) {
            final ScreenRequest request = pendingRequests.poll();
            // poll returns null if another thread emptied the queue after the size check.
            if (request != null) {
                switch (request.getTarget()) {
                    case LIBRARY_SCREEN:
                        showLibraryFragment();
                        break;
                }
            }
        }
    }

    public void showLibraryFragment() {
        try {
            BookListFragment fragment = new BookListFragment();
            // A null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack, so the book
            // list becomes the root screen.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction()
                    .replace(R.id.viewContents, fragment, "BookListFragment")
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.w(TAG, "IllegalStateException: showLibraryFragment failed due to Android bug: cannot commit fragment transaction from onRequestPermissionsResult. " +
                    "Workaround: retry from onPostResume callback", e);
            // The failed change is queued rather than lost and is replayed by
            // processPendingRequests.
            final ScreenRequest request = new ScreenRequest(ScreenRequest.ScreenTarget.LIBRARY_SCREEN);
            pendingRequests.add(request);
        }
    }

    public void showPdfReaderDialog(@NonNull Intent readerIntent, int requestCode, long bookBeingOpenedRecordId) {
        Log.v(TAG, "showPdfReaderDialog");
        PromoDialogFragment dialogFragment = PromoDialogFragment.newInstance(readerIntent, requestCode, bookBeingOpenedRecordId);
        dialogFragment.show(fragmentManager, PromoDialogFragment.class.getName());
    }

    public void setLoadingMode(boolean active, boolean fixedAmount) {
        if (loadingFragment != null) {
            loadingFragment.setLoadingMode(active, fixedAmount);
        }
    }

    public void openBook(@NonNull BookInfo metaData, @Nullable ViewLocation location, Drawable bookCoverDrawable) {
        // Any earlier opening fragment is removed first, so at most one sits under the shared tag.
        closeOpeningFragment();
        // Without a location, the fragment gets zero offsets and zero size.
        OpeningBookFragment openingFragment = OpeningBookFragment.newInstance(metaData, location == null ? 0 : location.offsetLeft, location == null ? 0 : location.offsetTop, location == null ? 0 : location.width, location == null ? 0 : location.height);
        openingFragment.setBookCoverDrawable(bookCoverDrawable);
        fragmentManager.beginTransaction()
                .add(R.id.viewLoading, openingFragment, openingFragmentTag)
                .commitAllowingStateLoss();
    }

    public void closeOpeningFragment() {
        OpeningBookFragment fragment = (OpeningBookFragment) fragmentManager.findFragmentByTag(openingFragmentTag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void setLoadingProgress(int progress) {
        if (loadingFragment != null) {
            loadingFragment.setLoadingProgress(progress);
        }
    }

    public void refreshColorTheme() {
        if (loadingFragment != null) {
            loadingFragment.updateColorTheme();
        }
    }
}
