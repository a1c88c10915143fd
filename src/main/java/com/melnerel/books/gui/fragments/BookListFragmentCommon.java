/*
 * Base fragment for the library screen: it shows the user's books in a RecyclerView and forwards
 * user actions to BookListPresenter. As the presenter's view (IBookListView), it also applies the
 * results that come back. onAttach checks the host activity's interfaces and takes the settings
 * and book manager. onCreateView and init wire the views and controllers, and onStart triggers a
 * load through presenter.fetchBooksAsync, whose result returns in onBookListLoaded and is turned
 * into a new adapter by fillBookList. The inner SearchSortPanelListener turns panel events into
 * changes of the shared searchQuery and sortMode fields plus reloads, while isVisible gates every
 * screen update between onStart and onStop. Subclasses supply what happens when a book or a
 * download-cancel button is clicked.
 */
package com.melnerel.books.gui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.ICallbackResultListener;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookListSortMode;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.gui.activities.IActivityCommonMethods;
import com.melnerel.books.gui.activities.IBackButtonPressDelegatingActivity;
import com.melnerel.books.gui.activities.ICustomActionBarHolder;
import com.melnerel.books.gui.activities.IMainActivity;
import com.melnerel.books.gui.adapters.BookListAdapter;
import com.melnerel.books.gui.adapters.OnItemViewClickListener;
import com.melnerel.books.gui.views.ICustomActionBar;
import com.melnerel.books.gui.views.LastReadBookBlock;
import com.melnerel.books.gui.views.viewcontroller.BookCollectionViewController;
import com.melnerel.books.gui.views.viewcontroller.CustomPopupMenu;
import com.melnerel.books.gui.views.viewcontroller.LastReadBookViewController;
import com.melnerel.books.gui.views.viewcontroller.SearchSortPanelController;
import com.melnerel.books.mvp.presenters.BookListPresenter;
import com.melnerel.books.mvp.views.IBookListView;
import com.melnerel.books.mvp.views.IMainView;
import com.melnerel.books.utils.DynamicPermissionsHelper;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.StatisticsHelperCommon;
import com.melnerel.books.utils.files.FileChooser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Subclasses must implement onBookItemClick and onDownloadCancelClicked; the host activity must
 * implement every interface checked in onAttach, because later code casts getActivity and
 * getContext to them without checking again.
 */
