/*
 * Base class for the section list pages of the navigation screen. onAttach takes the BookManager
 * from the App; createView inflates the layout and then loadBook resolves the book id from the
 * arguments, reusing the open book or opening it. Once the book counts as opened,
 * engBookGetMessage builds the list from the subclass's getItemsAdapter, attaches it and reports
 * the item count to the observer set through setItemsCountChangeObserver. Subclasses set
 * sectionType and supply the adapter, and navigateToPosition moves the reader, closes the screen
 * and logs the jump.
 */
package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.gui.activities.IFullScreenSupportingActivity;
import com.melnerel.books.gui.views.LineDividerItemDecoration;
import com.melnerel.books.gui.views.NavigationBarHelper;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * The SubscriptionCheckingFragment parent supplies blockActionForNonSubscribed, used by
 * navigateToPosition.
 */
public abstract class BookNavigationSectionFragment extends SubscriptionCheckingFragment implements EngBookListener, IItemCountChangeObservable {

    private static final String TAG = BookNavigationSectionFragment.class.getSimpleName();

    /**
     * Protected so that BookNavigationSectionFactory in this package can write the id under the
     * same key.
     */
    protected static final String ARG_LONG_BOOK_ID = "book_id";

    protected BookManager bookManager;
    @Nullable
    private BookInfo bookInfo;
    @Nullable
    protected Book currentBook;
    /**
     * Null until a subclass constructor sets it; while null, count reports and navigation logging
     * are skipped.
     */
    @Nullable
    protected SectionType sectionType;

