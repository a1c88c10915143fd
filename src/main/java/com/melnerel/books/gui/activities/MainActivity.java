/*
 * Hosts the library: it wires the toolbar, the side drawer and the contents container. It forwards
 * lifecycle calls, child-screen results, permission results and engine events to MainPresenter,
 * which drives the screen back through the IMainView methods. ScreenManager performs the fragment
 * swaps and the loading overlay. The activity itself keeps only the optional back-press delegate,
 * the engine listener and one open dialog. The BookManager is bound in onCreate and again in every
 * onStart. The side menu exists only after the presenter calls
 * setDonateAndRateUsButtonsVisibility.
 */
package com.melnerel.books.gui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.data.SideBarMenuItem;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.gui.fragments.AboutFragment;
import com.melnerel.books.gui.fragments.BookListFragmentCommon;
import com.melnerel.books.gui.fragments.DonateFragment;
import com.melnerel.books.gui.fragments.IItemsDisplayModeChangeable;
import com.melnerel.books.gui.fragments.ISoftKeyboardSupportingFragment;
import com.melnerel.books.gui.fragments.RateUsFragment;
import com.melnerel.books.gui.fragments.SettingsFragment;
import com.melnerel.books.gui.views.CustomViewActionBar;
import com.melnerel.books.gui.views.ICustomActionBar;
import com.melnerel.books.gui.views.ViewLocation;
import com.melnerel.books.mvp.presenters.MainPresenter;
import com.melnerel.books.mvp.views.IMainView;
import com.melnerel.books.utils.DynamicPermissionsHelper;
import com.melnerel.books.utils.StatisticsHelperCommon;
import com.melnerel.books.utils.files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppMigrationNavigator;

/**
 * The library screen's host: toolbar, side menu, the contents container (library or a side-menu
 * screen) and the loading overlay. Opening a book runs through MainPresenter, which then starts
 * the reader.
 */
