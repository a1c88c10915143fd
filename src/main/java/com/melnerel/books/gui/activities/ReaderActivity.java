/*
 * Runs the reader screen. onCreate applies the saved rotation and brightness and puts the current
 * book's title on a custom toolbar. On a first start it also adds ReaderInterfaceFragment and
 * tells the presenter the reader opened. While started, the activity is bound to BookManager, so
 * engine messages arrive in engBookGetMessage; they go to BookManager first and then to any
 * listener a child set. Children use the activity's interfaces to toggle fullscreen, keep the
 * screen on, open the browser, take over back presses or close the reader with a result. onDestroy
 * reports the close to the presenter only when the activity is really finishing.
 */
package com.melnerel.books.gui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.gui.fragments.ReaderInterfaceFragment;
import com.melnerel.books.gui.views.CustomViewActionBar;
import com.melnerel.books.gui.views.ICustomActionBar;
import com.melnerel.books.gui.views.NavigationBarHelper;
import com.melnerel.books.gui.views.ViewUtils;
import com.melnerel.books.mvp.presenters.ReaderPresenter;
import com.melnerel.books.mvp.views.IReaderMvpView;

import unnamed.AppMigrationNavigator;

/**
 * Reader screen: hosts ReaderInterfaceFragment and gets the engine's messages while it is started.
 * Its result tells the library screen how it was left: RESULT_CANCELED on back press, RESULT_OK
 * otherwise, with "error_code", "msg_exception", "book_path" after an engine error, or
 * "download_book_url", "downloaded_file_name" for a book downloaded in the embedded browser.
 */
