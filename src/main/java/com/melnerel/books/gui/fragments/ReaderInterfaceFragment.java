/*
 * Runs the reader screen by laying page controls (progress text, seek bar, bookmark toggle,
 * contents and settings buttons) over a child ReaderFragment that draws the pages. It switches
 * between a fullscreen reading mode with the controls hidden and a mode where the controls show.
 * setupViews runs from onCreateView, takes BookManager and UserSettings from App, and calls
 * openBook when the engine already has the current book open; openBook then attaches the reader
 * and settings child fragments and wires up the seek bar. While the fragment is started, engine
 * messages arrive in engBookGetMessage, refresh the page info and are passed on to the reader
 * fragment. The host activity must implement the interfaces checked in onAttach, and the
 * subscription checks from the base class can block seek bar jumps and reading.
 */
package com.melnerel.books.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.gui.activities.IActivityCommonMethods;
import com.melnerel.books.gui.activities.IBackButtonPressDelegatingActivity;
import com.melnerel.books.gui.activities.ICustomActionBarHolder;
import com.melnerel.books.gui.activities.IFullScreenSupportingActivity;
import com.melnerel.books.gui.activities.IReaderInterface;
import com.melnerel.books.gui.activities.SearchTextActivity;
import com.melnerel.books.gui.views.ICustomActionBar;
import com.melnerel.books.gui.views.NavigationBarHelper;
import com.melnerel.books.gui.views.PageInfoView;
import com.melnerel.books.utils.CompatibilityUtils;
import com.melnerel.books.utils.DrawableUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

/**
 * Registers itself with the activity as back press delegate in onAttach and as engine listener in
 * onStart, and serves as the reader interface that toggles controls and reacts to theme and
 * parameter changes.
 */
