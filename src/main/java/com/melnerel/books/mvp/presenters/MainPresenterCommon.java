/*
 * Presenter for the main screen that opens books from four sources: an incoming "open with"
 * intent, a web URL, a file the user picks from downloads, or the last read book restored at
 * start. Paths end either by asking the view to open a BookInfo or by calling openBook. openBook
 * records an OpenBookProcessState, shows the opening fragment and asks BookManager to open the
 * file. The engine's OPENBOOK notification comes back through processBookEngineEvent into
 * onBookOpened, which syncs details, logs import statistics, runs metadata migration and then
 * finishOpenBookProcess opens the reader. The flags shouldRestoreLastBook, readerScreenPending and
 * importInProgress are shared by all these paths. Storage read permission is requested before file
 * access, and the single permissionHelper field routes the result back.
 */
package com.melnerel.books.mvp.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.book.enginemigration.MigrationObjectsFactory;
import com.melnerel.books.data.book.enginemigration.OldEngineMetadataUpdater;
import com.melnerel.books.gui.misc.BookEngineErrorMailer;
import com.melnerel.books.gui.misc.IncomingFileIntentHandler;
import com.melnerel.books.gui.misc.OpenWebBookHelper;
import com.melnerel.books.gui.misc.PdfReaderAppController;
import com.melnerel.books.gui.views.ViewLocation;
import com.melnerel.books.mvp.views.IMainView;
import com.melnerel.books.utils.DynamicPermissionsHelper;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.SystemUtils;
import com.melnerel.books.utils.files.FileChooser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * With InjectViewState, getViewState() returns the view-state object, so view commands go through
 * it rather than to a single attached view.
 */
@InjectViewState
public class MainPresenterCommon extends MvpPresenter<IMainView> implements DynamicPermissionsHelper.IPermissionHelperActivity {
    private static final String LOG_TAG = "MainPresenterCommon";

    /**
     * The injected fields are not set by the constructor, so injection must happen before any
     * public method that uses them runs.
     */
    @Inject
    Context context;
    @Inject
    UserSettings userSettings;
    @Inject
    BookManager bookManager;
    @Inject
    StatisticsHelper statisticsHelper;

    /**
     * Переменная, которая хранит промежуточные данные о процессе открытия книги.
     */
    @Nullable
    OpenBookProcessState openBookProcessState;
    /**
     * Фабрика объектов для миграции метаданных со старого движка.
     */
    MigrationObjectsFactory migrationObjectsFactory;
    /**
     * Намерение, пришедшее главной активити.
     */
    @Nullable
    private Intent pendingIntent;

    /**
     * Последний обработанный интент, чтобы не обрабатывать один и тот же интент дважды.
     */
    private Intent lastHandledIntent;

    /**
     * Адрес книги, загружаемой из встроенного браузера.
     */
    private String embeddedBrowserUrl;

    /**
     * Holds only the latest permission request; each new request overwrites it, and
     * onRequestPermissionsResult drops it after forwarding a non-empty result.
     */
    @Nullable
    private DynamicPermissionsHelper permissionHelper;
    /**
     * Set by openBookFromWebUrl for each web download. It is released in onBookOpened or, for PDF
     * books, in openBook. While set, attachView and detachView pass activities to it.
     */
    private OpenWebBookHelper webBookHelper;
    /**
     * Created for each processed intent. Its presence in onBookOpened marks the book as coming
     * through an intent, and it is cleared there or when permission is denied.
     */
    private IncomingFileIntentHandler intentFileHandler;
    /**
     * Filled lazily by getDownloadsFolder and reused afterwards.
     */
    private String downloadsFolder;

    /**
     * Tag handed to openReaderScreen. setOpenBookFromStatsTag overrides it, and
     * finishOpenBookProcess resets it to this same literal after each reader opening, so an
     * override lasts for one opening only.
     */
    String openBookStatsTag = "\u0411\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0430";

    /**
     * Признак того, что идёт импорт книги из интента или из сети.
     */
    private boolean importInProgress;

    /**
     * Used both to launch the single-file picker and to parse its activity result.
     */
    final FileChooser fileChooser = new FileChooser();
    /**
     * Отправка данных об ошибках движка.
     */
    private final BookEngineErrorMailer errorMailer = new BookEngineErrorMailer();

    /**
     * Provides the delayed main-thread execution used by openReaderScreenWhenReady.
     */
    final SystemUtils systemUtils = new SystemUtils();
    /**
     * Признак того, что нужно восстановить последнюю прочитанную книгу.
     */
    private boolean shouldRestoreLastBook = true;

