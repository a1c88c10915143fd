/*
 * Runs a text search inside the current book and pushes its progress and results to the view
 * state. Text edits and the search button pass their guards and go to the delayed search
 * controller, whose delegate calls searchText; a successful book.findText sets isSearching, and a
 * later onSearchComplete clears it and publishes the book's results unless a clear request set
 * isSearchCancelled in between. bookId records which book the last started search belonged to, so
 * init can wipe results when another book is set. Most handlers are synchronized on the presenter,
 * but init, onBackButtonClicked and getLastSearchText are not.
 */
package com.melnerel.books.mvp.presenters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.TextSearchResult;
import com.melnerel.books.gui.views.viewcontroller.DelayedSearchController;
import com.melnerel.books.mvp.views.ISearchTextView;
import com.melnerel.books.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Presenter
 */
@InjectViewState
public class SearchTextPresenter extends MvpPresenter<ISearchTextView> {

    private static final String logTag = SearchTextPresenter.class.getSimpleName();

    @Nullable
    private Book book;
    /**
     * -1 means no search has started since the last clear; set by a successful searchText and
     * compared against the book's id in init.
     */
    private long bookId = -1;
    /**
     * Last text handed on by onSearchTextChanged, used to drop repeated identical input.
     */
    private String lastSearchText = "";

    /**
     * The delegate routes every text the controller hands back into searchText, so each search
     * passes the length check and retry logic there.
     */
    private final DelayedSearchController delayedSearchController = new DelayedSearchController(
            new DelayedSearchController.ISearchDelegate() {
                @Override
                public void onTextSearched(@NonNull String searchText) {
                    searchText(searchText);
                }
            }
    );

    /**
     * True from a successful findText until onSearchComplete; atomic because onBackButtonClicked
     * reads it without holding the presenter lock.
     */
    private AtomicBoolean isSearching = new AtomicBoolean(false);
    /**
     * Set only when clear is pressed during a search; onSearchComplete consumes and resets it,
     * discarding exactly that one result.
     */
    private boolean isSearchCancelled = false;
    /**
     * Consecutive failed findText calls for resubmission; reset only on a successful start.
     */
    private int retryCount = 0;

    public void init() {
        // A null book also clears, and so does a book whose id differs from the one searched last.
        if (book == null || (book.getBookInfo().getId() != bookId)) {
            clearSearch();
        }
    }

    public void setBook(@Nullable Book book) {
        this.book = book;
    }

    public synchronized void onSearchButtonClicked(@NonNull final String text) {
        Log.v(logTag, "onSearchButtonClicked: text = " + text);

        if (book != null) {
            // Ignored while a search runs, and also when the text equals the book's last searched
            // text and its results are already marked.
            if ((!isSearching.get()) && (!text.equals(book.getLastSearchedText()) || !book.isSearchResultsMarked())) {
                delayedSearchController.onSearchTextChanged(text, true);
            } else {
                Log.i(logTag, "onSearchTextChanged: skipped! text = " + text + "; isSearching = " + isSearching.get());
            }
        }
    }

    public synchronized void onSearchTextChanged(@Nullable final String text) {
        Log.v(logTag, "onSearchTextChanged: text = " + text);

        if (book != null) {
            // Compares against lastSearchText rather than the book's text; null text is ignored.
            if (text != null && (!text.equals(lastSearchText) || !book.isSearchResultsMarked())) {
                delayedSearchController.onSearchTextChanged(text);

                lastSearchText = text;
            } else {
                Log.i(logTag, "onSearchTextChanged: skipped! text = " + text);
            }
        }
    }

    public synchronized void onSearchComplete(boolean isSuccess) {
        Log.v(logTag, "onSearchComplete: success = " + String.valueOf(isSuccess));

        // Cleared before the cancellation check, so a cancelled search still leaves the searching
        // view mode.
        isSearching.set(false);
        getViewState().setIsSearchingViewMode(false);
        if (isSearchCancelled) {
            isSearchCancelled = false;
            Log.i(logTag, "Search request is cancelled; results are ignored");
        } else {
            // Starts true, so a failed search or a null or empty list shows the empty label;
            // success with 3 results gives false and hides it.
            boolean isEmptyList = true;
            if (isSuccess) {
                List<TextSearchResult> searchResults = (book != null ? book.getSearchResults() : null);
                isEmptyList = (searchResults == null || searchResults.size() == 0);

                if (searchResults != null) {
                    Log.v(logTag, "Found " + searchResults.size() + " matches");
                    getViewState().onSearchResultsAvailable(searchResults);
                } else {
                    Log.v(logTag, "searchResults == null");
                }
            }
            if (isEmptyList) {
                Log.v(logTag, "Nothing found!");
            }
            getViewState().setEmptyListLabelVisibility(isEmptyList);
        }
    }

    public synchronized void onResultItemClicked(final TextSearchResult result) {
        Log.v(logTag, "onResultItemClicked: text = " + result);

        // Clicks are ignored during a search; pending controller work is cancelled before
        // navigating to the result's context start and closing the screen.
        if (book != null && result != null && !isSearching.get()) {
            delayedSearchController.cancel();
            book.navigateToPosition(result.getContextStartPos(), true);
            getViewState().setIsSearchingViewMode(false);
            getViewState().closeScreen(true);
        }
    }

    public void onBackButtonClicked() {
        Log.v(logTag, "onBackButtonClicked");

        // Back does nothing while a search is running.
        if (!isSearching.get()) {
            clearSearch();
            getViewState().closeScreen(false);
        }
    }

    public synchronized void onClearSearchButtonClicked() {
        Log.v(logTag, "onClearSearchButtonClicked");

        clearSearch();
        // The running findText is not stopped here; it is marked cancelled so onSearchComplete
        // drops its results.
        if (isSearching.get()) {
            getViewState().setIsSearchingViewMode(false);
            isSearchCancelled = true;
        }
    }

    @NonNull
    public String getLastSearchText() {
        return lastSearchText;
    }

    private synchronized void searchText(@NonNull String text) {
        Log.v(logTag, "searchText: text = " + text);

        // No book, or text shorter than 2 characters, shows an empty list instead of searching.
        if (book != null && text.length() >= 2) {
            boolean isSuccess = book.findText(text);
            if (isSuccess) {
                bookId = book.getBookInfo().getId();
                retryCount = 0;
                isSearching.set(true);
                getViewState().setIsSearchingViewMode(true);
                getViewState().setEmptyListLabelVisibility(false);
            } else {
                Log.i(logTag, "Failed to search text (probably last search request has not been finished)");
                // Resubmits while retryCount is 0 through 5, so up to six retries; after that the
                // text is dropped and the count stays at 6 until a later success.
                if (retryCount <= 5) {
                    Log.v(logTag, "Failed to search text: retry # " + retryCount);
                    delayedSearchController.onSearchTextChanged(text);
                    retryCount++;
                }
            }
        } else {
            showEmptyResults();
        }
    }

    /**
     * Empty list with the label hidden, a blank state rather than a "nothing found" one.
     */
    private void showEmptyResults() {
        getViewState().onSearchResultsAvailable(new ArrayList<TextSearchResult>());
        getViewState().setEmptyListLabelVisibility(false);
    }

    /**
     * Resets book results, pending controller work, text, bookId and the view input, but leaves
     * isSearching untouched.
     */
    private synchronized void clearSearch() {
        Log.v(logTag, "clearCachedSearchResults");

        if (book != null) {
            book.clearSearchResults();
        }
        delayedSearchController.cancel();
        lastSearchText = "";
        bookId = -1;

        getViewState().onClearSearchInput();
        showEmptyResults();
    }
}