public class ReaderInterfaceFragment extends SubscriptionCheckingFragment
        implements EngBookListener, IBackButtonPressDelegatingActivity.IBackButtonPressDelegate, IReaderInterface, IVolumeKeysPressListener {

    private final static String TAG = "ReaderInterfaceFragment";

    /**
     * Receives each engine message after this fragment has handled it; openBook sets it to the
     * reader fragment, so messages that come before a book opens are not passed on.
     */
    private EngBookListener readerListener;

    private View controlsLayout;
    private View contentsButton;
    private PageInfoView pageInfoView;
    private ImageView settingsImage;
    private ImageView bookmarkImage;
    private CheckBox bookmarkCheckBox;
    private SeekBar seekBar;
    private FrameLayout settingsFrame;
    private RelativeLayout bottomControlsContainer;
    private RelativeLayout bottomControlsPanel;

    /**
     * Null until openBook creates it, or until onCreateView finds it by tag after the fragment is
     * recreated.
     */
    private ReaderFragment readerFragment;
    private ICustomActionBar actionBar;
    /**
     * Non-null only while the contents screen added by openContents is on top; onBackPressed
     * clears it, and the volume key handlers use it to swallow keys.
     */
    @Nullable
    private BookNavigationScreenFragment navigationFragment;
    private ReaderSettingsFragment settingsFragment;

    /**
     * Set only in openBook; stays null if no opened book was available when setupViews ran.
     */
    @Nullable
    private Book currentBook;
    /**
     * Set by openBook; once it is non-null, openBook does no more work, so a book is opened once
     * per fragment instance.
     */
    private BookInfo bookInfo;
    /**
     * Bookmark for the shown page, or null; toggleBookmark removes by this id, so it must stay in
     * step with the checkbox.
     */
    private Bookmark currentBookmark;

    private BookManager bookManager;
    private UserSettings userSettings;

    /**
     * True while the controls are hidden; setControlsVisibility keeps it the inverse of its
     * visible flag, and it is saved across recreation.
     */
    private boolean readingMode = true;
    /**
     * Set once the base class asks for a subscription check, and saved in the state bundle, so a
     * recreated fragment skips the reading block check in openBook.
     */
    private boolean hasRequestedSubscriptionCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notify system to display options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_reader_interface, container, false);

        controlsLayout = root.findViewById(R.id.layoutReaderInterfaceControls);
        pageInfoView = root.findViewById(R.id.tvReadProgress);
        contentsButton = root.findViewById(R.id.imgContents);
        settingsImage = root.findViewById(R.id.imgSettings);
        bookmarkImage = root.findViewById(R.id.imgPageBookmark);
        bookmarkCheckBox = root.findViewById(R.id.chkAddBookmark);
        seekBar = root.findViewById(R.id.seekBar);
        settingsFrame = root.findViewById(R.id.frameSettingsFragment);
        bottomControlsContainer = root.findViewById(R.id.layoutBottomControlsContainer);
        bottomControlsPanel = root.findViewById(R.id.layoutBottomControlsPanel);

        // After recreation the child fragment manager has already restored the children, so they
        // are looked up by the same tags used when they were added rather than created again.
        if (savedInstanceState != null) {
            readerFragment = (ReaderFragment) getChildFragmentManager().findFragmentByTag(ReaderFragment.class.getSimpleName());
            settingsFragment = (ReaderSettingsFragment) getChildFragmentManager().findFragmentByTag("SettingsFragment");
            navigationFragment = (BookNavigationScreenFragment) getChildFragmentManager().findFragmentByTag("book_navigation_fragment");
            hasRequestedSubscriptionCheck = savedInstanceState.getBoolean("has_requested_subscription_verification", false);
        }

        // Must run after the lookups above, because openBook, called from setupViews, creates
        // child fragments only when these fields are still null.
        setupViews();

        // Analytics
        // ----------------------------
        if (savedInstanceState == null) {

            StatisticsHelper helper = new StatisticsHelper();
            helper.logCurrentScreen("Чтение книги");
        }
        // ----------------------------

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every later cast of getActivity() or getContext() to these interfaces relies on these
        // checks; a host that lacks one fails here at attach time instead of with a
        // ClassCastException later.
        if (!(context instanceof IFullScreenSupportingActivity)) {
            throw new RuntimeException(context.toString() + " must implement IFullScreenSupportingActivity");
        }

        if (!(context instanceof IActivityCommonMethods)) {

            throw new RuntimeException(context.toString() + " must implement IActivityCommonMethods");
        }

        if (!(context instanceof IReaderInterface)) {

            throw new RuntimeException(context.toString() + " must implement IReaderInterface");
        }

        if (!(context instanceof ICustomActionBarHolder)) {
            throw new RuntimeException(context.toString() + " must implement ICustomActionBarHolder");
        }

        if (!(context instanceof IBackButtonPressDelegatingActivity)) {
            throw new RuntimeException(context.toString() + " must implement IBackButtonPressDelegatingActivity");
        }

        ((IBackButtonPressDelegatingActivity) getContext()).setBackPressDelegate(this);
    }

    @Override
    public void onDetach() {
        // Clears the delegate set in onAttach, so the activity stops sending back presses to a
        // detached fragment.
        super.onDetach();

        ((IBackButtonPressDelegatingActivity) getContext()).setBackPressDelegate(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Engine events and the keep screen on flag apply only between onStart and onStop; onStop
        // undoes both.
        if (getActivity() != null) {
            ((IActivityCommonMethods) getActivity()).setEngineEventListener(this);
            ((IActivityCommonMethods) getActivity()).setKeepScreenOnMode(true);
        }

        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop() {

        // Mirrors onStart and runs before super.onStop, so no engine message reaches the fragment
        // once it is stopping.
        if (getActivity() != null) {
            ((IActivityCommonMethods) getActivity()).setEngineEventListener(null);
            ((IActivityCommonMethods) getActivity()).setKeepScreenOnMode(false);
        }

        Log.v(TAG, "onStop");

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean("is_reading_mode", isReadingMode());

        // The panel counts as open only if the settings fragment reports it and its frame is
        // visible; the key is written only when true, and a missing key reads as false on restore.
        boolean isSettingsPanelVisible = (settingsFragment != null && settingsFragment.isSettingsPanelVisible() && settingsFrame.getVisibility() == View.VISIBLE);

        if (isSettingsPanelVisible) {
            outState.putBoolean("settings_panel_visibility", true);
        }

        if (hasRequestedSubscriptionCheck) {
            outState.putBoolean("has_requested_subscription_verification", true);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {

            boolean isInReadingMode = savedInstanceState.getBoolean("is_reading_mode", true);

            // Reading mode needs no restore work because setupViews already entered fullscreen
            // with the controls hidden.
            if (!isInReadingMode) {

                if (savedInstanceState.getBoolean("settings_panel_visibility", false)) {

                    // Rebuilds the layout left by showSettingsPanel's reveal callback: controls
                    // layout and settings frame shown, bottom container hidden.
                    readingMode = false;
                    bottomControlsContainer.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                    settingsFrame.setVisibility(View.VISIBLE);
                    settingsFragment.setPanelVisibility(true);

                } else {
                    // Controls were open without the settings panel, so fullscreen is turned off
                    // and the controls are shown again.
                    applyFullscreenMode(false);
                }
            }
        }
    }

    /**
     * When the activity's custom action bar has a menu, items go into that menu instead of the one
     * passed in, and its clicks are sent to onOptionsItemSelected; otherwise the standard menu is
     * used.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        FragmentActivity activity = getActivity();

        if (activity != null) {

            actionBar = ((ICustomActionBarHolder) activity).getCustomActionBar();

            if (actionBar != null && actionBar.getMenuView().getMenu() != null) {
                menu = actionBar.getMenuView().getMenu();

                actionBar.getMenuView().setOnMenuItemClickListener(this::onOptionsItemSelected);
            }
        }

        inflater.inflate(R.menu.reader_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item is handled on top of the base handling, and the base result is what gets
        // returned.
        boolean result = super.onOptionsItemSelected(item);

        if (item != null && item.getItemId() == R.id.menu_item_search_text) {
            openSearchFromMenu();
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the one used in startTextSearch; the page is redrawn for any
        // result code, but fullscreen comes back only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        // Returned from the text search screen
        if (requestCode == 2) {

            // Redraw the book page
            requestRedraw();

            // Restore full screen mode
            if (resultCode == Activity.RESULT_OK) {
                applyFullscreenMode(true);
            }
        }
    }

    // ---------------- Separate methods -----------------------------------

    private void setupViews() {

        // Needs the view fields bound in onCreateView; it enters fullscreen with the controls
        // hidden, styles and wires the controls, pads the bottom panel for a navigation bar that
        // can cover it, and finally opens the current book.
        App applicationContext = (App) getActivity().getApplicationContext();
        bookManager = applicationContext.getBookManager();
        userSettings = applicationContext.getUserSettings();

        ((IFullScreenSupportingActivity) getActivity()).setFullscreenMode(true);

        // Hidden controls match the fullscreen state set just above and the initial readingMode of
        // true.
        controlsLayout.setVisibility(View.INVISIBLE);

        // Apply different colors to different parts of text
        pageInfoView.setCurrentPageColor(ContextCompat.getColor(getContext(), R.color.text_selected_reader_bottom_panels));
        pageInfoView.setSecondaryColor(ContextCompat.getColor(getContext(), R.color.text_secondary_reader_bottom_panels));

        // Apply tint
        settingsImage.setImageDrawable(new DrawableUtils().prepareTintedDrawableSelector(getContext(), R.drawable.ic_settings, R.color.tint_reader_setting_icons));

        // Draw the track under the thumb
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setSplitTrack(false);
        }

        // Remove horizontal padding
        seekBar.setPadding(0, seekBar.getPaddingTop(), 0, seekBar.getPaddingBottom());

        // Remove bookmark by tapping the page bookmark icon
        bookmarkImage.setOnClickListener(view -> {
            // The page bookmark icon is visible only while a bookmark exists; unchecking the box
            // first makes toggleBookmark take its removal branch.
            bookmarkCheckBox.setChecked(false);
            toggleBookmark();
        });

        // CompoundButton flips its checked state before the click listener runs, so toggleBookmark
        // sees the new state.
        bookmarkCheckBox.setOnClickListener(view -> toggleBookmark());

        // Open contents screen
        contentsButton.setOnClickListener(v -> {

            // Uses the bookInfo that openBook set.
            openContents(bookInfo);

            // Clear search results marks
            clearSearchMarks();
        });

        settingsImage.setOnClickListener(view -> showSettingsPanel());

        pageInfoView.setOnClickListener(view -> {

            if (view instanceof PageInfoView) {

                // Only the NONE mode is switched here; any other mode is saved and passed on as it
                // currently stands, so the reader's page footer matches the view.
                if (pageInfoView.getDisplayMode() == PageInfoView.PageInfoDisplayMode.NONE) {
                    pageInfoView.switchMode();
                }

                PageInfoView.PageInfoDisplayMode newMode = pageInfoView.getDisplayMode();
                userSettings.savePageInfoMode(newMode);

                if (readerFragment != null) {
                    readerFragment.setPageInfoDisplayMode(newMode);
                }
            }
        });

        // The panel grows into the area the navigation bar covers, so the controls stay above the
        // bar.
        if (NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT) {

            // Compares the real screen size with the display metrics, which leave out the area
            // taken by system bars. Example: real height 1920 and metrics height 1794 give
            // heightDiff 126.
            Point screenSize = CompatibilityUtils.getScreenSize(getActivity());

            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            if (windowManager != null) {

                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                Log.v(TAG, "real screen size: width = " + screenSize.x + ";  height = " + screenSize.y);
                Log.v(TAG, "contents size: width = " + metrics.widthPixels + ";  height = " + metrics.heightPixels);

                // If the real screen is bigger than the content area,
                // enlarge the bottom panel by the difference
                int heightDiff = screenSize.y - metrics.heightPixels;
                int widthDiff = screenSize.x - metrics.widthPixels;

                // With heightDiff 126 the panel height becomes the base dimension plus 126; a zero
                // or negative difference leaves the layout params as they are.
                if (heightDiff > 0) {

                    ViewGroup.LayoutParams params = bottomControlsPanel.getLayoutParams();

                    params.height = getResources().getDimensionPixelSize(R.dimen.height_layoutBottomBar) + heightDiff;

                    bottomControlsPanel.setLayoutParams(params);
                }

                // Both differences go into the padding, so content clears the bar whether it sits
                // at the bottom (height) or at the side in landscape (width).
                if (heightDiff > 0 || widthDiff > 0) {

                    bottomControlsPanel.setPadding(
                            bottomControlsPanel.getPaddingLeft(),
                            bottomControlsPanel.getPaddingTop(),
                            bottomControlsPanel.getPaddingRight() + widthDiff,
                            bottomControlsPanel.getPaddingBottom() + heightDiff
                    );
                }
            }
        }

        // Now all views are ready to work with book
        Book currentBook = bookManager.getCurrentBook();

        // Only a book the engine has already opened is shown; otherwise the controls stay up
        // without a book.
        if (currentBook != null && currentBook.isOpened()) {
            openBook(currentBook);
        }
    }

    // Start book search from application menu
    private void openSearchFromMenu() {

        FragmentActivity activity = getActivity();

        // Ensure that controls are hidden
        setControlsVisibility(false);

        // readerFragment exists only once a book has opened, so it may still be null here.
        if (readerFragment != null) {
            readerFragment.setDefaultTapInteractionMode();
        }

        // Controls are hidden in every case, but the search screen opens only when an opened book
        // exists.
        if (activity != null && currentBook != null && currentBook.isOpened()) {

            // Use fullscreen mode during search action
            ((IFullScreenSupportingActivity) activity).setFullscreenMode(true);
            startTextSearch();
        }
    }

    /**
     * Decides by the checkbox state that the caller has already set: unchecked with a known
     * bookmark removes it by id, and any other case adds a bookmark.
     */
    private void toggleBookmark() {

        if (getContext() != null && currentBook != null) {

            if (!bookmarkCheckBox.isChecked() && currentBookmark != null) {

                bookManager.removeBookmark(currentBook, currentBookmark.getId(), null);

                // Report action to analytics
                StatisticsHelper helper = new StatisticsHelper();
                helper.logBookmarkAction("Снятие закладки", currentBook.getBookInfo());

            } else {

                // The add callback fills currentBookmark only when BookManager reports the new
                // bookmark, so the icon below follows the checkbox rather than this field.
                bookManager.addBookmark(currentBook, bookmark -> currentBookmark = bookmark);

                // Report action to analytics
                StatisticsHelper helper = new StatisticsHelper();
                helper.logBookmarkAction("Установка закладки", currentBook.getBookInfo());
            }

            bookmarkImage.setVisibility(bookmarkCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    // Perform basic setup of Reader interface after book open event
    private void openBook(@NonNull Book book) {

        // Runs only when the book is open and bookInfo is still null, so repeated calls do
        // nothing.
        if (bookInfo == null && book.isOpened()) {

            // Load all required parameters and update UI
            currentBook = book;
            bookInfo = currentBook.getBookInfo();

            // Remember currently opened book
            App app = (App) getActivity().getApplication();
            // Stores the id as the last opened book in user settings.
            app.getUserSettings().saveLastBookId(currentBook.getBookInfo().getId());

            // Writes the returned authors and, when the title is non-empty, the title without file
            // extension onto bookInfo, so the action bar below shows the cleaned title.
            updateBookInfo(currentBook);

            // Apply book title
            if (getActivity() != null && bookInfo != null && actionBar != null) {

                int labelFont = getContext().getResources().getInteger(R.integer.action_bar_title_typeface);
                actionBar.setTitle(bookInfo.getTitle(), labelFont);
            }

            // Sets the seek bar range before the reader draws, so the post-draw sync below has a
            // valid maximum.
            setupSeekBar(currentBook);

            // Attach reader fragment to container
            if (readerFragment == null) {

                // Created only when onCreateView found no restored instance by tag.
                readerFragment = new ReaderFragment();

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.readerContainerFrame, readerFragment, ReaderFragment.class.getSimpleName())
                        .commit();
            }

            // Attach settings panel fragment to container
            if (settingsFragment == null) {

                // Created only when onCreateView found no restored instance under the
                // "SettingsFragment" tag.
                settingsFragment = ReaderSettingsFragment.newInstance("Чтение книги");

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.frameSettingsFragment, settingsFragment, "SettingsFragment")
                        .commit();
            }

            // After each drawn page the seek bar follows the book: on the last page it goes to the
            // maximum, elsewhere to the read position; bookmarks are checked again only when the
            // page range changed.
            readerFragment.setPostDrawEventListener(() -> {

                // Sync seek bar with the drawn page
                if (currentBook.isOnTheLastPage()) {
                    seekBar.setProgress(seekBar.getMax());
                } else {
                    seekBar.setProgress(currentBook.getReadPosition());
                }

                updateBookmarkState(false);
            });

            // From here on engBookGetMessage passes every engine message on to the reader
            // fragment.
            readerListener = readerFragment;

            // Force page info view update
            updatePageInfo();

            // Passing true makes the bookmark lookup run whatever the range change flag says.
            updateBookmarkState(true);

            // Block reading for not subscribed users depending on the read position
            if (!hasRequestedSubscriptionCheck && currentBook != null && blockReadingForNonSubscribed(currentBook)) {
                // blockReadingForNonSubscribed comes from the base class; this fragment only logs
                // that it blocked reading.
                Log.i(TAG, "Access to book is denied for not subscribed users (read position " + currentBook.getReadPosition() + ")");
            }
        }
    }

    /**
     * With checkEndPosition true the lookup always runs; with false it runs only when the book
     * reports that its page position range changed for the bookmark check. The flag is also passed
     * to getBookmarkByPosition.
     */
    private void updateBookmarkState(boolean checkEndPosition) {
        // Update current bookmark entity information
        if (currentBook != null && (checkEndPosition || currentBook.isPagePositionRangeUpdatedForBookmarkCheck())) {

            currentBookmark = currentBook.getBookmarkByPosition(checkEndPosition);

            // Update UI
            bookmarkCheckBox.setChecked(currentBookmark != null);
            bookmarkImage.setVisibility(currentBookmark == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The first call binds the book to the view in percent mode; each call tells the view the
     * pages were rendered and puts the seek bar at the read position. It is called from openBook
     * and for each successful NEEDREDRAW message.
     */
    private void updatePageInfo() {

        if (currentBook != null) {

            if (pageInfoView.getBook() == null) {
                pageInfoView.setBook(currentBook);
                pageInfoView.setDisplayMode(PageInfoView.PageInfoDisplayMode.PERCENT_OF_READ_POSITION);
            }

            pageInfoView.onPagesRendered();
            // Unlike the post-draw listener, this does not move the seek bar to the maximum on the
            // last page.
            seekBar.setProgress(currentBook.getReadPosition());
        }
    }

    /**
     * The frame is shown before the reveal so the panel has a visible container; the bottom
     * controls are hidden and fullscreen turned on only once the reveal callback runs.
     */
    private void showSettingsPanel() {

        if (getActivity() != null) {

            // Report to analytics
            StatisticsHelper helper = new StatisticsHelper();
            helper.logCurrentScreen("Настройки чтения");

            settingsFrame.setVisibility(View.VISIBLE);

            if (settingsFragment != null) {

                settingsFragment.revealSettingsPanel(() -> {

                    bottomControlsContainer.setVisibility(View.INVISIBLE);

                    if (getActivity() != null) {
                        ((IFullScreenSupportingActivity) getActivity()).setFullscreenMode(true);
                    }
                });
            }
        }
    }

    // Switch fullscreen mode and hide or show the reader controls accordingly
    private void applyFullscreenMode(boolean fullscreen) {

        if (getActivity() != null) {

            ((IFullScreenSupportingActivity) getActivity()).setFullscreenMode(fullscreen);
            setControlsVisibility(!fullscreen);
        }
    }

    private void setupSeekBar(@NonNull Book book) {

        // The maximum is the last position, size − 1, so a size of 500 gives a maximum of 499 and
        // progress from 0 to 499; a size of 0 or less gives a maximum of 0.
        int maxProgress = book.getSize();

        if (maxProgress > 0) {
            maxProgress -= 1;
        } else {
            maxProgress = 0;
        }

        seekBar.setMax(maxProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    private void updateBookInfo(@NonNull Book book) {

        BookInfo returnedInfo = book.getBookInfo();

        // Augment authors and title of open book
        bookInfo.setAuthors(returnedInfo.getAuthors());

        // An empty returned title keeps the previous title instead of replacing it with an empty
        // one.
        if (returnedInfo.getTitle().length() > 0) {
            bookInfo.setTitle(returnedInfo.getBookTitleWithoutFileExtension());
        }
    }

    /**
     * The contents screen is added over this fragment's own root view in the child manager and put
     * on the back stack, so popBackStack in onBackPressed removes it; navigationFragment tracks
     * that it is shown.
     */
    private void openContents(@NonNull BookInfo bookInfo) {

        if (getActivity() != null && getView() != null) {

            // Report screen to analytics
            StatisticsHelper helper = new StatisticsHelper();
            helper.logCurrentScreen("Оглавление");

            // Add new fragment on top of reader fragment
            String backStateName = BookNavigationScreenFragment.class.getSimpleName();

            navigationFragment = BookNavigationScreenFragment.newInstance(bookInfo,
                    getContext().getResources().getBoolean(R.bool.use_cover_as_background_in_contents_screen));

            // Transaction
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_to_left,
                            R.anim.slide_out_left_to_right,
                            R.anim.slide_in_right_to_left,
                            R.anim.slide_out_left_to_right)
                    .add(getView().getId(), navigationFragment, "book_navigation_fragment")
                    .addToBackStack(backStateName)
                    .commit();
        }
    }

    /**
     * Request code 2 must match the check in onActivityResult, which redraws the page on return.
     */
    private void startTextSearch() {

        if (getActivity() != null) {

            Intent requestSearchIntent = new Intent(getActivity(), SearchTextActivity.class);

            ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(
                    getContext(),
                    R.anim.slide_in_right_to_left,
                    R.anim.slide_out_right_to_left_halfway);

            startActivityForResult(requestSearchIntent,
                    2,
                    compat.toBundle());
        }
    }

    private void requestRedraw() {
        // Sends a NEEDREDRAW with OK through the same path as engine messages, which refreshes
        // page info and passes the message on to the reader fragment.
        engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.NEEDREDRAW, EngBookMyType.TAL_NOTIFY_RESULT.OK);
    }

    private void clearSearchMarks() {

        // Does nothing before a book opens, since the reader fragment is created in openBook.
        if (readerFragment != null) {
            readerFragment.clearSearchResultsMarksAfterPageRedrawn();
        }
    }

    // -------------------- Interface methods ----------------------------

    // Show or hide the reader controls
    @Override
    public void setControlsVisibility(boolean visible) {

        // readingMode changes even when the settings fragment is null; before openBook attaches
        // it, only this flag and the page info mode change.
        readingMode = !visible;

        if (settingsFragment != null) {

            // When hiding while the settings panel is open, the panel is hidden first; its
            // callback then hides the controls and frame and brings back the bottom container that
            // showSettingsPanel hid.
            if (!visible && settingsFragment.isSettingsPanelVisible() && settingsFrame.getVisibility() == View.VISIBLE) {

                // Report change of state to analytics
                StatisticsHelper helper = new StatisticsHelper();
                helper.logCurrentScreen("Чтение книги");

                settingsFragment.hideSettingsPanel(() -> {

                    controlsLayout.setVisibility(View.INVISIBLE);
                    bottomControlsContainer.setVisibility(View.VISIBLE);
                    settingsFrame.setVisibility(View.INVISIBLE);
                });

            } else {

                // Otherwise the controls follow the flag and the bottom container is always made
                // visible; showing the controls also hides the settings frame.
                controlsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                bottomControlsContainer.setVisibility(View.VISIBLE);

                // Ensure that settings panel is hidden
                if (visible) {
                    settingsFrame.setVisibility(View.INVISIBLE);
                }
            }
        }

        // ensure that page info view uses current mode
        if (visible) {

            // The saved NONE mode is never shown while the controls are visible; percent is shown
            // instead, and the saved setting stays as NONE.
            PageInfoView.PageInfoDisplayMode mode = userSettings.loadPageInfoMode();

            switch (mode) {

                case CURRENT_AND_TOTAL_PAGES:
                case PERCENT_OF_READ_POSITION:
                    pageInfoView.setDisplayMode(mode);
                    break;

                case NONE:
                    pageInfoView.setDisplayMode(PageInfoView.PageInfoDisplayMode.PERCENT_OF_READ_POSITION);
                    break;
            }
        }
    }

    @Override
    public boolean isReadingMode() {
        return readingMode;
    }

    @Override
    public void onColorThemeChanged() {

        // Reader fragment
        if (readerFragment != null) {
            // Only refreshes the reader's control parameters, and does nothing before a book
            // opens.
            readerFragment.updateReaderControlsParameters();
        }
    }

    @Override
    public void onReaderParametersChanged() {

        if (readerFragment != null) {
            // Same refresh as for a theme change, and does nothing before a book opens.
            readerFragment.updateReaderControlsParameters();
        }
    }

    // -------------------- End of Interface methods ---------------------


    // -------------------- OnBackPressListener

    @Override
    public boolean onBackPressed() {

        // If user returns back from navigation fragment
        if (navigationFragment != null) {

            // Report change of state to analytics
            StatisticsHelper helper = new StatisticsHelper();
            helper.logCurrentScreen("Чтение книги");

            // Cleared before popping so the volume handlers stop swallowing keys; true consumes
            // the press, and the contents screen takes priority over the settings panel.
            navigationFragment = null;
            getChildFragmentManager().popBackStack();

            // Restore fullscreen mode
            applyFullscreenMode(true);

            // Update bookmark state for current book position
            updateBookmarkState(true);

            readerFragment.setDefaultTapInteractionMode();
            return true;
        }
        // If reader settings panel is visible, hide panel
        else if (settingsFragment != null && settingsFragment.isSettingsPanelVisible()) {

            readerFragment.setDefaultTapInteractionMode();

            // With the controls visible this enters fullscreen, which through
            // setControlsVisibility hides the open panel; with the controls layout already hidden
            // it leaves fullscreen and shows the controls, which also hides the settings frame.
            applyFullscreenMode(controlsLayout.getVisibility() == View.VISIBLE);
            return true;
        }

        // False lets the activity do its own back handling.
        return false;
    }

    @Override
    public boolean onVolumeUpPressed(int action) {

        // Prevent any page switch while the book navigation screen is shown
        if (navigationFragment != null) {
            // Returning true swallows the key so pages do not turn under the contents screen.
            return true;
        } else if (readerFragment != null) {

            boolean handled = readerFragment.onVolumeUpPressed(action);

            // Return to fullscreen mode after the key was handled
            if (handled) {
                applyFullscreenMode(true);
            }

            // Before a book opens there is no reader fragment, so the key is reported as not
            // handled.
            return handled;
        }

        return false;
    }

    @Override
    public boolean onVolumeDownPressed(int action) {

        // Same rule as volume up: the key is swallowed while the contents screen is shown.
        if (navigationFragment != null) {
            return true;
        } else if (readerFragment != null) {

            boolean handled = readerFragment.onVolumeDownPressed(action);

            // Return to fullscreen mode after the key was handled
            if (handled) {
                applyFullscreenMode(true);
            }

            return handled;
        }

        return false;
    }

    @Override
    public void onAuthError(@NonNull String errorMessage) {
        super.onAuthError(errorMessage);

        // Shows the error message from the base class only while attached to a context.
        if (getContext() != null) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    // -------------------- End of OnBackPressListener

    // Engine methods

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {

        // Does its own work first, then passes every message, whatever its id, on to
        // readerListener; only NEEDREDRAW with OK on an opened book refreshes page info.
        Log.v(TAG, "engBookGetMessage: id = " + id + "; result = " + result);

        if (bookManager != null) {

            // Reads the book from BookManager rather than from the field, so the check works even
            // before openBook has set the field.
            Book currentBook = bookManager.getCurrentBook();

            if (currentBook != null) {

                switch (id) {

                    case NEEDREDRAW:
                        if (result == EngBookMyType.TAL_NOTIFY_RESULT.OK) {

                            if (currentBook.isOpened()) {
                                updatePageInfo();
                            }
                        }
                        break;
                }
            }
        }

        if (readerListener != null) {
            readerListener.engBookGetMessage(id, result);
        }
    }

    // Callback methods
    // ---------------------------------------------------------------------------------

    @Override
    public void onSubscriptionCheckRequired() {

        // Set before the base call and saved in onSaveInstanceState, so openBook skips its reading
        // block after recreation.
        hasRequestedSubscriptionCheck = true;

        super.onSubscriptionCheckRequired();
    }

    @Override
    public void onSubscriptionStateReset() {

        // The subscription status cache is started only for a current book that has a server id.
        super.onSubscriptionStateReset();

        // Initialize subscription status cache for a book with server id
        if (bookManager != null && bookManager.getCurrentBook() != null) {

            if (bookManager.getCurrentBook().getBookInfo().hasServerId()) {
                super.initSubscriptionStatusCache();
            }
        }
    }

    // Handle events of seekBar slider drag
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Position at the start of a drag, restored when the chosen target is blocked for a user
         * without a subscription.
         */
        private int startProgress = 0;

        private SeekBarListener() {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // If seek bar's progress is set to maximum, and onProgressChanged was not performed by touch event,
            // then reset progress value to correspond with page drawn by the Engine
            if (progress == seekBar.getMax() && !fromUser && currentBook != null && currentBook.isOpened()) {

                Log.v(TAG, "seekBar_onProgressChanged: Sync seekBar progress after touch event ends outside seekBar area");
                seekBar.setProgress(currentBook.getReadPosition());
            } else {
                // Update info text according to user's selection
                pageInfoView.updatePageInfoForTempPosition(progress);
            }

            // On any user navigation action, clear search marks
            if (fromUser) {

                clearSearchMarks();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Saved so onStopTrackingTouch can put the bar back if navigation is refused.
            startProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Navigation happens only on release: the maximum jumps to the last page rather than
            // to that position number, other values go to that position, and the drag is logged
            // either way.
            if (currentBook != null) {

                // blockActionForNonSubscribed comes from the base class and gets the target
                // position, so only the chosen position decides whether the jump is allowed.
                if (!blockActionForNonSubscribed(currentBook, seekBar.getProgress())) {

                    if (seekBar.getProgress() == seekBar.getMax()) {
                        currentBook.navigateToLastPage(true);
                    } else {
                        currentBook.navigateToPosition(seekBar.getProgress(), true);
                    }
                } else {
                    // Restore position, as the selected position is blocked for not subscribed user
                    seekBar.setProgress(startProgress);
                }

                StatisticsHelper helper = new StatisticsHelper();
                helper.logBookNavigateEvent(currentBook.getBookInfo(), "Перетасивание ползунка");
            }
        }
    }
}