    /**
     * Сохраненные данные об изображении, на которое нажал пользователь, для создания анимации открытия экрана чтения.
     */
    @Nullable
    private Drawable coverImageDrawable;
    /**
     * Paired with coverImageDrawable; showOpeningBookFragment consumes both and clears them, so a
     * cached cover is used for one opening only.
     */
    @Nullable
    private ViewLocation coverImageLocation;

    /**
     * Cleared when this presenter starts showing a book, handles an intent or shows the import
     * request. It is set again on back press, on open failures and when the import dialog is
     * dismissed.
     */
    boolean readerScreenPending = true;
    /**
     * Holds the updater only while a metadata update runs; onMetadataUpdateFinished clears it.
     */
    @Nullable
    private OldEngineMetadataUpdater metadataUpdater;
    /**
     * Wall-clock time of the last openBook call. The initial 0 makes the first delta in
     * openReaderScreenWhenReady very large, so the reader opens at once.
     */
    private long lastOpenBookTime = 0L;
    /**
     * Minimum time between openBook and opening the reader screen, enforced by
     * openReaderScreenWhenReady.
     */
    long readerDelayMillis = 1000;

    /**
     * Package-private and empty; all collaborators come from injection or field initializers.
     */
    MainPresenterCommon() {
    }

    @Override
    public void attachView(IMainView view) {
        // Only Activity views are handed to an active download helper so it can resume downloading
        // on that activity; other view types are ignored.
        if (webBookHelper != null && view instanceof Activity) {
            webBookHelper.resumeDownloading((Activity) view);
        }

        super.attachView(view);
    }

    @Override
    public void detachView(IMainView view) {
        // Unregisters the download helper from the activity that is going away, so it is not left
        // registered on a detached activity.
        if (webBookHelper != null && view instanceof Activity) {
            webBookHelper.unregisterReceiver((Activity) view);
        }

        super.detachView(view);
    }

    public void onActivityCreate(@NonNull Activity activity, boolean isIntentWithNewData) {
        // The library screen is opened first only when the activity was not started with new data.
        if (!isIntentWithNewData) {
            openLibraryAndLogScreen();
            // The launch intent is kept only if the FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY bit is
            // clear, so reopening from recent apps does not replay an old file intent.
            if (activity.getIntent() != null &&
                    (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                pendingIntent = activity.getIntent();
            }
        }
        // Runs in both cases; with no pending intent it falls back to restoring the last read
        // book.
        openBookFromIntentOrLastRead(activity);
    }

    public void openBookWithPermissionCheck(@NonNull Activity activity, @NonNull final BookInfo info) {
        // Opens without waiting for a subscription result.
        openBookWithPermissionCheck(activity, info, false);
    }

    protected void openBookWithPermissionCheck(@NonNull Activity activity, @NonNull final BookInfo info, final boolean shouldSubscribe) {
        // A readable file skips the permission flow entirely. Otherwise the outcome depends on
        // whether the permission is already granted.
        final boolean isFileAvailable = new File(info.getFilePath()).canRead();
        Log.v(LOG_TAG, "open: " + info.getTitle() + "; wait? = " + shouldSubscribe);
        if (isFileAvailable) {
            openBook(context, info, shouldSubscribe);
        } else {
            permissionHelper = new DynamicPermissionsHelper(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    context.getString(R.string.msg_request_read_sd_explanation_open_book));
            if (!permissionHelper.checkPermissionsAreGranted(activity)) {
                // Request code 2 is shared with processIntentWithPermissionCheck; the result is
                // routed through permissionHelper, not by the code.
                permissionHelper.requestMissingPermissions(activity, 2,
                        new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                            @Override
                            public void onAllPermissionsGranted() {
                                // Posting to a new Handler makes openBook run after the permission
                                // callback has returned, instead of inside it.
                                new Handler().post(() -> openBook(context, info, shouldSubscribe));
                            }

                            @Override
                            public void onAnyPermissionDenied() {
                                getViewState().showMessage(R.string.msg_request_read_sd_denied_book_open, true);
                            }
                        });
            } else {
                // The permission is granted but the file still cannot be read, so the file itself
                // is missing or unreadable and the error shows its path.
                getViewState().showMessage(context.getString(R.string.err_failed_to_open_book, info.getFilePath()), false);
            }
        }
    }