    protected TextView tvNoNavigationItems;
    protected RecyclerView rvNavigationItems;
    /**
     * Null until setupRecyclerView runs; the count is then reported as 0.
     */
    @Nullable
    private RecyclerView.Adapter<?> itemsAdapter;
    @Nullable
    private IItemCountChangeObserver itemCountObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return createView(inflater, container, R.layout.fragment_book_navigation_section);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof IFullScreenSupportingActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement IFullScreenSupportingActivity");
        }

        if (!(context.getApplicationContext() instanceof App)) {
            throw new RuntimeException(context.getApplicationContext().toString()
                    + " must be instance of App");
        }

        bookManager = ((App) context.getApplicationContext()).getBookManager();
    }

    private void loadBook() {
        Bundle fragmentArguments = getArguments();
        if (fragmentArguments != null) {
            // A missing key passes -1; an unknown id leaves bookInfo null and no list is set up.
            bookInfo = bookManager.getBookById(getContext(),
                    fragmentArguments.getLong(ARG_LONG_BOOK_ID, -1));
        }

        if (bookInfo != null) {
            // Same rule as the navigation screen: an open book with the same id is reused and
            // processed at once, and a different open book is dropped so that this one is opened.
            currentBook = bookManager.getCurrentBook();
            if (currentBook != null && currentBook.isOpened()) {
                if (bookInfo.getId() == currentBook.getBookInfo().getId()) {
                    // Notify list fragment that book got opened
                    engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.OPENBOOK, EngBookMyType.TAL_NOTIFY_RESULT.OK);
                } else {
                    // Set current book to null to open other book
                    currentBook = null;
                }
            }
            // If there is no current book
            if (currentBook == null) {
                try {
                    // On a null return or FileNotFoundException an error is shown and currentBook
                    // stays null, so the list is never built.
                    currentBook = bookManager.openBook(bookInfo);
                    if (currentBook == null) {
                        showError(getString(R.string.err_failed_to_open_book, bookInfo.getFilePath()));
                        Log.e(TAG, "Open book request failed for " + bookInfo.getFilePath());
                    }
                } catch (FileNotFoundException e) {
                    showError(getString(R.string.err_failed_to_open_book, bookInfo.getFilePath()));
                    Log.e(TAG, "Can't access file " + bookInfo.getFilePath());
                }
            }
        }
    }

    private void setupRecyclerView() {
        // A null adapter from the subclass leaves the RecyclerView empty and the empty label as
        // the layout defines it.
        itemsAdapter = getItemsAdapter();

        if (itemsAdapter != null) {
            rvNavigationItems.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            // The divider colour and its side inset come from resources.
            LineDividerItemDecoration dividerItemDecoration = new LineDividerItemDecoration(
                    ContextCompat.getColor(getContext(), R.color.item_separator_contents_screen),
                    getResources().getDimensionPixelOffset(R.dimen.padding_sides_book_navigation_items_visible_area)
            );
            rvNavigationItems.addItemDecoration(dividerItemDecoration);

            rvNavigationItems.setAdapter(itemsAdapter);

            // The empty label and the observer are updated right after the adapter is attached, so
            // the tab count matches the initial list.
            updateNoItemsScreenVisibility();
            onObservableItemsCountChanged();
        }
    }

    @UiThread
    private void showError(@NonNull String errorMsg) {
        Log.e(TAG, errorMsg);
        if (getContext() != null) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    protected View createView(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container, @LayoutRes int layoutId) {
        // Inflate the layout for this fragment
        View view = layoutInflater.inflate(layoutId, container, false);

        rvNavigationItems = (RecyclerView) view.findViewById(R.id.rvBookNavigationItems);
        tvNoNavigationItems = (TextView) view.findViewById(R.id.tvNoNavigationItems);

        // Runs after the views are found, because the OPENBOOK path calls setupRecyclerView, which
        // uses rvNavigationItems and tvNoNavigationItems.
        loadBook();

        // Offset content for the overlapping navigation bar
        NavigationBarHelper barHelper = new NavigationBarHelper();
        // Adds padding so the content is not covered by an overlapping navigation bar.
        barHelper.addViewContentOffsetsForOverlappingNavigationBar(getContext(), view);

        return view;
    }

    /**
     * Hook for subclasses, called after the list is set up on OPENBOOK.
     */
    protected void onListPopulated() {
        // Do nothing by default
    }

    /**
     * Sends the current adapter count; it is called after setup, after deletions and when an
     * observer is set, so the observer gets a value whichever comes first.
     */
    protected void onObservableItemsCountChanged() {
        if (itemCountObserver != null && sectionType != null) {
            int itemsCount = itemsAdapter != null ? itemsAdapter.getItemCount() : 0;
            itemCountObserver.onItemsCountChanged(sectionType, itemsCount);
        }
    }

    /**
     * Updates visibility of "No items here" labels
     */
    protected void updateNoItemsScreenVisibility() {
        // Does nothing before an adapter is attached.
        if (rvNavigationItems != null && rvNavigationItems.getAdapter() != null) {
            boolean haveItems = rvNavigationItems.getAdapter().getItemCount() > 0;
            tvNoNavigationItems.setVisibility(haveItems ? View.GONE : View.VISIBLE);
        }
    }

    protected void navigateToPosition(int chapterPosition) {
        if (currentBook != null) {
            // blockActionForNonSubscribed returns true when the action is blocked, and then
            // nothing else happens.
            if (!blockActionForNonSubscribed(currentBook, chapterPosition)) {
                // Navigate if have subscription
                currentBook.navigateToPosition(chapterPosition, true);

                // Close navigation screen
                getActivity().onBackPressed();

                if (sectionType != null && bookInfo != null) {
                    // Log navigation event in section types
                    String navigateAction = null;
                    // Each section maps to a fixed action label string passed to
                    // logBookNavigateEvent with the book info.
                    switch (sectionType) {
                        case ST_CHAPTERS:
                            navigateAction = "\u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u0438\u0437 \u043e\u0433\u043b\u0430\u0432\u043b\u0435\u043d\u0438\u044f";

                            break;
                        case ST_BOOKMARKS:
                            navigateAction = "\u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043f\u043e \u0437\u0430\u043a\u043b\u0430\u0434\u043a\u0430\u043c";
                            break;
                        case ST_QUOTES:
                            navigateAction = "\u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043f\u043e \u0446\u0438\u0442\u0430\u0442\u0430\u043c";
                            break;
                    }
                    new StatisticsHelper().logBookNavigateEvent(bookInfo, navigateAction);
                }
            }
        }
    }

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        Log.v(TAG, "msg: "+id+" => "+result);
        switch (id) {
            case OPENBOOK:
                // On success the list is built first and onListPopulated runs after it.
                if (currentBook != null && currentBook.isOpened()) {
                    bookInfo = currentBook.getBookInfo();
                    setupRecyclerView();
                    onListPopulated();
                } else {
                    showError(String.format(Locale.getDefault(), "Failed to open book %s", bookInfo!=null ? bookInfo.getFilePath() : "null"));
                }
                break;
        }
    }

    @Override
    public void setItemsCountChangeObserver(@Nullable IItemCountChangeObserver observer) {
        itemCountObserver = observer;

        onObservableItemsCountChanged();
    }

    @Nullable
    protected abstract RecyclerView.Adapter<?> getItemsAdapter();

    /**
     * The enum order does not set the tab order; the navigation screen builds that list itself.
     */
    public enum SectionType {
        ST_CHAPTERS,
        ST_BOOKMARKS,
        ST_QUOTES,
    }
}