public class MainActivity extends MvpAppCompatActivity implements IMainView, IActivityCommonMethods, IMainActivity,
        ICustomActionBarHolder, IBackButtonPressDelegatingActivity, DynamicPermissionsHelper.IPermissionHelperActivity,
        StatisticsHelperCommon.IScreenNameChangeListener, EngBookListener {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, and any other
     * code, such as one sent through processIntentRequest, falls through to
     * presenter.onActivityResult.
     */
    private static final int REQUEST_READER = 1001;
    private static final int REQUEST_DOWNLOADED_FILE = 1002;
    private static final int REQUEST_IMPORT_DATABASE = 1003;
    private static final int REQUEST_PDF_READER = 1010;
    private static final int REQUEST_WEB_BROWSER = 1017;

    @InjectPresenter
    MainPresenter presenter;

    private BookManager bookManager;
    private ScreenManager screenManager;
    private ICustomActionBar customActionBar;
    private DrawerLayout drawerLayout;
    private ListView sideMenu;
    @Nullable
    private EngBookListener engineEventListener;
    @Nullable
    private IBackButtonPressDelegate backPressDelegate;
    @Nullable
    private Dialog dialog;
    /**
     * True when onCreate received saved state; it is passed to the presenter in onCreate and again
     * in every onStart, so a recreated screen is told apart from a fresh launch.
     */
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        restored = savedInstanceState != null;
        bookManager = ((App) getApplication()).getBookManager();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // As the support action bar the toolbar makes fragments' onCreateOptionsMenu run; they put
        // their items into the custom bar's menu view.
        setSupportActionBar(toolbar);
        // The toolbar's built-in title is hidden; title text goes through the custom action bar
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customActionBar = new CustomViewActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toolbar's navigation button opens the side drawer instead of navigating up.
        customActionBar.setOnBackButton(ContextCompat.getDrawable(this, R.drawable.ic_more),
                view -> drawerLayout.openDrawer(GravityCompat.START));
        // Once the drawer has opened, a contents screen that supports the soft keyboard is asked
        // to hide it.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                Fragment fragment = getContentsFragment();
                if (fragment instanceof ISoftKeyboardSupportingFragment) {
                    ((ISoftKeyboardSupportingFragment) fragment).hideSoftKeyboard(MainActivity.this);
                }
            }
        });
        sideMenu = (ListView) findViewById(R.id.lvSideMenu);

        screenManager = new ScreenManager(this);
        // The contents area starts on the loading fragment; the presenter switches it later
        // through the view methods below.
        screenManager.showLoadingFragment();
        // Bound before the presenter starts, so BookManager is tied to this activity during
        // onActivityCreate; onStart binds it again.
        bookManager.bindActivity(this);
        // Attached before the presenter starts, so calls it makes now (some are skipped while no
        // view is attached) reach this screen.
        getMvpDelegate().onAttach();
        presenter.onActivityCreate(this, restored);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The reader binds the engine to itself; it comes back here.
        bookManager.bindActivity(this);
        presenter.onActivityStart(this, restored, System.currentTimeMillis());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume comes after fragment state is restored and transactions are allowed, so
        // ScreenManager's pending requests are processed here.
        screenManager.processPendingRequests();
    }

    @Override
    protected void onStop() {
        presenter.onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.onActivityDestroy();
        // Releases BookManager from this activity; the open dialog is dismissed so its window does
        // not outlive the activity.
        bookManager.free(this);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new request rather than the launch intent.
        setIntent(intent);
        presenter.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A reader result carrying error_code first asks for the engine error dialog. The flag
            // passed next is true for any result other than RESULT_OK. Finally, a download URL in
            // the data is processed.
            case REQUEST_READER:
                if (data != null && data.hasExtra("error_code")) {
                    presenter.onShouldShowDialogBookEngineError(data);
                }
                presenter.onReturnFromReader(resultCode != RESULT_OK);
                processDownloadedBookUrl(data);
                break;
            // Only a successful browser result is checked for a download to process.
            case REQUEST_WEB_BROWSER:
                if (resultCode == RESULT_OK) {
                    processDownloadedBookUrl(data);
                }
                break;
            case REQUEST_PDF_READER:
                presenter.onReturnFromPdfReader(this, requestCode, data);
                break;
            case REQUEST_DOWNLOADED_FILE:
                presenter.onDownloadedFileSelectedManually(this, requestCode, resultCode, data);
                break;
            case REQUEST_IMPORT_DATABASE:
                presenter.onDatabaseFileToImportSelected(new FileUtils(), requestCode, resultCode, data);
                break;
            // Unknown codes, including those from processIntentRequest, go to the presenter
            // unchanged.
            default:
                presenter.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reads download_book_url and downloaded_file_name from a child screen's result. With no data
     * or no URL nothing happens, and the file name may be null.
     */
    private void processDownloadedBookUrl(@Nullable Intent data) {
        String url = data != null ? data.getStringExtra("download_book_url") : null;
        if (url != null) {
            presenter.processBookUrlWithPermissionCheck(this, url, data.getStringExtra("downloaded_file_name"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The drawer closes first, then the screen's delegate may take the press, then a side-menu
     * screen goes back to the library.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (backPressDelegate != null && backPressDelegate.onBackPressed()) {
            return;
        } else if (!(getContentsFragment() instanceof BookListFragmentCommon)) {
            screenManager.showLibraryFragment();
        } else {
            presenter.onBackPressed();
            // Only on the library screen does the press reach the presenter and then the default
            // handling, which closes the activity.
            super.onBackPressed();
        }
    }

    @Nullable
    private Fragment getContentsFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.viewContents);
    }

    /**
     * Switches to the library when another screen is shown. executePendingTransactions makes the
     * new fragment findable at once; without it the lookup would still return the old screen and
     * the cast would fail.
     */
    @NonNull
    private BookListFragmentCommon getLibraryFragment() {
        Fragment fragment = getContentsFragment();
        if (!(fragment instanceof BookListFragmentCommon)) {
            screenManager.showLibraryFragment();
            getSupportFragmentManager().executePendingTransactions();
            fragment = getContentsFragment();
        }
        return (BookListFragmentCommon) fragment;
    }

    /**
     * commitAllowingStateLoss lets the swap run even after state was saved; a swap made then is
     * not kept if the activity is recreated.
     */
    private void showContentsFragment(@NonNull Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContents, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Rebuilds the whole menu on each call. titles holds each row's string resource id in the same
     * order as items, and a click looks the id up by position to pick the action. The menu has
     * five rows, seven with rate-us and donate, and two more when App.DEBUG is set.
     */
    private void buildSideMenu(boolean showDonateAndRateUs) {
        final List<SideBarMenuItem> items = new ArrayList<>();
        final List<Integer> titles = new ArrayList<>();
        addSideMenuItem(items, titles, R.string.menu_item_library, R.drawable.ic_bookmark);
        addSideMenuItem(items, titles, R.string.menu_item_list_grid, R.drawable.ic_contents);
        addSideMenuItem(items, titles, R.string.menu_item_import_from_downloads, R.drawable.ic_download);
        addSideMenuItem(items, titles, R.string.menu_item_settings, R.drawable.ic_settings);
        addSideMenuItem(items, titles, R.string.menu_item_about, R.drawable.ic_star);
        if (showDonateAndRateUs) {
            addSideMenuItem(items, titles, R.string.menu_item_rate_us, R.drawable.ic_five_stars);
            addSideMenuItem(items, titles, R.string.menu_item_donate, R.drawable.donate_coffee);
        }
        if (App.DEBUG) {
            addSideMenuItem(items, titles, R.string.menu_item_export_database, R.drawable.ic_sync);
            addSideMenuItem(items, titles, R.string.menu_item_import_database, R.drawable.ic_sync);
        }
        // Every icon gets the same 24 dp square, whatever the drawable's own size.
        final int iconSize = Math.round(24 * getResources().getDisplayMetrics().density);
        sideMenu.setAdapter(new ArrayAdapter<SideBarMenuItem>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                SideBarMenuItem item = getItem(position);
                view.setText(item.getTitle());
                // setCompoundDrawables draws with the drawable's current bounds, unlike the
                // IntrinsicBounds variant, so bounds are set on every bind; at density 2.0 this
                // gives a 48-pixel square.
                item.getIcon().setBounds(0, 0, iconSize, iconSize);
                view.setCompoundDrawables(item.getIcon(), null, null, null);
                // The gap between icon and text equals the row's left padding.
                view.setCompoundDrawablePadding(view.getPaddingLeft());
                return view;
            }
        });
        // The drawer starts closing before the action runs; position indexes titles, which matches
        // the adapter order.
        sideMenu.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            onSideMenuItemClick(titles.get(position));
        });
    }

    private void addSideMenuItem(List<SideBarMenuItem> items, List<Integer> titles, @StringRes int title, int icon) {
        items.add(new SideBarMenuItem(getString(title), ContextCompat.getDrawable(this, icon)));
        titles.add(title);
    }

    /**
     * Dispatches on the string resource id stored for the clicked row; the library item only makes
     * sure the library is shown.
     */
    private void onSideMenuItemClick(@StringRes int title) {
        switch (title) {
            case R.string.menu_item_library:
                getLibraryFragment();
                break;
            case R.string.menu_item_list_grid:
                ((IItemsDisplayModeChangeable) getLibraryFragment()).changeLibraryDisplayMode();
                break;
            case R.string.menu_item_import_from_downloads:
                getLibraryFragment().importFromDownloads();
                break;
            case R.string.menu_item_settings:
                showContentsFragment(new SettingsFragment());
                break;
            case R.string.menu_item_about:
                showContentsFragment(new AboutFragment());
                break;
            case R.string.menu_item_rate_us:
                showContentsFragment(new RateUsFragment());
                break;
            case R.string.menu_item_donate:
                showContentsFragment(new DonateFragment());
                break;
            case R.string.menu_item_export_database:
                // The export always goes to books_database.json in the public Downloads folder.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "books_database.json");
                presenter.exportDatabaseToTextFile(new FileUtils(), file.getPath());
                break;
            case R.string.menu_item_import_database:
                // The chosen file comes back through onActivityResult as REQUEST_IMPORT_DATABASE.
                presenter.chooseExportedDatabaseFile(this, REQUEST_IMPORT_DATABASE);
                break;
        }
    }

    // IActivityCommonMethods

    @Override
    public void setEngineEventListener(@Nullable EngBookListener listener) {
        engineEventListener = listener;
    }

    @Override
    public void openBrowser(@NonNull String url) {
        WebBrowserActivity.openWebBrowserForResult(this, url, false);
    }

    @Override
    public void setKeepScreenOnMode(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // IMainActivity

    @Override
    public void openReader(@NonNull BookInfo bookInfo, @NonNull String openedBook) {
        // The origin tag is stored first, then the permission-checked open starts.
        presenter.setOpenBookFromStatsTag(openedBook);
        presenter.openBookWithPermissionCheck(this, bookInfo);
    }

    @Override
    public void cacheClickedCoverImageLocation(@Nullable ImageView bookCoverView) {
        // A null view clears both cached values instead of keeping an older cover.
        if (bookCoverView == null) {
            presenter.cacheClickedCoverImageParameters(null, null);
            return;
        }
        // getLocationOnScreen fills x, then y. Together with the size this describes the cover's
        // rectangle on screen: for example, a 120x180 cover at (40, 300) becomes ViewLocation(40,
        // 300, 120, 180).
        int[] location = new int[2];
        bookCoverView.getLocationOnScreen(location);
        presenter.cacheClickedCoverImageParameters(bookCoverView.getDrawable(),
                new ViewLocation(location[0], location[1], bookCoverView.getWidth(), bookCoverView.getHeight()));
    }

    // Holders, delegates, listeners

    @Nullable
    @Override
    public ICustomActionBar getCustomActionBar() {
        return customActionBar;
    }

    @Override
    public void setBackPressDelegate(@Nullable IBackButtonPressDelegate delegate) {
        backPressDelegate = delegate;
    }

    @Override
    public void setPendingPermissionHelper(@Nullable DynamicPermissionsHelper pendingPermissionHelper) {
        presenter.setPendingPermissionHelper(pendingPermissionHelper);
    }

    @Override
    public void setCurrentScreenName(@NonNull String screenName) {
    }

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        // The presenter handles each engine message first; then it is passed to the listener a
        // book screen registered, if any.
        presenter.processBookEngineEvent(this, id, result);
        if (engineEventListener != null) {
            engineEventListener.engBookGetMessage(id, result);
        }
    }

    // IMainView

    @Override
    public void showMessage(@StringRes int msgResourceId, boolean isShortDuration) {
        showMessage(getString(msgResourceId), isShortDuration);
    }

    @Override
    public void showMessage(@NonNull String message, boolean isShortDuration) {
        // Snackbars are anchored to the contents container.
        Snackbar.make(findViewById(R.id.viewContents), message,
                isShortDuration ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showAppMigrationBanner(@NonNull AppMigrationScreensParams appMigrationParams) {
        new AppMigrationNavigator(this).openBannerActivity(appMigrationParams);
    }

    @Override
    public void showAppMigrationDetailsDialog(@NonNull AppMigrationScreensParams appMigrationDetails) {
        new AppMigrationNavigator(this).showDetailsDialog(appMigrationDetails);
        // The presenter is told only after the dialog has been shown.
        presenter.onAppMigrationNotificationShown();
    }

    @Override
    public void showAppMigrationReminder(@NonNull AppMigrationScreensParams appMigrationDetails, int notificationType) {
        new AppMigrationNavigator(this).showReminderDialog(appMigrationDetails, notificationType);
        presenter.onAppMigrationNotificationShown();
    }

    @Override
    public void shouldOpenInPdfApp(BookInfo bookInfo) {
        presenter.openPdfReader(this, REQUEST_PDF_READER, bookInfo);
    }

    @Override
    public void showPromo(Intent intent) {
        screenManager.showPdfReaderDialog(intent, REQUEST_PDF_READER, -1);
    }

    @Override
    public void onFileOpenedFromChromeDownloadNotification() {
        presenter.chooseSingleFileFromDownloads(this, REQUEST_DOWNLOADED_FILE);
    }

    @Override
    public void openReaderScreen(@NonNull String filePath) {
        // The file path travels as previous_screen_tag; the reader's result returns as
        // REQUEST_READER.
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("previous_screen_tag", filePath);
        startActivityForResult(intent, REQUEST_READER);
    }

    @Override
    public void onBookOpened() {
        presenter.onBookOpened(this);
    }

    @Override
    public void showOpeningBookFragment(@NonNull BookInfo bookInfo, @Nullable ViewLocation coverViewLocation,
                                        @Nullable Drawable coverDrawable) {
        screenManager.openBook(bookInfo, coverViewLocation, coverDrawable);
    }

    @Override
    public void hideOpeningBookFragment() {
        screenManager.closeOpeningFragment();
    }

    @Override
    public void openBook(BookInfo newBookInfo) {
        presenter.openBookWithPermissionCheck(this, newBookInfo);
    }

    @Override
    public void setLoadingScreenVisibility(boolean visibility, boolean isImport) {
        screenManager.setLoadingMode(visibility, isImport);
    }

    @Override
    public void showLoadingProgress(int percents) {
        screenManager.setLoadingProgress(percents);
    }

    @Override
    public void onShowOpenAlreadyImportedBookDialog(@NonNull BookInfo book) {
        // The loading overlay is hidden first so the question is visible; Yes runs the normal
        // permission-checked open of that same book.
        setLoadingScreenVisibility(false, false);
        dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_open_already_imported_book, book.getTitle()))
                .setPositiveButton(R.string.btnYes, (d, which) -> openBook(book))
                .setNegativeButton(R.string.btnCancel, null)
                .show();
    }

    @Override
    public void openLibraryScreen() {
        screenManager.showLibraryFragment();
    }

    @Override
    public void showSendEngineErrorDialog(int error_code, @Nullable String error_name, @NonNull String error_descrition) {
        presenter.reportEngineError(this, error_code, error_name, error_descrition);
    }

    /**
     * Offered once: the time it was shown is saved.
     */
    @Override
    public void showImportLocalFilesRequest() {
        ((App) getApplication()).getUserSettings().saveLastLocalScanRequestShownTime();
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.msg_import_local_files_request)
                .setPositiveButton(R.string.btnYes, (d, which) -> getLibraryFragment().importFromDownloads())
                .setNegativeButton(R.string.btnCancel, null)
                .setOnDismissListener(d -> presenter.onImportFromDownloadsDialogDismissed())
                .show();
    }

    @Override
    public void showRemoveRemotelyDeletedBooks(@NonNull List<BookInfo> remoteDeletedBooks) {
        // setCancelable(false) blocks back and outside taps, so one of the two buttons always
        // decides; Delete hands the exact list shown to the presenter.
        dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_remove_remotely_deleted_books, remoteDeletedBooks.size()))
                .setCancelable(false)
                .setPositiveButton(R.string.btnDelete, (d, which) -> presenter.removeBooksDeletedFromCloud(remoteDeletedBooks))
                .setNegativeButton(R.string.btnCancel, (d, which) -> presenter.onDialogCancelled())
                .show();
    }

    @Override
    public void dismissDialog() {
        // Clearing the reference makes a second call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void processIntentRequest(@NonNull Intent intent, int reason) {
        // The reason doubles as the request code, so the result returns through onActivityResult's
        // default branch unless it matches a known code.
        startActivityForResult(intent, reason);
    }

    @Override
    public void setDonateAndRateUsButtonsVisibility(boolean show) {
        buildSideMenu(show);
    }

    @Override
    public void onDatabaseImportFinished() {
        // The cached book list is dropped before the library is shown, so the imported data is
        // read fresh.
        bookManager.clearBookListCache();
        screenManager.showLibraryFragment();
    }
}