    public void processBookUrlWithPermissionCheck(@NonNull final Activity activity, @NonNull final String url,
                                                  @Nullable final String nameHint) {
        permissionHelper = new DynamicPermissionsHelper(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                activity.getString(R.string.msg_request_read_sd_explanation_open_book));
        // The explanation message is always shown, even on a first request.
        permissionHelper.setForceShowExplanationMessage(true);
        // The loading screen is shown before the permission check, so the denial branch must hide
        // it again.
        getViewState().setLoadingScreenVisibility(true, false);
        if (!permissionHelper.checkPermissionsAreGranted(activity)) {
            permissionHelper.requestMissingPermissions(activity, 3,
                    new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                        @Override
                        public void onAllPermissionsGranted() {
                            // checkFileExtension is true on this path, which records the URL as an
                            // embedded-browser source for statistics.
                            new Handler().post(() -> openBookFromWebUrl(activity, url, nameHint, true));
                        }

                        @Override
                        public void onAnyPermissionDenied() {
                            getViewState().setLoadingScreenVisibility(false, true);
                            getViewState().showMessage(R.string.msg_request_read_sd_denied_book_open, true);
                        }
                    });
        } else {
            openBookFromWebUrl(activity, url, nameHint, true);
        }
    }

    public void chooseSingleFileFromDownloads(@NonNull Activity activity, int requestCode) {
        // Shows a hint, then opens a picker filtered by the formats from resources. The result
        // returns through onDownloadedFileSelectedManually with the same request code.
        getViewState().showMessage(R.string.msg_choose_downloaded_file_manually, false);
        String[] fileFormats = context.getResources().getStringArray(R.array.file_formats_choose_filter);
        fileChooser.selectSingleFile(activity, null, fileFormats, requestCode);
    }

    public void onDownloadedFileSelectedManually(@NonNull final Activity activity, int requestCode, int resultCode,
                                                 final Intent data) {
        getViewState().setLoadingScreenVisibility(true, false);
        // Only the first picked path is used. An empty or null list, a null first entry, a missing
        // bookManager or a missing read permission all just hide the loading screen again.
        final ArrayList<String> list = fileChooser.getFilesListFromActivityResult(requestCode, resultCode, data);
        if (list != null && bookManager != null && !list.isEmpty() && list.get(0) != null &&
                DynamicPermissionsHelper.checkPermissionIsGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            final String path = list.get(0);
            // Imports the file into the library, then hands the resulting BookInfo, possibly null,
            // to openDownloadedBook.
            intentFileHandler.importLocalFile(context, bookManager, path,
                    this::openDownloadedBook);
        } else {
            getViewState().setLoadingScreenVisibility(false, true);
        }
    }

    /**
     * После открытия книги движком синхронизирует её данные и переходит к экрану чтения.
     */
    public void onBookOpened(@NonNull Activity activity) {
        // Details are synced asynchronously, and all later steps run in the callback. The current
        // book is read inside the callback so it reflects the state after syncing.
        bookManager.synchronizeBookDetailsAsync(context, (success, exception) -> {
            final Book book = bookManager.getCurrentBook();

            // success is a Boolean; a null value counts as failure, as does a missing current
            // book.
            if (success != null && success && book != null) {
                bookManager.clearBookListCache();
                // Import statistics are logged only for books that arrived through an intent or a
                // web download.
                if (importInProgress) {
                    final boolean imported;
                    final boolean opened;
                    // For a web download, both flags come from the helper's load result, and the
                    // helper is freed and dropped here.
                    if (webBookHelper != null) {
                        opened = webBookHelper.isLoadedSuccessfully();
                        webBookHelper.free(activity);
                        webBookHelper = null;
                        imported = opened;
                    } else if (intentFileHandler != null) {
                        opened = true;
                        imported = intentFileHandler.isNewBookRecordAdded();
                    } else {
                        opened = false;
                        imported = false;
                    }

                    // Picks one of two fixed literals. The first is used when an intent handler
                    // exists, and that handler is cleared here. Otherwise the second is used,
                    // which the check below compares against.
                    String source;
                    if (intentFileHandler != null) {
                        intentFileHandler = null;
                        source = "\u041e\u0442\u043a\u0440\u044b\u0442\u043e \u0438\u0437 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439";
                    } else {
                        source = "\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u043d\u044b\u0439 \u0431\u0440\u0430\u0443\u0437\u0435\u0440";
                    }
                    BookInfo info = book.getBookInfo();
                    StatisticsHelper statisticsHelper = new StatisticsHelper();
                    if (imported) {
                        statisticsHelper.logJustImportedBookDetails(info);
                    }
                    if (opened) {
                        statisticsHelper.logBookOpenReadEvent(info, source);
                    }
                    // источник загрузки книги из встроенного браузера
                    if (embeddedBrowserUrl != null && source.equals("\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u043d\u044b\u0439 \u0431\u0440\u0430\u0443\u0437\u0435\u0440")) {
                        statisticsHelper.logEmbeddedBrowserDownloadSource(embeddedBrowserUrl, info);
                        embeddedBrowserUrl = null;
                    }
                }
                // Reset on every successful sync, whether or not the import branch ran.
                importInProgress = false;
                if (book.isOpened()) {
                    // With no process state, for example after it was cleared, the book is treated
                    // as not requiring a subscription.
                    boolean subscriptionRequired = openBookProcessState != null && openBookProcessState.isSubscriptionRequired;
                    onBookOpenedSuccessfully(context, book, subscriptionRequired);
                } else {
                    getViewState().setLoadingScreenVisibility(false, true);
                    getViewState().showMessage(R.string.err_failed_to_open_book_book_engine_exception, false);
                }
            } else {
                // Failure path: the book, its opened flag and the raw success value are logged,
                // and the loading screen is hidden.
                Log.e(LOG_TAG, "open FAILED: " + book + "; isOpened? " +
                        (book != null && book.isOpened()) +
                        "; success = " + success);
                getViewState().setLoadingScreenVisibility(false, true);
                getViewState().showMessage(R.string.err_failed_to_open_book_book_engine_exception, false);
            }

            // Runs regardless of the success branch, so an engine exception is offered for
            // reporting even after a successful open, with error code 200 and the stack trace
            // text.
            if (exception != null && bookManager.getCurrentBook() != null) {
                getViewState().showSendEngineErrorDialog(200,
                        Arrays.toString(exception.getStackTrace()),
                        bookManager.getCurrentBook().getBookInfo().getFilePath());
            }
        });
    }

    public void onNewIntent(@NonNull Activity activity, @Nullable Intent intent) {
        Log.v(LOG_TAG, "intent = " + intent);
        if (intent != null) {
            // "Open with" intents are handled immediately. Any other intent becomes the pending
            // intent and re-enables restoring the last book.
            if (IncomingFileIntentHandler.checkIfOpenWithEvent(intent)) {
                handleOpenWithIntent(activity, intent);
            } else {
                pendingIntent = intent;
                shouldRestoreLastBook = true;
                openBookFromIntentOrLastRead(activity);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Results are ignored when no request is pending. An empty permissions array is only
        // logged and leaves the helper in place for a later result.
        if (permissionHelper != null) {
            if (permissions.length == 0) {
                Log.w(LOG_TAG, "Discrepancy during permissions request!");
            } else {
                permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
                permissionHelper = null;
            }
        }
    }

    public void onReturnFromReader(boolean isBackPressed) {
        // The opening fragment is hidden only when no open is in progress or the current one is
        // ready. A back press leaves the loading screen untouched.
        if (openBookProcessState == null || openBookProcessState.isReadyToOpen()) {
            if (!isBackPressed) {
                getViewState().setLoadingScreenVisibility(false, false);
            }
            getViewState().hideOpeningBookFragment();
        }
        // Example: returning with back press gives false, and any other return gives true.
        readerScreenPending = !isBackPressed;
    }

    public void onReturnFromPdfReader(@NonNull Context context, int requestCode, @Nullable Intent returnedIntent) {
        // The result is handed to the PDF controller first, then the loading screen is hidden.
        new PdfReaderAppController(context).
                onActivityResult(context, requestCode, returnedIntent);
        getViewState().setLoadingScreenVisibility(false, false);
    }

    public void openPdfReader(@NonNull FragmentActivity activity, int requestCode, BookInfo info) {
        boolean success = false;
        if (info != null && !activity.isFinishing()) {
            // isDestroyed exists only from API 17, so on older devices a non-finishing activity is
            // treated as alive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !activity.isDestroyed() : true) {
                success = new PdfReaderAppController(activity)
                        .openInPdfApp(activity, requestCode, info.getFilePath(), info.getFileExtension(), null, info.getId());
                if (success) {
                    // On success the last action time and last book id are saved, which lets
                    // openLastReadBook restore this book at the next start.
                    bookManager.saveLastActionDateTimeAsync(activity, info.getId(), System.currentTimeMillis(), null);
                    userSettings.saveLastBookId(info.getId());
                }
            }
        }
        // The loading screen stays visible only if the external app was launched.
        getViewState().setLoadingScreenVisibility(success, true);
    }

    public void onShouldShowDialogBookEngineError(@NonNull Intent intent) {
        // A missing error code becomes -1, and missing strings become null.
        int code = intent.getIntExtra("error_code", -1);
        String exceptionMessage = intent.getStringExtra("msg_exception");
        String path = intent.getStringExtra("book_path");
        getViewState().showSendEngineErrorDialog(code, exceptionMessage, path);
    }

    public void onBackPressed() {
        // Makes the next openBookFromIntentOrLastRead restore the last book again.
        shouldRestoreLastBook = true;
        readerScreenPending = true;
    }

    public void cacheClickedCoverImageParameters(@Nullable Drawable coverImageDrawableIn, @Nullable ViewLocation coverLocationIn) {
        // Kept until the next showOpeningBookFragment call, which uses and then clears them.
        coverImageDrawable = coverImageDrawableIn;
        coverImageLocation = coverLocationIn;
    }

    public void onImportFromDownloadsDialogDismissed() {
        readerScreenPending = true;
    }

    public void setOpenBookFromStatsTag(@NonNull String tag) {
        // Applies to the next reader opening only, because finishOpenBookProcess resets the tag
        // afterwards.
        openBookStatsTag = tag;
    }

    public void processBookEngineEvent(@NonNull Activity activity, EngBookMyType.TAL_NOTIFY_ID id,
                                       EngBookMyType.TAL_NOTIFY_RESULT result) {
        // Every engine notification is forwarded to bookManager first; only OPENBOOK results
        // trigger any reaction here.
        bookManager.engBookGetMessage(id, result);

        if (id == EngBookMyType.TAL_NOTIFY_ID.OPENBOOK) {
            if (result == EngBookMyType.TAL_NOTIFY_RESULT.OK) {
                onBookOpened(activity);
            } else if (result == EngBookMyType.TAL_NOTIFY_RESULT.ERROR) {
                // ERROR and EXCEPT get the same UI reset and differ only in the message. EXCEPT
                // also closes the engine's book, and other results are ignored.
                readerScreenPending = true;
                getViewState().hideOpeningBookFragment();
                getViewState().setLoadingScreenVisibility(false, true);
                getViewState().showMessage(R.string.err_failed_to_open_book_engine_error, false);
            } else if (result == EngBookMyType.TAL_NOTIFY_RESULT.EXCEPT) {
                readerScreenPending = true;
                getViewState().hideOpeningBookFragment();
                getViewState().setLoadingScreenVisibility(false, true);
                getViewState().showMessage(R.string.err_failed_to_open_book_book_engine_exception, false);
                bookManager.getBookEngine().closeBook();
            }
        }
    }

    protected void onBookOpenedSuccessfully(@NonNull Context context, @NonNull Book book, boolean isSubscribed) {
        // Marks half of the readiness condition; the subscription half is set elsewhere through
        // setIsSubscribed.
        if (openBookProcessState != null) {
            openBookProcessState.bookLoaded = true;
        }
        updateMetadataThenOpen(context, book);
    }

    /**
     * Обновляем метаданные книги.
     */
    private void updateMetadataThenOpen(@NonNull Context context, @NonNull Book book) {
        // The factory is created once and reused, while a new updater is created for each opened
        // book.
        if (migrationObjectsFactory == null) {
            migrationObjectsFactory = new MigrationObjectsFactory(context, bookManager);
        }
        metadataUpdater = migrationObjectsFactory.createOldEngineMetadataUpdater(book);
        // When an update is needed, it runs with onMetadataUpdateFinished as its callback.
        // Otherwise that method is called directly, so both cases converge on
        // finishOpenBookProcess.
        if (metadataUpdater.shouldUpdateMetadata()) {
            metadataUpdater.update(this::onMetadataUpdateFinished);
        } else {
            onMetadataUpdateFinished();
        }
    }

    private void onMetadataUpdateFinished() {
        // Drops the finished updater before trying to open the reader.
        metadataUpdater = null;
        finishOpenBookProcess();
    }

    @MainThread
    void openReaderScreenWhenReady() {
        // Keeps at least readerDelayMillis between openBook and the reader screen. Example: with
        // 1000 ms and a delta of 300 ms, the reader opens after 700 ms. A delta of exactly 1000
        // goes through the delayed branch with a zero delay.
        long timeDelta = System.currentTimeMillis() - lastOpenBookTime;
        if (timeDelta > readerDelayMillis) {
            getViewState().openReaderScreen(openBookStatsTag);
        } else {
            systemUtils.executeInMainThreadDelayed(() -> getViewState().openReaderScreen(openBookStatsTag),
                    readerDelayMillis - timeDelta);
        }
    }

    /**
     * Первым экраном по умолчанию является библиотека.
     */
    private void openLibraryAndLogScreen() {
        // The screen is logged under the same literal that openBookStatsTag uses as its default.
        getViewState().openLibraryScreen();
        statisticsHelper.logCurrentScreen("\u0411\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0430");
    }

    /**
     * Обрабатывает ожидающий интент открытия файла, иначе открывает последнюю читаемую книгу.
     */
    private void openBookFromIntentOrLastRead(@NonNull Activity activity) {
        boolean handledIntent = false;
        // The pending intent is cleared before handling, so it is processed at most once even if
        // handling fails.
        final Intent intent = pendingIntent;
        pendingIntent = null;
        if (intent != null && IncomingFileIntentHandler.checkIfOpenWithEvent(intent)) {
            // Reference comparison: it skips only the very same Intent object, for example when
            // the activity is recreated with its original intent.
            if (intent != lastHandledIntent) {
                handledIntent = handleOpenWithIntent(activity, intent);
                lastHandledIntent = intent;
            }
        }

        if (handledIntent) {
            // A handled intent suppresses restoring the last book and marks the reader as not
            // pending.
            shouldRestoreLastBook = false;
            readerScreenPending = false;
        } else {
            boolean lastBookOpened = false;
            if (shouldRestoreLastBook) {
                lastBookOpened = openLastReadBook(activity);
                // readerScreenPending ends up true only when the last book could not be opened.
                readerScreenPending = !lastBookOpened;
            }
            // A stored time of 0 means the local import request was never shown, so it is shown
            // once when nothing else opened.
            if (!lastBookOpened && userSettings.loadLastLocalScanRequestShownTime() == 0) {
                readerScreenPending = false;
                getViewState().showImportLocalFilesRequest();
            }
            // Restoring happens at most once per activation; onBackPressed and onNewIntent turn it
            // back on.
            shouldRestoreLastBook = false;
        }
    }

    /**
     * @return true - обработан интент собственно для открытия файла книги.
     */
    private synchronized boolean handleOpenWithIntent(@NonNull Activity activity, @NonNull Intent intent) {
        // Returns true for every "open with" intent, whether it shows the promo or processes the
        // file. When another PDF reader can take the file, the promo is shown instead of importing
        // it.
        if (IncomingFileIntentHandler.checkIfOpenWithEvent(intent)) {
            boolean anyOtherPdfReaderPresent = new IncomingFileIntentHandler().hasFileIntendedForPdfApp(activity, intent);
            if (anyOtherPdfReaderPresent) {
                getViewState().showPromo(intent);
            } else {
                processIntentWithPermissionCheck(activity, intent);
            }
            shouldRestoreLastBook = false;
            return true;
        }
        return false;
    }

    private void processIntentWithPermissionCheck(@NonNull final Activity activity, @Nullable final Intent intent) {
        // The handler is created and prepared before the permission check, so it exists when the
        // granted callback runs.
        permissionHelper = new DynamicPermissionsHelper(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                activity.getString(R.string.msg_request_read_sd_explanation_open_book));
        permissionHelper.setForceShowExplanationMessage(true);
        intentFileHandler = new IncomingFileIntentHandler();
        intentFileHandler.beforeProcessingIntent(activity, intent);
        if (!permissionHelper.checkPermissionsAreGranted(activity)) {
            permissionHelper.requestMissingPermissions(
                    activity, 2,
                    new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                        @Override
                        public void onAllPermissionsGranted() {
                            processIntentFile(activity, intent);
                        }

                        @Override
                        public void onAnyPermissionDenied() {
                            getViewState().showMessage(R.string.msg_request_read_sd_denied_intent_open, true);
                            // A denial drops the handler, so onBookOpened will not treat a later
                            // open as coming from an intent.
                            intentFileHandler = null;
                        }
                    });

        } else {
            processIntentFile(activity, intent);
        }
    }

    private void processIntentFile(@NonNull final Activity activity, @Nullable Intent intent) {
        // The permission is checked again, because this also runs from the granted callback;
        // without it nothing happens.
        if (DynamicPermissionsHelper.checkPermissionIsGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Bridges the handler's outcomes to the view or to this presenter's opening methods.
            IncomingFileIntentHandler.IIntentFileProcessCallback callback = new IncomingFileIntentHandler.IIntentFileProcessCallback() {
                @Override
                public void onError(@StringRes int msgResId) {
                    getViewState().setLoadingScreenVisibility(false, false);
                    getViewState().showMessage(msgResId, false);
                }

                @Override
                public void onContentDataBeingCopied() {
                    getViewState().setLoadingScreenVisibility(true, false);
                }

                @Override
                public void openBookFromWeb(@NonNull String uri) {
                    // checkFileExtension is false, so a URL from an intent is never recorded as an
                    // embedded-browser source.
                    openBookFromWebUrl(activity, uri, null, false);
                }

                @Override
                public void openReader(@NonNull BookInfo info) {
                    openBook(context, info, false);
                }

                @Override
                public void onAlreadyImportedFromOtherPath(@NonNull BookInfo existingBookRecord, @NonNull String absoluteExternalFimePath) {
                    getViewState().onShowOpenAlreadyImportedBookDialog(existingBookRecord);
                }

                @Override
                public void onFileOpenedFromChromeDownloadNotification() {
                    getViewState().onFileOpenedFromChromeDownloadNotification();
                }
            };
            // The import target is the public external storage directory named by the cached
            // downloads folder string.
            String path = Environment.getExternalStoragePublicDirectory(getDownloadsFolder(context)).getPath();
            // The handler's return value decides whether onBookOpened treats the next open as an
            // import; a true result also cancels restoring the last book.
            importInProgress = intentFileHandler.processIntent(activity, intent, callback, bookManager, path);
            if (importInProgress) {
                shouldRestoreLastBook = false;
            }
        }
    }

    private void openBookFromWebUrl(@NonNull Activity activity, @NonNull String url,
                                    @Nullable final String nameHint, boolean checkFileExtension) {
        Log.v(LOG_TAG, "url = " + url + "; name = " + nameHint);
        // Set before the download starts, so onBookOpened counts the result as an import.
        importInProgress = true;
        if (checkFileExtension) {
            embeddedBrowserUrl = url;
        }
        getViewState().setLoadingScreenVisibility(true, false);
        OpenWebBookHelper.IDownloadBookCallbackListener listener = new OpenWebBookHelper.IDownloadBookCallbackListener() {
            @Override
            public void setLoadingProgress(int percent) {
                getViewState().showLoadingProgress(percent);
            }

            @Override
            public void onDownloadComplete(@Nullable String filePath, boolean success) {
                onWebBookDownloaded(context, filePath, success);
            }
        };
        String destinationDirectory = getDownloadsFolder(context);
        // A new helper replaces any previous one on each call.
        webBookHelper = new OpenWebBookHelper(destinationDirectory, listener);
        // When the download cannot start, failure is reported at once; nameHint is passed as the
        // path, but success is false, so the error branch runs.
        if (!webBookHelper.openBookFromWeb(activity, url, nameHint)) {
            onWebBookDownloaded(context, nameHint, false);
        }
    }

    /**
     * При первом обращении читаем из ресурсов и сохраняем в переменной.
     */
    @NonNull
    private String getDownloadsFolder(@NonNull Context context) {
        // Read from resources once; later calls return the cached string, even with a different
        // Context.
        if (downloadsFolder == null) {
            downloadsFolder = context.getString(R.string.downloads_default_destination_folder);
        }
        return downloadsFolder;
    }

    private void onWebBookDownloaded(Context context, @Nullable String filePath, boolean success) {
        // A null path or a failed download shows the error, hides the loading screen and drops the
        // pending browser URL. With bookManager null, only the receiver cleanup below runs.
        if (filePath == null || !success) {
            getViewState().showMessage(R.string.err_failed_to_download_file, false);
            getViewState().setLoadingScreenVisibility(false, true);
            embeddedBrowserUrl = null;
        } else if (bookManager != null) {
            BookInfo info = bookManager.addFileToLibrary(context, filePath);
            openDownloadedBook(info);
        }
        // The helper is unregistered from every attached Activity view but kept, so onBookOpened
        // can still read its load result.
        if (webBookHelper != null) {
            for (IMainView view : getAttachedViews()) {
                if (view instanceof Activity) {
                    webBookHelper.unregisterReceiver((Activity) view);
                }
            }
        }
    }

    private void openDownloadedBook(@Nullable BookInfo book) {
        // A null record means adding to the library failed, so the loading screen is hidden.
        if (book != null) {
            getViewState().openBook(book);
        } else {
            Log.e(LOG_TAG, "Failed to add downloaded file to library");
            getViewState().showMessage(R.string.err_failed_to_add_to_library_downloaded_file, false);
            getViewState().setLoadingScreenVisibility(false, true);
        }
    }

    /**
     * Если оба признака [книга открыта] и [подписка обработана] верны, то
     * продолжить открытие читалки.
     */
    synchronized void finishOpenBookProcess() {
        // With no process state the reader opens at once. A ready state is cleared and the reader
        // opens. Example: subscription required, book loaded and isSubscribed still null means not
        // ready, so nothing opens and another call is needed after the flag is set.
        boolean openReader = true;
        if (openBookProcessState != null) {
            if (openBookProcessState.isReadyToOpen()) {
                openBookProcessState = null;
            } else { // книга ещё не загружена или подписка ещё не проверена
                openReader = false;
            }
        }

        if (openReader) {
            openReaderScreenWhenReady();
            // The tag returns to its default after each reader opening.
            openBookStatsTag = "\u0411\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0430";
        }
    }

    private void showOpeningBookFragment(@NonNull BookInfo info) {
        // The fragment replaces the loading screen, and the cached cover parameters are used once
        // and then cleared.
        readerScreenPending = false;
        getViewState().setLoadingScreenVisibility(false, false);
        getViewState().showOpeningBookFragment(info, coverImageLocation, coverImageDrawable);
        coverImageLocation = null;
        coverImageDrawable = null;
    }

    protected boolean openLastReadBook(@NonNull Activity activity) {
        // -1 means no saved book. A saved id whose record no longer exists also returns false.
        long bookId = userSettings.loadLastBookId();
        if (bookId != -1) {
            BookInfo book = bookManager.getBookById(activity, bookId);
            if (book != null) {
                // The view is asked to open the book rather than opening it directly, so it takes
                // the same path as a user selection.
                getViewState().openBook(book);
                return true;
            }
        }
        return false;
    }

    protected void openBook(@NonNull Context context, @NonNull final BookInfo info,
                            boolean shouldWaitForSubscription) {
        // A new state replaces any earlier one, and its timestamp feeds the delay in
        // openReaderScreenWhenReady.
        openBookProcessState = new OpenBookProcessState(shouldWaitForSubscription);
        lastOpenBookTime = System.currentTimeMillis();
        // The current book is captured before the save and cache clear, to detect below whether
        // the same book is already open.
        final Book book = bookManager.getCurrentBook();
        bookManager.saveCurrentBookReadPositionAsync(context);
        bookManager.clearBookListCache();
        if (webBookHelper != null) {
            // Tells the download helper its download has been handed off for opening.
            webBookHelper.setDownloadingProcessComplete();
        }
        // pdf-файлы открываются во внешнем приложении
        if (info.isForPdfApp()) {
            // PDFs never go through the engine's open notification, which would otherwise release
            // the helper, so it is dropped here.
            webBookHelper = null;
            File file = new File(info.getFilePath());
            if (file.isFile() && file.exists() && file.canRead()) {
                getViewState().shouldOpenInPdfApp(info);
            } else {
                getViewState().showMessage(context.getString(R.string.err_failed_to_open_book, info.getFilePath()), false);
            }
        } else {
            showOpeningBookFragment(info);
            // When the same id is already open in the engine, it is reported as opened directly
            // instead of reopening.
            if (book != null && book.getBookInfo().getId() == info.getId() && book.isOpened()) {
                getViewState().onBookOpened();
            } else {
                String filePath = info.getFilePath();
                try {
                    // A null result is a synchronous failure, so every state change made by this
                    // method is undone. Otherwise completion arrives later through
                    // processBookEngineEvent.
                    if (bookManager.openBook(info) == null) {
                        Log.e(LOG_TAG, "Failed: " + filePath);
                        getViewState().showMessage(R.string.err_failed_to_open_book_unknown_error, false);
                        getViewState().setLoadingScreenVisibility(false, true);
                        readerScreenPending = true;
                        getViewState().hideOpeningBookFragment();
                        openBookProcessState = null;
                    }
                } catch (FileNotFoundException e) {
                    // Same cleanup as the null case, but the message includes the file path.
                    getViewState().setLoadingScreenVisibility(false, true);
                    readerScreenPending = true;
                    getViewState().hideOpeningBookFragment();
                    openBookProcessState = null;
                    getViewState().showMessage(context.getString(R.string.err_failed_to_open_book, filePath), false);
                }
            }
        }
    }

    @Override
    public void setPendingPermissionHelper(@Nullable DynamicPermissionsHelper pendingPermissionHelper) {
        // Lets a helper created elsewhere receive results through onRequestPermissionsResult.
        permissionHelper = pendingPermissionHelper;
    }

    public void reportEngineError(@NonNull Activity activity, int code, @Nullable String exceptionMessage,
                                  @NonNull String filePath) {
        // Data is sent only if the dialog returns a non-null process choice.
        errorMailer.showDialog(activity, code, filePath, process -> {
            if (process != null) {
                errorMailer.sendDatas(activity, code, exceptionMessage, process);
            }
        });
    }

    /**
     * Readiness gate for one book opening: the book must be loaded and, when required, the
     * subscription must have been checked.
     */
    public final static class OpenBookProcessState {
        boolean bookLoaded = false;
        /**
         * Tri-state: null means the subscription has not been checked yet, and either true or
         * false satisfies the gate.
         */
        Boolean isSubscribed = null;
        final boolean isSubscriptionRequired;

        OpenBookProcessState(boolean isSubscriptionRequired) {
            this.isSubscriptionRequired = isSubscriptionRequired;
        }

        public void setIsSubscribed(boolean isSubscribed) {
            this.isSubscribed = isSubscribed;
        }

        boolean isReadyToOpen() {
            // Example: required false and loaded true gives ready. Required true with isSubscribed
            // null gives not ready, while isSubscribed false gives ready.
            return bookLoaded && (!isSubscriptionRequired || isSubscribed != null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    public void onActivityDestroy() {
    }

}