public abstract class BookListFragmentCommon extends SubscriptionCheckingFragment implements EngBookListener,
        ICallbackResultListener<BookInfo>, IBackButtonPressDelegatingActivity.IBackButtonPressDelegate,
        IItemsDisplayModeChangeable, ISoftKeyboardSupportingFragment, IBookListView {

    private static final String logTag = BookListFragmentCommon.class.getSimpleName();

    /**
     * Bundle key for the layout manager state written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_LIST_VIEW = "list_view_state";

    /**
     * Scroll state from a saved bundle, kept until the first fillBookList applies it and then set
     * to null, so later reloads do not jump back to the old position.
     */
    private Parcelable listViewState;

    /**
     * Package-private so the presenter binder in the same package can assign it; onCreate calls it
     * right after super.onCreate, so it must already be set by then.
     */
    @InjectPresenter
    BookListPresenter presenter;

    private View noMatchesView;
    private ObjectAnimator emptyListAnimator;
    /**
     * True for the list layout and false for the other display mode; toggled by
     * changeLibraryDisplayMode and passed into every new adapter built in fillBookList.
     */
    protected boolean showAsList = true;
    /**
     * This flag and the next two are read from boolean resources in init, so each build variant
     * can set them without code changes.
     */
    private boolean showSearchBarInEmptyList = false;
    private boolean hideEmptyAuthorView = false;
    private boolean hideLastReadBookBlock = false;
    private View addBooksText;
    private View addBookImage;
    private View selectAllLayout;
    private CheckBox selectAllCheckBox;
    private View cancelButton;
    private View bookActionsLayout;

    @Nullable
    private ICustomActionBar customActionBar;

    private ProgressBar loadingProgressBar;
    private ProgressBar footerProgressBar;
    private View searchSortLayout;
    /**
     * A query applied while the search panel was closing but before its results arrived;
     * onBookListLoaded logs it once a list for that same query is shown, then clears it.
     */
    @Nullable private String pendingSearchQuery = null;
    private View noBooksInLibraryLayout;
    private View backgroundProcessPanel;
    private View emptyBookListLayout;
    private FloatingActionButton addBookFab;
    @Nullable private LastReadBookViewController lastReadBookViewController;

    private LastReadBookBlock lastReadBookBlock;

    protected UserSettings userSettings;

    private CustomPopupMenu contextMenu;

    TextView deleteBooksButton;
    /**
     * Opacity of the delete button while no book is selected; 1.0 until onCreate reads the dimen
     * resource.
     */
    private float disabledAlpha = 1.0f;
    /**
     * Only a default; init replaces it with the sort mode saved in user settings.
     */
    @NonNull BookListSortMode sortMode = BookListSortMode.BY_DATE_DESC;
    /**
     * Currently applied search text; empty means the whole library, and most branches below treat
     * length > 0 as being in search results.
     */
    @NonNull protected String searchQuery = "";
    protected BookManager bookManager;
    protected RecyclerView rvBookList;
    protected SearchSortPanelController searchSortPanelController;
    protected BookCollectionViewController bookCollectionViewController;
    protected Menu customMenu;
    protected MenuItem menuItemToggleEditMode;
    /**
     * True from onStart to onStop; reloadBookList, fillBookList and onBookRemoved do nothing while
     * it is false.
     */
    protected boolean isVisible;

    private EditText searchEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is never called and the edit-mode menu
        // item is never created.
        setHasOptionsMenu(true);

        presenter.onCreate();

        // read alpha value for the disabled delete button from resource dimen entry
        TypedValue disabledButtonColorAlpha = new TypedValue();
        // The dimen must be stored as a float for getFloat to give a meaningful value; a stored
        // 0.4 would make the disabled button 40% opaque.
        getResources().getValue(R.dimen.alpha_tvDeleteBooks_disabled, disabledButtonColorAlpha, true);
        disabledAlpha = disabledButtonColorAlpha.getFloat();

        // Null on first creation, so listViewState stays null and the list starts at the top.
        if (savedInstanceState != null) {
            listViewState = savedInstanceState.getParcelable(STATE_LIST_VIEW);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_list, container, false);

        rvBookList = view.findViewById(R.id.rvBookList);
        searchEditText = view.findViewById(R.id.edSearch);
        loadingProgressBar = view.findViewById(R.id.prgLoadingList);
        footerProgressBar = view.findViewById(R.id.prgLoadingFooter);
        backgroundProcessPanel = view.findViewById(R.id.layoutBackgroundProcess);
        emptyBookListLayout = view.findViewById(R.id.layoutEmptyBookList);
        noMatchesView = view.findViewById(R.id.tvNoMatches);
        noBooksInLibraryLayout = view.findViewById(R.id.layoutNoBooksInLibrary);
        addBookImage = view.findViewById(R.id.imgAddBook);
        addBooksText = view.findViewById(R.id.tvAddBooks);

        searchSortLayout = view.findViewById(R.id.layoutSearchSort);
        selectAllCheckBox = view.findViewById(R.id.chkSelectAll);
        selectAllLayout = view.findViewById(R.id.layoutSelectAll);
        bookActionsLayout = view.findViewById(R.id.layoutBookActions);
        deleteBooksButton = view.findViewById(R.id.tvDeleteBooks);
        cancelButton = view.findViewById(R.id.tvCancel);

        lastReadBookBlock = view.findViewById(R.id.lastReadBookBlock);
        View bodyLayout = view.findViewById(R.id.layoutScrollableContent);
        AppBarLayout headerParent = view.findViewById(R.id.layoutHeaderParent);
        View collapsibleHeader = view.findViewById(R.id.collapsibleHeader);
        addBookFab = view.findViewById(R.id.btnFloatingAddBook);

        // init must run after all the findViewById lookups above, because it attaches listeners to
        // those views and builds controllers around rvBookList and searchSortLayout.
        init();

        // Built after init so it wraps the header views found above; the saved bundle is passed
        // even when it is null on first creation.
        lastReadBookViewController = new LastReadBookViewController(headerParent, lastReadBookBlock, bodyLayout,
                collapsibleHeader);
        lastReadBookViewController.restoreInstanceState(savedInstanceState);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Defaults to the system menu and is replaced by the custom action bar's menu when the
        // host provides one, so the items appear in the custom bar instead.
        customMenu = menu;

        if (getActivity() != null) {
            ICustomActionBar actionBar = ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
            if (actionBar != null) {
                ActionMenuView menuView = actionBar.getMenuView();
                customMenu = menuView.getMenu();
                // Clicks on the custom bar's items go through the same onOptionsItemSelected as
                // system menu items.
                menuView.setOnMenuItemClickListener(this::onOptionsItemSelected);
            }
        }

        // Inflated into whichever menu was chosen above.
        inflater.inflate(R.menu.book_list_menu, customMenu);

        menuItemToggleEditMode = customMenu.findItem(R.id.menu_item_edit_book_list);

        // Called only after menuItemToggleEditMode has been found, so an
        // updateEditModeButtonVisibility call that follows can reach the item; before this the
        // field is null and that call does nothing.
        presenter.onOptionsMenuCreated();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the edit-mode toggle is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {

            case R.id.menu_item_edit_book_list:
                presenter.onToggleEditModeClicked();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each check below throws a RuntimeException naming the host and the missing type; the
        // casts in onStart, loadBookList, openBookForReading and elsewhere rely on these checks
        // passing.
        if (!(context instanceof IActivityCommonMethods)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + IActivityCommonMethods.class.getSimpleName());
        }

        if (!(context instanceof IMainActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + IMainActivity.class.getSimpleName());
        }

        if (!(context instanceof IMainView)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + IMainView.class.getSimpleName());
        }

        if (!(context instanceof DynamicPermissionsHelper.IPermissionHelperActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + DynamicPermissionsHelper.IPermissionHelperActivity.class.getSimpleName());
        }

        if (!(context instanceof StatisticsHelperCommon.IScreenNameChangeListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + StatisticsHelperCommon.IScreenNameChangeListener.class.getSimpleName());
        }

        if (!(context.getApplicationContext() instanceof App)) {
            throw new RuntimeException(context.getApplicationContext().toString()
                    + " must be instance of " + App.class.getSimpleName());
        }

        if (!(context instanceof IBackButtonPressDelegatingActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + IBackButtonPressDelegatingActivity.class.getSimpleName());
        }

        // Must happen before onCreateView, because init reads the saved sort mode from
        // userSettings; the application object was already checked to be an App above.
        userSettings = ((App)getActivity().getApplication()).getUserSettings();
        bookManager = ((App)getActivity().getApplication()).getBookManager();

        if (!(context instanceof ICustomActionBarHolder)) {
            throw new RuntimeException(context.toString()
                    + " must implement " + ICustomActionBarHolder.class.getSimpleName());
        }

        // On the first attach the collection controller does not exist yet, so this only records
        // showAsList; on a later attach it also updates the existing controller.
        applyViewMode(showAsList);

        IBackButtonPressDelegatingActivity delegatingActivity = (IBackButtonPressDelegatingActivity) getContext();
        // Registers this fragment to receive back presses through onBackPressed; onDetach clears
        // it again.
        delegatingActivity.setBackPressDelegate(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (customActionBar != null) {
            // Puts back the centered title, because edit mode may have left it aligned to the
            // start.
            customActionBar.setTitleGravity(Gravity.CENTER);
        }

        // Clear back press delegate from context class
        IBackButtonPressDelegatingActivity delegatingActivity = (IBackButtonPressDelegatingActivity) getContext();
        // Clearing the delegate stops the activity from forwarding back presses to a detached
        // fragment.
        delegatingActivity.setBackPressDelegate(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the panel text and the presenter's cached search, so a recreated screen starts
        // with the full library.
        clearSearch();

        if (lastReadBookViewController != null) {
            lastReadBookViewController.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looked up on every start because the holder may return null, in which case the title and
        // look are left alone.
        customActionBar = ((ICustomActionBarHolder)getActivity()).getCustomActionBar();
        if (customActionBar != null) {

            // The integer resource is passed to setTitle as the title's typeface value.
            int titleTypeface = getContext().getResources().getInteger(R.integer.action_bar_title_typeface);

            customActionBar.setTitle(getString(R.string.menu_item_library), titleTypeface);

            customActionBar.setActionBarAppearance(
                    ContextCompat.getDrawable(getContext(), R.drawable.shape_background_action_bar),
                    ContextCompat.getColor(getContext(), R.color.text_action_bar));
        }

        isVisible = true;
        ((IActivityCommonMethods)getActivity()).setEngineEventListener(BookListFragmentCommon.this);

        // isVisible is set first because reloadBookList returns early while it is false.
        reloadBookList(true);
    }

    @Override
    public void onStop() {
        // Cleared first, so book lists that arrive after this point are dropped by fillBookList.
        isVisible = false;
        // Hide the processing panel while the fragment is not visible
        backgroundProcessPanel.setVisibility(View.GONE);
        // The popup is dismissed and dropped so it does not remain anchored to a hidden list.
        if (contextMenu != null) {
            contextMenu.dismiss();
            contextMenu = null;
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both null checks cover a resume before the view or adapter exists; otherwise every bound
        // row is rebound with the adapter's current data.
        if (rvBookList != null) {
            if (rvBookList.getAdapter() != null) {
                // Refresh all displayed items
                rvBookList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saved only when the list and its layout manager exist; otherwise nothing is stored and
        // onCreate finds no scroll state.
        if (rvBookList != null) {
            if (rvBookList.getLayoutManager() != null) {
                Parcelable listState = rvBookList.getLayoutManager().onSaveInstanceState();
                outState.putParcelable(STATE_LIST_VIEW, listState);
            }
        }

        if (lastReadBookViewController != null) {
            lastReadBookViewController.saveInstanceState(outState);
        }

        // Called last, after the list and header state have been added to outState.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is acted on; other codes are ignored and not passed to the
        // superclass.
        switch (requestCode) {
            // Result of the file picker opened in openFilePicker
            case 1:
                // Reattaches this fragment as the presenter's view before handing over the picker
                // result.
                presenter.attachView(this);
                presenter.processSelectedFiles(getActivity(), requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Called when a row or the continue-reading block is clicked, after the cover image location
     * has been cached.
     */
    protected abstract void onBookItemClick(@NonNull BookInfo bookRecord);

    /**
     * Receives the list shown by the current adapter along with the clicked row's position.
     */
    protected abstract void onDownloadCancelClicked(final Context context, final @NonNull BookInfo bookRecord,
                                                    int position, final List<BookInfo> bookInfoList);

    /**
     * Requires userSettings from onAttach and all view fields from onCreateView; it sets the
     * initial visibility of the empty-state views and creates the collection and search-sort
     * controllers.
     */
    protected void init() {

        sortMode = userSettings.loadBookListSortMode();
        backgroundProcessPanel.setVisibility(View.GONE);
        emptyBookListLayout.setVisibility(View.GONE);
        noMatchesView.setVisibility(View.GONE);
        // Only a starting state inside the hidden empty-list container;
        // setEmptyListPanelVisibility later picks between this view and noMatchesView.
        noBooksInLibraryLayout.setVisibility(View.VISIBLE);

        // Set add-book listeners
        View.OnClickListener addBookClickListener =
                view -> presenter.chooseLocalBooksWithPermissionCheck(getActivity());
        addBookImage.setOnClickListener(addBookClickListener);
        addBooksText.setOnClickListener(addBookClickListener);
        addBookFab.setOnClickListener(addBookClickListener);

        // Created with the current showAsList, so a mode set by applyViewMode before the view
        // existed still takes effect.
        bookCollectionViewController = new BookCollectionViewController(getContext(), rvBookList);
        bookCollectionViewController.updateViewMode(showAsList);

        searchSortPanelController = new SearchSortPanelController(getActivity(), searchSortLayout,
                sortMode, new SearchSortPanelListener());

        // Any touch-down on the list or the empty-state views closes the search controls, and
        // returning false lets the same touch go on to scroll or click.
        View.OnTouchListener touchListener = (view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && searchSortPanelController.isInSearchMode()) {
                searchSortPanelController.hideSearchControls(getActivity());
            }
            return false;
        };

        rvBookList.setOnTouchListener(touchListener);
        emptyBookListLayout.setOnTouchListener(touchListener);
        noMatchesView.setOnTouchListener(touchListener);
        noBooksInLibraryLayout.setOnTouchListener(touchListener);

        hideEmptyAuthorView = getContext().getResources().getBoolean(R.bool.hide_empty_author_view_book_list);
        showSearchBarInEmptyList = getContext().getResources().getBoolean(R.bool.show_search_bar_in_empty_book_list_screen);
        hideLastReadBookBlock = getContext().getResources().getBoolean(R.bool.hide_last_read_book_block);

        // Cancel, delete and select-all only notify the presenter, which answers through
        // setEditBookListModeEnabled, onBooksSelected and showMultiDeleteConfirmationDialog.
        cancelButton.setOnClickListener(view -> presenter.onCancelEditModeClicked());
        deleteBooksButton.setOnClickListener(view -> presenter.onMultiDeleteClicked());
        // The checked state after the click decides the action: a box that just became checked
        // selects all books, and one that became unchecked clears the selection.
        selectAllCheckBox.setOnClickListener(view -> {
            if (view instanceof CheckBox) {
                if (((CheckBox) view).isChecked()) {
                    presenter.onSelectAllClicked();
                } else {
                    presenter.onUnselectAllClicked();
                }
            }
        });
    }

    /**
     * In edit mode the title is aligned to the start and formatted with the count, so 3 selected
     * books give action_bar_edit_mode filled with 3; otherwise the centered library title is
     * shown. It does nothing when there is no custom bar or no context.
     */
    private void updateActionBarTitle(boolean toEditMode, int selectedBooksCount) {
        // Update the custom action bar title
        if (customActionBar != null && getContext() != null) {
            customActionBar.setTitleGravity(toEditMode ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            customActionBar.setTitle(toEditMode ? getString(R.string.action_bar_edit_mode, selectedBooksCount) : getString(R.string.menu_item_library));
        }
    }

    /**
     * Requests book list loading asynchronously
     */
    private synchronized void loadBookList(@Nullable BookListSortMode sortMode, @Nullable String searchQuery,
                                           boolean loadToScreen) {

        // Returns when the fragment is detached, because statistics, the screen-name listener and
        // the presenter call all need a context.
        if (getContext() == null) {
            return;
        }

        // The first constant is used for any non-empty query, and the second for a null or empty
        // one.
        String appliedScreenName;
        if (searchQuery != null && searchQuery.length() > 0) {
            appliedScreenName = "\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u043f\u043e\u0438\u0441\u043a\u0430";
        } else {
            appliedScreenName = "\u0411\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0430";
        }

        // Log the screen view only when the list is loaded to screen
        if (loadToScreen) {
            // The screen view is logged only when loadToScreen is true, but the screen name below
            // is updated on every call.
            StatisticsHelper statisticsHelper = new StatisticsHelper();
            statisticsHelper.logCurrentScreen(appliedScreenName);
        }

        if (getContext() != null) {
            ((StatisticsHelperCommon.IScreenNameChangeListener) getContext()).setCurrentScreenName(appliedScreenName);
        }
        // A true result means a fresh load started, so the spinner stays up until onBookListLoaded
        // finds no load or import running; false means the cached list is used and no spinner is
        // shown.
        boolean isSearchRunning = presenter.fetchBooksAsync(getContext(), sortMode, searchQuery, loadToScreen);
        if (isSearchRunning) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            Log.d(logTag, "Cached book list is used");
        }
    }

    /**
     * Shows book list on screen
     *
     * @param bookInfo List of book items
     */
    protected void fillBookList(@NonNull final List<BookInfo> bookInfo) {

        // Lists that arrive after onStop are dropped; onStart loads again when the fragment
        // returns.
        if (!isVisible) {
            return;
        }

        Log.i(logTag, "fillBookList: " + bookInfo.size());

        // A long press passes the current searchQuery and sortMode along, so the presenter acts on
        // the list as it is currently filtered and sorted.
        OnItemViewClickListener<BookInfo> showContextMenuListener =
                (myView, bookRecord, position) -> presenter.onBookItemLongClick(getActivity(), bookRecord,
                        searchQuery, sortMode);

        OnItemViewClickListener<BookInfo> openBookListener =
                (myView, bookRecord, position) -> {
                    // Cache the cover location to animate it when opening the book
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ImageView bookCover = myView.findViewById(R.id.imgBookCover);
                        ((IMainActivity)activity).cacheClickedCoverImageLocation(bookCover);
                    }

                    onBookItemClick(bookRecord);
                };

        // This listener shows the row's context menu rather than deleting at once; bookInfo is
        // captured so a confirmed delete removes the book from this same list.
        OnItemViewClickListener<BookInfo> deleteBookListener = (myView, bookRecord, position) -> {

            String hexBookTag = bookRecord.getFilePath();

            Log.v(logTag, "Book deletion request: " + bookRecord
                    + "; filePath = " + hexBookTag);

            showBookContextMenu(myView, bookRecord, position, bookInfo);
        };

        // The cancel handler receives the same list object the adapter was built with.
        OnItemViewClickListener<BookInfo> downloadCancelListener = (clickedView, clickedItem, position) -> {
            onDownloadCancelClicked(clickedView.getContext(), clickedItem, position, bookInfo);
        };

        // A new adapter is built for every loaded list, and every listener above closes over this
        // bookInfo list.
        BookListAdapter adapter = new BookListAdapter(bookInfo, openBookListener, showContextMenuListener,
                deleteBookListener, downloadCancelListener, showAsList, hideEmptyAuthorView);

        bookCollectionViewController.setAdapter(adapter, showAsList);

        // The saved scroll state is applied only once, together with the item count, and then
        // cleared.
        if (listViewState != null) {
            bookCollectionViewController.restoreInstanceState(listViewState, bookInfo.size());
            listViewState = null;
        }

    }

    /**
     * Forces the header to expand, then clears the search and any pending query, so a query typed
     * before opening is neither kept nor logged later.
     */
    protected void openBookForReading(@NonNull BookInfo book) {
        if (lastReadBookViewController != null) {
            lastReadBookViewController.setForceHeaderExpand(true);
        }
        ((IMainActivity)getActivity()).openReader(book, "\u0411\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0430");
        clearSearch();
        pendingSearchQuery = null;
    }

    /**
     * The controller exists only after init, so the null check covers onDestroy running without a
     * view; the presenter's search cache is cleared in every case.
     */
    private void clearSearch() {
        if (searchSortPanelController != null) {
            searchSortPanelController.clearSearch(false);
        }

        presenter.clearSearchCache();
    }
    /**
     * Records the mode even before the controller exists, so init can apply it later.
     */
    private void applyViewMode(boolean list) {
        showAsList = list;
        if (bookCollectionViewController != null) {
            bookCollectionViewController.updateViewMode(list);
        }
    }

    /**
     * Closes the search controls, replaces any open popup with a new one for this row, and does
     * nothing more when the fragment is detached.
     */
    private void showBookContextMenu(final @NonNull View anchorView, final @NonNull BookInfo bookRecord,
                                     final int position, final List<BookInfo> bookList) {

        if (searchSortPanelController.isInSearchMode()) {
            searchSortPanelController.hideSearchControls(getActivity());
        }

        if (contextMenu != null) {
            contextMenu.dismiss();
            contextMenu = null;
        }

        final Context context = getContext();
        if (context == null) {
            return;
        }

        // Each item dismisses the popup before it opens the delete dialog or the edit dialog.
        CustomPopupMenu.IMenuItemClickListener itemClickListener = menuItemID -> {
            if (menuItemID == R.id.menu_item_delete) {
                contextMenu.dismiss();

                showDeleteBookConfirmationDialog(bookRecord, position, bookList);
            } else if (menuItemID == R.id.menu_item_edit) {
                Log.v(logTag, "showEditBookInfoDialog");

                contextMenu.dismiss();

                EditBookDetailsFragment.newInstance(bookRecord).show(getChildFragmentManager(), "EditBookDetailsFragment");
            }
        };

        // Null hides nothing; a book with a server id loses the edit item, leaving only delete.
        int[] hiddenItemIds = null;
        if (bookRecord.hasServerId()) {
            hiddenItemIds = new int[] {R.id.menu_item_edit};
        }
        contextMenu = new CustomPopupMenu(itemClickListener,
                R.layout.layout_context_menu_book_actions,
                new int[] {R.id.menu_item_edit, R.id.menu_item_delete},
                hiddenItemIds);

        // Shown relative to both the list and the clicked row.
        contextMenu.show(context, rvBookList, anchorView);

        if (lastReadBookViewController != null) {
            // The header controller is told only after the popup is on screen.
            lastReadBookViewController.afterPopupWindowShown();
        }
    }

    /**
     * The positive button removes the row at once and then asks the presenter to delete the book;
     * the getContext check skips both when the dialog is confirmed after detach.
     */
    protected void showDeleteBookConfirmationDialog(final @NonNull BookInfo bookRecord, final int position,
                                                    final @NonNull List<BookInfo> bookList) {

        final Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(getString(R.string.msg_remove_book_confirmation, bookRecord.getTitle()))
                .setCancelable(true)
                .setPositiveButton(R.string.btnDelete, (dialog, which) -> {
                    if (getContext() != null) {
                        removeBookFromBookList(bookList, bookRecord, position);
                        presenter.deleteBook(getContext(), bookRecord, searchQuery);
                    }
                })
                .setNegativeButton(R.string.btnCancel, null);

        builder.show();
    }

    /**
     * Outside search results every book is removed; in search results only books without a server
     * id are, so such a row stays in the list.
     */
    protected void removeBookFromBookList(@NonNull List<BookInfo> bookInfoList, @NonNull final BookInfo book,
                                          final int position) {
        // In search results, books with a server id stay in the list
        if (searchQuery.isEmpty() || !book.hasServerId()) {
            bookInfoList.remove(book);
            // position must be the row's current adapter position, because it is passed to the
            // adapter notifications.
            animateRemoveListItem(position);
        }
    }

    /**
     * After the removal every row from position to the end is rebound; with 9 items reported and
     * position 3, rows 3 to 8 (6 items) are notified.
     */
    protected void animateRemoveListItem(final int position) {

        RecyclerView.Adapter adapter = rvBookList.getAdapter();
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
            // Update positions for all displayed items that will change because item removed
            // just now
            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
        }

    }

    /**
     * Waits 500 ms, then fades the panel out over 1000 ms; at the end it checks isImportingFiles
     * again, so an import that started during the fade keeps the panel shown.
     */
    private void fadeOutProcessingPanel() {

            AlphaAnimation animation = new AlphaAnimation(1F, 0F);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    boolean visible = presenter.isImportingFiles();
                    Log.v(logTag, "onAnimationEnd: hide panel? " + !visible);
                    backgroundProcessPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(1000);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setStartOffset(500);
            // The alpha change is not kept after the animation ends, so a panel that stays visible
            // returns to full opacity.
            backgroundProcessPanel.startAnimation(animation);
    }

    /**
     * The presenter handles the back press first; then an open panel or an applied query is closed
     * and cleared; returning false leaves the press to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (presenter.onBackButtonClicked()) {
            return true;
        }
        if (searchSortPanelController.isInSearchMode() || searchQuery.length() > 0) {
            searchSortPanelController.hideSearchControls(getActivity());
            clearSearch();
            return true;
        }

        return false;
    }

    /**
     * A null list keeps the current adapter but still updates the spinner; the spinner is hidden
     * only when neither an import nor a load is running.
     */
    @Override
    public synchronized void onBookListLoaded(@Nullable List<BookInfo> bookList) {
        Log.i(logTag, "onBookListLoaded books.size = " + (bookList != null ? String.valueOf(bookList.size()) : "-1"));
        if (getContext() != null) {
            if (bookList != null) {
                fillBookList(bookList);
            }

            boolean importingFiles = presenter.isImportingFiles();
            boolean loadingBookList = presenter.isLoadingBookList();
            loadingProgressBar.setVisibility(!importingFiles && !loadingBookList ? View.GONE : View.VISIBLE);

            // Both a null list and an empty list count as no results in the log.
            boolean isEmpty = bookList == null || bookList.size() == 0;

            // Log the search query that was applied while the panel was closed
            if (pendingSearchQuery != null && searchQuery.equals(pendingSearchQuery) && pendingSearchQuery.length() > 0) {
                new StatisticsHelper().logBookListSearchQuery(pendingSearchQuery, !isEmpty);
                pendingSearchQuery = null;
            }
        }
    }

    @Override
    public void openBook(@NonNull BookInfo book) {
        openBookForReading(book);
    }

    /**
     * Only rows with a server id of 0 or more are refreshed, and only while visible; any position
     * outside 0 to count-1 is skipped.
     */
    @Override
    public synchronized void onBookRemoved(long bookId, long serverId) {
        if (isVisible && serverId >= 0L) {
            RecyclerView.Adapter adapter = rvBookList.getAdapter();
            if (adapter instanceof BookListAdapter) {
                int position = ((BookListAdapter) adapter).getPositionByServerId(serverId);
                if (position >= 0 && position < adapter.getItemCount()) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Passes this fragment and request code 1, so the picker's result returns to onActivityResult;
     * nothing happens when detached.
     */
    @Override
    public void openFilePicker(@NonNull FileChooser chooser, @NonNull String[] fileTypes) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new StatisticsHelper()
                    .logCurrentScreen("\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u043d\u044b\u0439 \u0444\u0430\u0439\u043b\u043e\u0432\u044b\u0439 \u043c\u0435\u043d\u0435\u0434\u0436\u0435\u0440");
            // Request code 1 is handled in onActivityResult
            chooser.selectFiles(activity, this, fileTypes, 1);
        }
    }

    // ICallbackResultListener

    @Override
    public void onResult(@NonNull BookInfo bookInfo) {
        // Forwards the book edited in the details dialog to the presenter together with the
        // current context.
        presenter.updateBookInfo(getContext(), bookInfo);
    }

    /**
     * Turns search and sort panel events into changes of the fragment's searchQuery, sortMode and
     * pendingSearchQuery, and into reloads.
     */
    class SearchSortPanelListener implements SearchSortPanelController.ISearchSortPanelDelegate {

        private SearchSortPanelListener() {
        }

        @Override
        public boolean isSearching() {
            // Reports searching only while the presenter exists and is loading.
            return presenter != null && presenter.isLoadingBookList();
        }

        @Override
        public void onTextChanged(@NonNull String searchText) {
            // Typing any text collapses the continue-reading block; clearing the text does not
            // expand it.
            if (searchText.length() > 0 && lastReadBookViewController != null) {
                lastReadBookViewController.collapse();
            }
        }

        @Override
        public synchronized void onTextSearched(@NonNull String searchText) {

            // An unchanged query is ignored; synchronized here locks this listener object, not the
            // fragment.
            if (!searchText.equals(searchQuery)) {
                Log.v(logTag, "Search text: " + searchText);

                searchQuery = searchText;

                loadBookList(sortMode, searchQuery, true);
            }
        }

        @Override
        public synchronized void onSortModeChanged(@NonNull BookListSortMode newSortMode) {

            if (!newSortMode.equals(sortMode)) {

                // The new mode is passed explicitly because the sortMode field is updated only
                // after the load request and the save.
                loadBookList(newSortMode, searchQuery, true);
                userSettings.saveBookListSortMode(newSortMode);
                sortMode = newSortMode;
            }
        }

        @Override
        public void onClearSearchQueryClicked(@NonNull String lastEnteredQuery) {
            // Logs only when the last typed text, the applied query and the adapter all exist;
            // whether anything was found comes from the adapter's item count.
            if (lastEnteredQuery.length() > 0 && rvBookList.getAdapter() != null &&
                    searchQuery.length() > 0) {
                // Log last entered search query when user cleared panel view
                StatisticsHelper statisticsHelper = new StatisticsHelper();
                statisticsHelper.logBookListSearchQuery(searchQuery, rvBookList.getAdapter().getItemCount() > 0);
            }

            // The presenter's search cache is cleared whether or not anything was logged.
            presenter.clearSearchCache();
        }

        @Override
        public void onPanelModeChanged(boolean searchModeActive, @NonNull String appliedSearchQuery) {

            // When the panel closes with a non-empty query, a query that is already applied is
            // logged now; otherwise it is kept in pendingSearchQuery for onBookListLoaded to log
            // when its results arrive.
            if (!searchModeActive && appliedSearchQuery.length() > 0) {
                if (appliedSearchQuery.equals(searchQuery)) {
                    // Log applied search query immediately
                    if (rvBookList.getAdapter() != null) {
                        StatisticsHelper statisticsHelper = new StatisticsHelper();
                        statisticsHelper.logBookListSearchQuery(searchQuery, rvBookList.getAdapter().getItemCount() > 0);
                    }
                    pendingSearchQuery = null;
                } else {
                    pendingSearchQuery = appliedSearchQuery;
                }
            }
        }
    }

    /**
     * Engine notifications are received here and ignored.
     */
    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID tal_notify_id, EngBookMyType.TAL_NOTIFY_RESULT tal_notify_result) {
    }

    /**
     * Shows or hides the empty book list panel
     *
     * @param show True to show the empty book list panel, false to hide it
     */
    @Override
    public void setEmptyListPanelVisibility(boolean show, boolean showingSearchResults) {

        // Cancelling fires the old animator's end listener first, which applies its final alpha
        // and visibility before the current state is read below.
        if (emptyListAnimator != null && emptyListAnimator.isRunning()) {
            // Do not start duplicated animation
            emptyListAnimator.cancel();
        }

        final boolean isVisibleNow = emptyBookListLayout.getVisibility() == View.VISIBLE;

        // The search bar is hidden only for an empty library, not for empty search results, and
        // only when the resource flag does not ask to keep it.
        searchSortLayout.setVisibility(!showingSearchResults && show && !showSearchBarInEmptyList ? View.GONE : View.VISIBLE);
        // The add button is hidden for an empty library, since the empty layout has its own add
        // controls, and always in edit mode.
        addBookFab.setVisibility((!showingSearchResults && show) || presenter.isInEditMode() ? View.GONE : View.VISIBLE);

        if (show) {
            noMatchesView.setVisibility(showingSearchResults ? View.VISIBLE : View.GONE);
            noBooksInLibraryLayout.setVisibility(!showingSearchResults ? View.VISIBLE : View.GONE);
        }

        Log.v(logTag, "emptyList: toVisible = " + show +
                "; isVisibleNow = " + isVisibleNow + "; isInSearchResults = " + showingSearchResults);
        // Animates only when the panel's visibility actually changes; visible with show true, for
        // example, just updates the child views above.
        if (isVisibleNow ^ show) {
            final float initialAlpha = show ? 0f : 1f, targetAlpha = show ? 1f : 0f;
            emptyListAnimator = ObjectAnimator.ofFloat(emptyBookListLayout, "alpha", initialAlpha, targetAlpha);
            emptyListAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Fading in takes 600 ms, fading out 300 ms.
            emptyListAnimator.setDuration(show ? 600 : 300);
            emptyListAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Made visible at the start so a fade-in can be seen.
                    emptyBookListLayout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {

                    Log.v(logTag, "emptyList.onAnimationEnd: " + show +
                            "; alpha = " + emptyBookListLayout.getAlpha());
                    // Final alpha and visibility are set explicitly, and the child views are
                    // updated again to match this call's showingSearchResults.
                    emptyBookListLayout.setAlpha(targetAlpha);
                    emptyBookListLayout.setVisibility(show ? View.VISIBLE : View.GONE);

                    noMatchesView.setVisibility(showingSearchResults ? View.VISIBLE : View.GONE);
                    noBooksInLibraryLayout.setVisibility(!showingSearchResults ? View.VISIBLE : View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                }
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            emptyListAnimator.start();
        }
    }

    /**
     * Reads the query straight from the search field rather than from searchQuery, or passes null
     * when there is no field. The flag is inverted before being passed, so onStart's call with
     * true reaches loadBookList with false and logs no screen view.
     */
    @Override
    public void reloadBookList(boolean loadToScreen) {

        if (isVisible) {
            String searchQuery = searchEditText != null ? searchEditText.getText().toString() : null;
            loadBookList(sortMode, searchQuery, !loadToScreen);
        }
    }

    /**
     * A null book gets no click listener; the block is hidden by the resource flag or in edit
     * mode. In debug builds a long press resets the saved last book id to -1 and redraws the block
     * empty.
     */
    @Override
    public void refreshContinueReadingBlock(@Nullable BookInfo lastReadBook, boolean useInitAnimations) {
        if (lastReadBookViewController != null) {
            View.OnClickListener clickListener = null;
            if (lastReadBook != null) {
                clickListener = view -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ImageView bookCover = lastReadBookBlock.findViewById(R.id.imgBookCover);
                        ((IMainActivity) activity).cacheClickedCoverImageLocation(bookCover);
                    }

                    onBookItemClick(lastReadBook);
                };
            }

            boolean isHidden = hideLastReadBookBlock || presenter.isInEditMode();
            lastReadBookViewController.refreshContinueReadingBlock(lastReadBook, clickListener,
                    isHidden, useInitAnimations);

            if (App.DEBUG && lastReadBook != null) {
                lastReadBookViewController.setOnLongClickListener(view -> {
                    userSettings.saveLastBookId(-1L);
                    refreshContinueReadingBlock(null, false);
                    return true;
                });
            } else {
                lastReadBookViewController.setOnLongClickListener(null);
            }
        }
    }

    /**
     * The add button shows only outside edit mode with no empty panel; in edit mode without a
     * query the search bar becomes INVISIBLE so it keeps its space.
     */
    @Override
    public void setEditBookListModeEnabled(boolean editMode) {

        addBookFab.setVisibility(!editMode && (emptyBookListLayout.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
        bookActionsLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        selectAllLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        searchSortLayout.setVisibility(editMode && searchQuery.length() == 0 ? View.INVISIBLE : View.VISIBLE);

        if (editMode) {
            if (searchSortPanelController != null) {
                searchSortPanelController.hideSearchControls(getActivity());
            }

        } else {
            // Leaving edit mode unchecks select-all so the next edit session starts clean.
            selectAllCheckBox.setChecked(false);
        }

        bookCollectionViewController.setEditModeEnabled(editMode);

        // The title starts at a count of 0; onBooksSelected updates it as books are picked.
        updateActionBarTitle(editMode, 0);
    }

    /**
     * With 3 of 10 selected, delete is enabled at full alpha and select-all is unchecked; with 10
     * of 10 it is checked; with 0 of 0 it stays unchecked and delete is dimmed to disabledAlpha.
     */
    @Override
    public void onBooksSelected(@NonNull final Set<Long> selectedBookIds, int totalNumberOfItems,
                                 boolean animate) {

        bookCollectionViewController.setBooksSelected(selectedBookIds, animate);

        final int selectedItemCount = selectedBookIds.size();
        deleteBooksButton.setEnabled(selectedItemCount > 0);
        deleteBooksButton.setAlpha(deleteBooksButton.isEnabled() ? 1.0f : disabledAlpha);

        // Sync Select All check box state with selected books number
        selectAllCheckBox.setChecked(selectedItemCount == totalNumberOfItems && totalNumberOfItems > 0);

        // Update action bar title with number of selected items
        updateActionBarTitle(true, selectedItemCount);
    }

    /**
     * Positions are notified from the largest down, e.g. {2, 5, 7} becomes 7, 5, 2; in search
     * results rows are rebound instead of removed, and edit mode in the controller ends only when
     * an adapter exists.
     */
    @Override
    public void onBooksDeleted(@NonNull Set<Integer> removedItemIndexes) {
        RecyclerView.Adapter adapter = rvBookList.getAdapter();

        if (adapter != null) {
            // Notify from the end of the list so the remaining positions stay valid
            List<Integer> reverseSortedIndexes = new ArrayList<>(removedItemIndexes);
            Collections.sort(reverseSortedIndexes, Collections.reverseOrder());

            final boolean isInSearchMode = searchQuery.length() > 0;

            for (Integer position : reverseSortedIndexes) {
                if (!isInSearchMode) {
                    adapter.notifyItemRemoved(position);
                } else {
                    // Update book list item if it is in search mode
                    adapter.notifyItemChanged(position);
                }
            }

            bookCollectionViewController.setEditModeEnabled(false);
        }
    }

    @Override
    public void updateEditModeButtonVisibility(boolean visible) {

        if (menuItemToggleEditMode != null) {
            menuItemToggleEditMode.setVisible(visible);
        }
    }

    @Override
    public void setLastReadBookBlockEnabled(boolean enable) {

        // Acts only when the block is not hidden by resource, the controller exists and it has a
        // book to show.
        if (!hideLastReadBookBlock && lastReadBookViewController != null && lastReadBookViewController.hasBookDetails()) {
            if (enable) {

                // The first argument is true only when the list is scrolled to the very top, i.e.
                // its vertical offset is 0.
                lastReadBookViewController.enable(
                        rvBookList.computeVerticalScrollOffset() == 0, true);

            } else {
                lastReadBookViewController.disable(true);
            }
        }
    }

    /**
     * Hiding fades the panel only if it is visible, while showing is immediate; the add button is
     * hidden while the panel should show or the empty panel is visible.
     */
    @Override
    public synchronized void setProcessingPanelVisibility(boolean visible) {

        Log.v(logTag, "setProcessingPanelVisibility: " + visible);

        if (!visible && backgroundProcessPanel.getVisibility() == View.VISIBLE) {
            fadeOutProcessingPanel();

        } else if (visible) {
            backgroundProcessPanel.setVisibility(View.VISIBLE);
        }
        addBookFab.setVisibility(visible || emptyBookListLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Indicates loading more items at footer
     */
    @Override
    public void showFooterProgressIndicator(boolean visible) {

        if (footerProgressBar != null) {
            footerProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMessage(@NonNull String message, boolean shortDuration) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showMessage(@StringRes int messageResId, boolean shortDuration) {
        if (getContext() != null) {
            Toast.makeText(getContext(), messageResId, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when detached or when the count is 0 or less; one item with a known title uses
     * the single-book message, anything else the plural one, e.g. 4 gives the plural text for 4.
     */
    @Override
    public void showMultiDeleteConfirmationDialog(int itemCount, @Nullable String firstSelectedItemTitle) {

        final Context context = getContext();
        if (context == null || itemCount <= 0) {
            return;
        }

        Context appContext = context.getApplicationContext();
        // Copied when the dialog is built, so confirming deletes with the query that was applied
        // at that moment, even if the search changes before confirmation.
        final String searchQueryCopy = searchQuery;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(itemCount <= 1 && firstSelectedItemTitle != null ?
                        getString(R.string.msg_remove_book_confirmation, firstSelectedItemTitle) :
                        appContext.getResources().getQuantityString(R.plurals.msg_remove_books_confirmation, itemCount, itemCount))
                .setCancelable(true)
                .setNegativeButton(R.string.btnCancel, null)
                .setPositiveButton(R.string.btnDelete, (final DialogInterface dialog, final int which) ->
                        presenter.onDeleteSelectedBooksActionConfirmed(appContext, searchQueryCopy));

        builder.show();
    }

    @Override
    public void hideSoftKeyboard(Activity activity) {
        // Closes the keyboard through the search panel controller using this fragment's activity;
        // before init there is no controller and nothing happens.
        if (searchSortPanelController != null) {
            searchSortPanelController.closeKeyboard(getActivity());
        }
    }

    /**
     * Asks the presenter to scan local files after its permission check; does nothing when
     * detached.
     */
    public void importFromDownloads() {
        if (getActivity() != null) {
            presenter.scanLocalFilesAfterPermissionCheck(getActivity());
        }
    }

    @Override
    public void changeLibraryDisplayMode() {
        // Flips between the list and the other display mode, updating the controller when it
        // exists; the flag also reaches the next adapter built.
        applyViewMode(!showAsList);
    }
}