public class ReaderActivity extends MvpAppCompatActivity implements IReaderMvpView, EngBookListener,
        IActivityCommonMethods, IFullScreenSupportingActivity, IReaderInterface, ICustomActionBarHolder,
        IBackButtonPressDelegatingActivity, IReaderActivity {

    /**
     * Tag under which the fragment is added, so that onCreate can find the restored instance after
     * recreation instead of adding a second one.
     */
    private static final String READER_INTERFACE_FRAGMENT_TAG = "ReaderInterfaceFragment";

    /**
     * Assigned through ReaderActivity$$PresentersBinder, which is why the field is package-visible
     * and not private.
     */
    @InjectPresenter
    ReaderPresenter presenter;

    private final NavigationBarHelper navigationBarHelper = new NavigationBarHelper();

    private BookManager bookManager;
    private UserSettings userSettings;

    private Toolbar toolbar;
    private ICustomActionBar customActionBar;
    private ReaderInterfaceFragment readerInterfaceFragment;

    /**
     * Set by a child through setEngineEventListener and handed each engine message after
     * BookManager has handled it; null means nothing is forwarded.
     */
    @Nullable
    private EngBookListener engineEventListener;
    /**
     * When set, it gets the first chance at every back press, both the hardware key and the
     * toolbar button; returning true keeps the reader open.
     */
    @Nullable
    private IBackButtonPressDelegate backPressDelegate;
    /**
     * Starts true and is updated by setFullscreenMode; openBrowser passes it on so the browser
     * opens in the same mode as the reader.
     */
    private boolean fullscreenMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        navigationBarHelper.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        App app = (App) getApplicationContext();
        bookManager = app.getBookManager();
        userSettings = app.getUserSettings();

        applyScreenRotateMode();
        // A discrete value of -1 means no custom level, so the window keeps the system brightness
        // through BRIGHTNESS_OVERRIDE_NONE; any other value applies the stored continuous
        // brightness instead.
        int brightness = userSettings.loadBrightnessDiscreteValue();
        ViewUtils.setCustomBrightness(getWindow(), brightness == -1
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : userSettings.loadBrightnessValue());

        toolbar = (Toolbar) findViewById(R.id.toolbarReader);
        setSupportActionBar(toolbar);
        // The title is drawn by the custom action bar, so the toolbar's own title is turned off to
        // avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT) {
            // The status bar is drawn over the reader, so the action bar is moved below it.
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = navigationBarHelper.getStatusBarHeight(this);
        }
        customActionBar = new CustomViewActionBar(toolbar);
        // The toolbar back button goes through onBackPressed, so a back-press delegate can
        // intercept it just like the hardware key.
        customActionBar.setOnBackButton(ContextCompat.getDrawable(this, R.drawable.ic_back_light), v -> onBackPressed());

        // May be null; then no title is set, and on a first start the null book is still passed to
        // onReaderOpened.
        Book book = bookManager.getCurrentBook();
        if (book != null) {
            customActionBar.setTitle(book.getBookInfo().getTitle(), getResources().getInteger(R.integer.action_bar_title_typeface));
        }

        // On a first start the fragment is created and added. After recreation the fragment
        // manager has already restored it, so it is looked up by tag and onReaderOpened is not
        // sent again.
        if (savedInstanceState == null) {
            readerInterfaceFragment = new ReaderInterfaceFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameReaderInterface, readerInterfaceFragment, READER_INTERFACE_FRAGMENT_TAG)
                    .commit();
            presenter.onReaderOpened(book);
        } else {
            // Can be null if no fragment was restored; every later use of readerInterfaceFragment
            // checks for null first.
            readerInterfaceFragment = (ReaderInterfaceFragment) getSupportFragmentManager().findFragmentByTag(READER_INTERFACE_FRAGMENT_TAG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The search screen binds the engine to itself, so it is bound again on every start.
        bookManager.bindActivity(this);
        presenter.onActivityStart();
    }

    @Override
    protected void onStop() {
        // Releases the binding taken in onStart, so engine messages stop coming here while another
        // screen such as search holds the engine.
        bookManager.free(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed for a configuration change such as
        // rotation, so only a real close reaches onReaderClosed.
        if (isFinishing()) {
            presenter.onReaderClosed(bookManager.getCurrentBook());
        }
        navigationBarHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        navigationBarHelper.onActivityWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A book downloaded in the embedded browser is opened by the library screen.
        if (requestCode == 1017 && resultCode == RESULT_OK && data != null && data.getStringExtra("download_book_url") != null) {
            // The browser's result intent, including download_book_url and any other extras,
            // becomes the reader's own result unchanged.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A delegate that returns true has consumed the press; otherwise the reader closes with
        // RESULT_CANCELED.
        if (backPressDelegate != null && backPressDelegate.onBackPressed()) {
            return;
        }
        closeReader(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go to the fragment first, which gets the key action. If its handler returns
        // true the event is consumed; otherwise the key falls through to the default handling,
        // such as changing the volume.
        if (readerInterfaceFragment != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && readerInterfaceFragment.onVolumeUpPressed(event.getAction())) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && readerInterfaceFragment.onVolumeDownPressed(event.getAction())) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Maps the stored mode to a requested orientation; any mode other than PORTRAIT or LANDSCAPE
     * lets the system choose. Called again from onReaderParametersChanged so that a changed
     * setting takes effect at once.
     */
    private void applyScreenRotateMode() {
        switch (userSettings.loadScreenRotateMode()) {
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    // EngBookListener

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        // BookManager always sees the message first; the child listener, if one is set, then gets
        // the same id and result.
        bookManager.engBookGetMessage(id, result);
        if (engineEventListener != null) {
            engineEventListener.engBookGetMessage(id, result);
        }
    }

    // IActivityCommonMethods

    @Override
    public void setEngineEventListener(@Nullable EngBookListener listener) {
        engineEventListener = listener;
    }

    @Override
    public void openBrowser(@NonNull String url) {
        // The fullscreen flag makes the browser match the reader's mode; because it is opened for
        // a result, its answer comes back through onActivityResult.
        WebBrowserActivity.openWebBrowserForResult(this, url, fullscreenMode);
    }

    @Override
    public void setKeepScreenOnMode(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // IFullScreenSupportingActivity

    @Override
    public void setFullscreenMode(boolean fullscreen) {
        fullscreenMode = fullscreen;
        // Fullscreen hides the navigation bar and the toolbar. Otherwise the bar is shown
        // overlaying the content on JELLY_BEAN and newer, shown normally on older versions, and
        // the toolbar becomes visible.
        if (fullscreen) {
            navigationBarHelper.hideNavigationBar(getWindow());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            navigationBarHelper.showNavigationBarOverlayed(getWindow());
        } else {
            navigationBarHelper.showNavigationBar(getWindow(), false);
        }
        toolbar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    // IReaderInterface

    @Override
    public void setControlsVisibility(boolean visible) {
        if (readerInterfaceFragment != null) {
            readerInterfaceFragment.setControlsVisibility(visible);
        }
    }

    @Override
    public boolean isReadingMode() {
        // With no fragment the screen counts as being in reading mode.
        return readerInterfaceFragment == null || readerInterfaceFragment.isReadingMode();
    }

    @Override
    public void onColorThemeChanged() {
        if (readerInterfaceFragment != null) {
            readerInterfaceFragment.onColorThemeChanged();
        }
    }

    @Override
    public void onReaderParametersChanged() {
        // The rotation mode is applied only in onCreate and here, so a changed setting needs this
        // call to take effect without recreating the activity.
        applyScreenRotateMode();
        if (readerInterfaceFragment != null) {
            readerInterfaceFragment.onReaderParametersChanged();
        }
    }

    // ICustomActionBarHolder

    @Override
    public ICustomActionBar getCustomActionBar() {
        return customActionBar;
    }

    // IBackButtonPressDelegatingActivity

    @Override
    public void setBackPressDelegate(@Nullable IBackButtonPressDelegate delegate) {
        backPressDelegate = delegate;
    }

    // IReaderActivity

    @Override
    public void closeReader(boolean isBackPressed) {
        // A back press ends with RESULT_CANCELED; any other close ends with RESULT_OK and no data,
        // unlike the engine-error result, which carries extras.
        setResult(isBackPressed ? RESULT_CANCELED : RESULT_OK);
        finish();
    }

    @Override
    public void closeReaderAndShowEngineErrorDialog(int errorCode, @Nullable String exceptionMessage, @Nullable String bookPath) {
        // The reader itself shows no dialog; it only puts the error into its result before
        // finishing. A null message or path is stored as a null extra.
        Intent data = new Intent();
        data.putExtra("error_code", errorCode);
        data.putExtra("msg_exception", exceptionMessage);
        data.putExtra("book_path", bookPath);
        setResult(RESULT_OK, data);
        finish();
    }

    // IReaderMvpView

    @Override
    public void showAppMigrationBanner(@NonNull AppMigrationScreensParams params) {
        new AppMigrationNavigator(this).openBannerActivity(params);
    }

    @Override
    public void showAppMigrationDetailsDialog(@NonNull AppMigrationScreensParams params) {
        new AppMigrationNavigator(this).showDetailsDialog(params);
        // Both the details dialog and the short reminder report onAppMigrationReminderShown to the
        // presenter; the banner does not.
        presenter.onAppMigrationReminderShown();
    }

    @Override
    public void showAppMigrationReminder(@NonNull AppMigrationScreensParams params, int notificationType) {
        new AppMigrationNavigator(this).showReminderDialog(params, notificationType);
        presenter.onAppMigrationReminderShown();
    }
}
