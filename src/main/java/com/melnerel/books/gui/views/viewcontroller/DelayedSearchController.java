/*
 * Debounces search text: each change cancels the pending search and posts this runnable again 800
 * ms later, so only the last text before a pause reaches the delegate. With skipDelay the pending
 * search is cancelled and the delegate is called at once on the caller's thread.
 */
package com.melnerel.books.gui.views.viewcontroller;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.utils.Log;

public class DelayedSearchController implements Runnable {

    private static final String TAG = DelayedSearchController.class.getSimpleName();

    /**
     * One Handler shared by all instances, bound to the looper of the thread that first loads this
     * class.
     */
    private static final Handler handler = new Handler();

    @Nullable
    private ISearchDelegate delegate;
    private String pendingText;
    private boolean immediateSearch;

    public DelayedSearchController(@NonNull ISearchDelegate delegate) {
        this.delegate = delegate;
    }

    public synchronized void onSearchTextChanged(@NonNull String text, boolean skipDelay) {
        if (skipDelay) {
            // The flag is set only around the nested call, so later changes are delayed again.
            immediateSearch = true;
            onSearchTextChanged(text);
            immediateSearch = false;
        } else {
            onSearchTextChanged(text);
        }

    }

    public synchronized void onSearchTextChanged(@NonNull String text) {
        Log.v(TAG, "onSearchTextChanged: " + text);
        handler.removeCallbacks(this);
        pendingText = text;
        if (immediateSearch) {
            if (delegate != null) {
                delegate.onTextSearched(text);
            }
        } else {
            if (!handler.postDelayed(this, 800)) {
                Log.e(TAG, "Failed to post request for text = " + text);
            }
        }
    }

    @Override
    public synchronized void run() {
        if (delegate != null) {
            Log.v(TAG, "run(): Delayed search for text = " + pendingText);
            // Uses the text stored by the latest change, which may be newer than the change that
            // posted this run.
            delegate.onTextSearched(pendingText);
        }
    }

    public void setDelegate(@Nullable ISearchDelegate delegate) {
        this.delegate = delegate;
    }

    @Deprecated
    synchronized void setImmediateSearch(boolean immediateSearch) {
        this.immediateSearch = immediateSearch;
    }

    public void cancel() {
        Log.v(TAG, "cancel");
        handler.removeCallbacks(this);
    }

    public interface ISearchDelegate {
        void onTextSearched(@NonNull String text);
    }

}
