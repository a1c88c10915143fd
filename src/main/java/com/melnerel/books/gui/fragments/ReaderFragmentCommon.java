/*
 * Base fragment for the reading screen: it wires a BookViewer to the opened book from BookManager
 * and applies user settings for paging mode, colors, fonts, margins, the page info label and
 * volume-key paging. Viewer callbacks go to the inner TouchHandler and TapHandler, which toggle
 * fullscreen reading mode, show footnotes, open links and images, and drive a popup menu for
 * selected text and quotes. Engine notifications and the viewer's post-draw callback share pending
 * flags that clear search marks, hide footnotes and restore fullscreen after a redraw. Render
 * failures go to a retrying handler and an error-report dialog.
 */
package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.AssetsFontsManager;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.book.NavigationHistoryPageInfo;
import com.melnerel.books.data.book.ReaderEngineManager;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.gui.activities.IActivityCommonMethods;
import com.melnerel.books.gui.activities.IFullScreenSupportingActivity;
import com.melnerel.books.gui.activities.IReaderActivity;
import com.melnerel.books.gui.activities.IReaderInterface;
import com.melnerel.books.gui.activities.ImageViewerActivity;
import com.melnerel.books.gui.misc.BookEngineErrorMailer;
import com.melnerel.books.gui.views.NavigationBarHelper;
import com.melnerel.books.gui.views.PageInfoView;
import com.melnerel.books.gui.views.reader.BookViewer;
import com.melnerel.books.gui.views.reader.IOnTouchEventListener;
import com.melnerel.books.gui.views.reader.IPostDrawEventListener;
import com.melnerel.books.gui.views.reader.ITapEventDelegate;
import com.melnerel.books.gui.views.reader.PageSwitchType;
import com.melnerel.books.gui.views.reader.TapInteractionMode;
import com.melnerel.books.gui.views.viewcontroller.HideOffscreenPanelAnimator;
import com.melnerel.books.gui.views.viewcontroller.SelectedTextActionsMenu;
import com.melnerel.books.mvp.presenters.ReaderFragmentPresenter;
import com.melnerel.books.mvp.views.IReaderFragmentMvpView;
import com.melnerel.books.utils.CompatibilityUtils;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.ViewUtils;

import unnamed.PageDrawErrorHandler;
import unnamed.PostDrawForwarder;
import unnamed.RetryableTask;

public abstract class ReaderFragmentCommon extends SubscriptionCheckingFragment implements EngBookListener, IVolumeKeysPressListener, IReaderFragmentMvpView {
    final InterAppUtils interAppUtils = new InterAppUtils();
    final StatisticsHelper statisticsHelper = new StatisticsHelper();
    private final static String logTag = ReaderFragment.class.getSimpleName();
    private final ReaderFragmentCommon.TouchHandler touchHandler = new ReaderFragmentCommon.TouchHandler();
    private final BookEngineErrorMailer bookEngineErrorMailer = new BookEngineErrorMailer();
    /**
     * One retry is allowed before onGiveUp runs. retry() re-invalidates the viewer; giving up logs
     * the error, shows a toast and closes the reader.
     */
    private final RenderErrorHandler renderErrorHandler = new RenderErrorHandler(1);
    private final ReaderFragmentCommon.TapHandler tapHandler = new ReaderFragmentCommon.TapHandler();
    /**
     * The generated presenter binder fills this field through package access, using the instance
     * returned by providePresenter.
     */
    @InjectPresenter ReaderFragmentPresenter presenter;
    private ViewGroup container;
    private PageInfoView pageInfoView;
    private BookViewer bookViewer;
    private View bottomGradientBorder;
    private View topGradientBorder;
    private TextView footNoteText;
    private TextView backToLinkText;
    private View footNotePanel;
    private BookManager bookManager;
    private UserSettings userSettings;
    @Nullable
    private BookInfo bookInfo;
    @Nullable
    private Book currentBook;
    @Nullable
    private PageDrawErrorHandler drawErrorHandler;
    /**
     * Receives every post-draw event from the viewer and forwards it to postDrawListener, which is
     * installed as its delegate.
     */
    private PostDrawForwarder pageInfoController;
    /**
     * Built by setPostDrawEventListener. It may still be null when initReader hands it to
     * pageInfoController, which is why that method also pushes it into the controller.
     */
    private IPostDrawEventListener postDrawListener;
    private HideOffscreenPanelAnimator footNoteAnimator;
    /**
     * Measured in initReader and 0 before that. The footnote animator and the footnote padding in
     * applyFontSettings both depend on it.
     */
    private int screenWidth;
    private SelectedTextActionsMenu textActionsMenu;
    /**
     * The quote whose stored range exactly matches the current selection, or the quote just added.
     * When null, the menu's quote action removes nothing.
     */
    private Quote selectedQuote;
    /**
     * Starts null, so the first updateReaderControlsParameters call always applies the page switch
     * type loaded from settings.
     */
    private PageSwitchType pageSwitchType;
    private boolean volumeKeysPaging = false;
    /**
     * These are defaults only; onAttach overwrites all four from dimension resources.
     */
    private int pageInfoLabelHeight = 0;
    private float tapZoneWidthRatio = 0.25F;
    private int tapZoneMaxWidth = 0;
    private int bottomOffsetForPageInfo = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be looked up before initReader runs, because initReader uses all of
        // them.
        View rootView = inflater.inflate(R.layout.fragment_reader, container, false);

        this.container = rootView.findViewById(R.id.readerContainer);
        pageInfoView = rootView.findViewById(R.id.tvPageInfo);
        bookViewer = rootView.findViewById(R.id.bookViewer);
        bottomGradientBorder = rootView.findViewById(R.id.vGradientBottomBorder);
        topGradientBorder = rootView.findViewById(R.id.vGradientTopBorder);
        footNoteText = rootView.findViewById(R.id.tvFootNote);
        backToLinkText = rootView.findViewById(R.id.tvBackToLink);
        footNotePanel = rootView.findViewById(R.id.scrFootNote);

        initReader();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is later cast to each of these interfaces (to set fullscreen, open a browser,
        // close the reader). Checking here makes a wrong host fail on attach instead of with a
        // ClassCastException during reading.
        if (!(context instanceof IFullScreenSupportingActivity)) {
            throw new RuntimeException(context.toString() + " must implement IFullScreenSupportingActivity");
        }

        if (!(context instanceof IActivityCommonMethods)) {
            throw new RuntimeException(context.toString() + " must implement IActivityCommonMethods");
        }

        if (!(context instanceof IReaderActivity)) {
            throw new RuntimeException(context.toString() + " must implement IReaderActivity");
        }

        if (!(context.getApplicationContext() instanceof App)) {
            throw new RuntimeException(context.getApplicationContext().toString() + " must be instance of App");
        }

        // The book manager and user settings must be set here, before onCreateView, because
        // initReader reads both.
        App app = (App)context.getApplicationContext();
        bookManager = app.getBookManager();
        userSettings = app.getUserSettings();

        pageInfoLabelHeight = context.getResources().getDimensionPixelSize(R.dimen.height_reader_page_info_label);
        bottomOffsetForPageInfo = context.getResources().getDimensionPixelSize(R.dimen.offset_bottom_for_page_info_in_vertical_mode);
        tapZoneMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.max_width_tap_to_switch_page_zone);
        // The tap-zone ratio is stored as a float dimension resource. It is therefore read raw
        // through TypedValue, resolving references, rather than as a pixel size.
        TypedValue buf = new TypedValue();
        getResources().getValue(R.dimen.screen_width_percent_tap_to_switch_page_zone, buf, true);
        tapZoneWidthRatio = buf.getFloat();
    }

    @Override
    public void onDetach() {
        if (bookViewer != null) {
            bookViewer.free();
        }

        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Copies the engine's current position into the book info so the stopped book keeps it.
        // This is skipped when no book is bound.
        if (bookInfo != null && currentBook != null) {
            bookInfo.setReadPosition(currentBook.getReadPosition());

            Log.d(logTag, "onStop: readPosition = " + bookInfo.getReadPosition());
        }

        hideTextActionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (bookManager != null) {
            // Persistence runs asynchronously through the book manager. The manager is null if the
            // fragment was never attached.
            bookManager.saveCurrentBookReadPositionAsync(getContext());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only a visible footnote is saved. A hidden panel stores null, which
            // onViewStateRestored treats as nothing to reveal.
            String footNoteTextValue = footNotePanel.getVisibility() == View.VISIBLE
                    ? footNoteText.getText().toString()
                    : null;

            outState.putString("visible_footnote_text", footNoteTextValue);

            bookEngineErrorMailer.onSaveInstanceState(outState);

            if (drawErrorHandler != null) {
                drawErrorHandler.saveState(outState);
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            String footNoteTextValue = savedInstanceState.getString("visible_footnote_text");
            // footNoteAnimator normally exists here, because initReader runs inside onCreateView
            // and the fragment lifecycle calls onCreateView before onViewStateRestored.
            if (footNoteTextValue != null && footNoteAnimator != null && footNoteText != null) {
                footNoteText.setText(footNoteTextValue);
                footNoteAnimator.revealPanel();
            }

            bookEngineErrorMailer.onViewStateRestored(savedInstanceState);

            if (drawErrorHandler != null) {
                drawErrorHandler.restoreState(savedInstanceState);
            }
        }
    }

    /**
     * Requires every view from onCreateView, plus the manager and settings from onAttach. Order
     * matters: controls and page switch mode are applied first, then the screen is measured. The
     * footnote animator and fonts follow, because they need screenWidth. An already opened book is
     * bound next, and page margins are set last.
     */
    private synchronized void initReader() {
        updateReaderControlsParameters();

        // The label starts empty and is filled once a book is bound and drawn.
        pageInfoView.setText("");
        pageInfoView.setDisplayMode(userSettings.loadPageInfoMode());
        updatePageInfoVisibility();
        pageInfoView.setCurrentPageColor(ContextCompat.getColor(getContext(), R.color.gray_text));
        pageInfoView.setSecondaryColor(ContextCompat.getColor(getContext(), R.color.gray_text));
        // This click listener persists the label's current mode and recomputes visibility. A tap
        // on the spot where a hidden label would be is handled in TouchHandler.onTouchUp instead.
        pageInfoView.setOnClickListener(view -> {
            PageInfoView.PageInfoDisplayMode mode = pageInfoView.getDisplayMode();
            userSettings.savePageInfoMode(mode);
            updatePageInfoVisibility();
        });

        bookViewer.setTapToSwitchPageZoneParams(tapZoneWidthRatio, tapZoneMaxWidth);

        bookViewer.setOnTouchListener(touchHandler);

        pageInfoController = new PostDrawForwarder(pageInfoView);
        pageInfoController.setDelegate(postDrawListener);
        // After each redraw, the page info is refreshed first. Then finishTouch consumes the
        // pending touch flags, clearing search marks or hiding the footnote.
        bookViewer.setPostDrawEventListener(() -> {
            if (pageInfoController != null) {
                pageInfoController.onViewRedrawn();
            }

            touchHandler.finishTouch();
        });

        // Reacts to the engine's render-problem flag by logging once and offering to mail an error
        // report for the current book file.
        drawErrorHandler = new PageDrawErrorHandler(renderErrorHandler) {
            @Override
            public void onHaveProblemsFlagRaised() {
                if (bookInfo == null) {
                    return;
                }

                final String errorMessage = "Ошибка отрисовки страницы (внутри движка)";
                // The stored last error tag means a repeated flag with the same message logs and
                // shows the report dialog only once.
                if (!errorMessage.equals(getLastErrorTag())) {
                    Log.e(logTag, "Engine raised haveProblems flag while rendering page");

                    statisticsHelper.logError(errorMessage, bookInfo, null);
                    setLastErrorTag(errorMessage);
                    // The dialog result is sent only when it is non-null and the fragment still
                    // has an activity at callback time.
                    bookEngineErrorMailer.showDialog(getContext(), 100, bookInfo.getFilePath(), result -> {
                        if (result != null && getActivity() != null) {
                            bookEngineErrorMailer.sendDatas(getActivity(), 100, null, result);
                        }
                    });
                }
            }
        };
        bookViewer.setDrawErrorHandler(drawErrorHandler);

        backToLinkText.setOnClickListener(view -> {
            navigateBack();
        });

        pageSwitchType = userSettings.loadPageSwitchType();
        setPageSwitchType(pageSwitchType);

        ReaderEngineManager readerEngineManager = bookManager.getReaderEngineManager();
        // Two-column layout is pushed to the engine before the book is bound, so the first render
        // uses it.
        readerEngineManager.setTwoColumnsMode(isTwoColumnsMode());

        int screenHeight;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT || wm == null) {
            // full physical screen size in pixels
            Point screenSize = CompatibilityUtils.getScreenSize(getActivity());
            screenHeight = screenSize.y;
            screenWidth = screenSize.x;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(outMetrics);

            // display area reported by the default display's metrics
            screenHeight = outMetrics.heightPixels;
            screenWidth = outMetrics.widthPixels;
        }
        Log.v(logTag, "screenHeight = " + screenHeight + "; screenWidth = " + screenWidth);
        footNoteAnimator = new HideOffscreenPanelAnimator(
                footNotePanel,
                HideOffscreenPanelAnimator.HideDirection.BOTTOM,
                screenWidth,
                getResources().getDimensionPixelSize(R.dimen.height_popup_foot_note_panel),
                400L,
                screenWidth,
                screenHeight
        );

        // Called again here because the footnote padding depends on screenWidth, which was still 0
        // during the earlier call from updateReaderControlsParameters.
        applyFontSettings();

        // The panel starts invisible; showFootNote and state restore reveal it through the
        // animator.
        footNotePanel.setVisibility(View.INVISIBLE);
        footNoteText.setOnClickListener(view -> {
            hideFootNote();
        });

        // If the book is not open yet, binding is skipped here and the viewer has no book.
        currentBook = bookManager.getCurrentBook();
        if (currentBook != null && currentBook.isOpened()) {
            bindCurrentBook();
        }

        applyPageMargins(readerEngineManager);
    }

    /**
     * Converts the saved margin setting for the engine. In portrait it is scaled by width/height;
     * for example, 10 on a 1080x1920 area becomes round(10 * 0.5625) = 6. Landscape uses the
     * setting unchanged.
     */
    private void applyPageMargins(@NonNull ReaderEngineManager readerManager) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Rect screenOuterRect = ViewUtils.calculateScreenSizeExcludingDecorations(activity);
            if (screenOuterRect != null) {
                int pageMarginHorizontal = userSettings.loadPageMargin();
                if (screenOuterRect.height() > screenOuterRect.width()) {
                    // for portrait mode horizontal margins are calculated according to screen rate
                    float widthOverHeightRatio = ((float) screenOuterRect.width()) / screenOuterRect.height();
                    pageMarginHorizontal = Math.round(pageMarginHorizontal * widthOverHeightRatio);
                }

                readerManager.setPageMarginHorizontal(pageMarginHorizontal);
            }

            // Vertical margins come from integer resources and are applied even when the outer
            // screen rect could not be computed.
            readerManager.setPageMarginsVertical(
                    activity.getResources().getInteger(R.integer.page_margin_top),
                    activity.getResources().getInteger(R.integer.page_margin_bottom)
            );
        }
    }

    /**
     * Goes back only when a previous history entry exists and the subscription check does not
     * block its read position. Search marks are then queued to clear on the next redraw.
     */
    private void navigateBack() {
        if (currentBook != null && currentBook.isOpened()) {
            NavigationHistoryPageInfo historyPageInfo = currentBook.getPreviousPageInfoFromNavigationHistory();
            if (historyPageInfo != null && !blockActionForNonSubscribed(currentBook, historyPageInfo.getReadPosition())) {
                currentBook.returnBackInNavigationHistory();
                clearSearchResultsMarksAfterPageRedrawn();
            }
        }
    }

    /**
     * The bookInfo null check makes this run at most once per view, so the viewer is never
     * rebound. The access checker returns true when blockActionForNonSubscribed does not block the
     * page position.
     */
    private void bindCurrentBook() {
        if (bookInfo == null && currentBook != null && currentBook.isOpened()) {
            bookInfo = currentBook.getBookInfo();
            pageInfoView.setBook(currentBook);
            bookViewer.setBook(currentBook);
            bookViewer.setActionAccessChecker((book, pagePosition) -> blockActionForNonSubscribed(currentBook, pagePosition) == false);
            bookViewer.setTapEventDelegate(tapHandler);
            bookViewer.invalidate();
        }
    }

    /**
     * The footnote panel uses the inverted page background, with the page background as its text
     * color, so it contrasts with the page.
     */
    private void applyFontSettings() {
        int pageBackgroundColor = userSettings.loadBackgroundColor();
        int invertedColor = invertColor(pageBackgroundColor);
        footNoteText.setBackgroundColor(invertedColor);
        footNotePanel.setBackgroundColor(invertedColor);
        footNoteText.setTextColor(pageBackgroundColor);

        String fontName = userSettings.loadFontName();
        Typeface tf = AssetsFontsManager.getTypeface(getContext(), fontName, Typeface.ITALIC);
        footNoteText.setTypeface(tf, Typeface.ITALIC);

        int pageMarginPercent = userSettings.loadPageMargin();
        if (pageMarginPercent != 0) {
            // Half of the margin percentage of the screen width goes on each side. For example,
            // width 1080 and margin 10 gives round(1080 / 100 * 10 / 2) = 54 px per side. A margin
            // of 0 leaves the padding from the layout.
            int paddingHorizontal = Math.round(screenWidth / 100F * pageMarginPercent / 2F);
            int currentVerticalPadding = footNoteText.getPaddingTop();
            footNoteText.setPadding(paddingHorizontal, currentVerticalPadding, paddingHorizontal, footNoteText.getPaddingBottom());
        }

        int defaultFontSize = getResources().getDimensionPixelSize(R.dimen.font_size_default);
        int fontSizeDiff = userSettings.loadFontSizeAdjustValue();
        // The size is in pixels: the default size plus the user's adjustment. For example, 42 +
        // (-6) = 36 px.
        footNoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize + fontSizeDiff);

        int textColor = userSettings.loadTextColor();
        backToLinkText.setTextColor(textColor);
    }

    /**
     * Inverts each RGB channel and keeps alpha. For example, opaque white 0xFFFFFFFF becomes
     * opaque black 0xFF000000, and 0x80FF0000 becomes 0x8000FFFF.
     */
    @ColorInt
    private static int invertColor(int color) {
        int alpha = Color.alpha(color);
        int red = 255 - Color.red(color);
        int green = 255 - Color.green(color);
        int blue = 255 - Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * In vertical scroll the label also shows in NONE mode while the book has navigation history.
     * In other modes it shows only when its mode is not NONE. The viewer's bottom offset reserves
     * space only while the label is visible.
     */
    private void updatePageInfoVisibility() {
        if (pageInfoView != null) {
            int visibility = View.GONE;
            int bottomOffset = 0;
            if (pageSwitchType == PageSwitchType.VERTICAL_TEXT_SCROLL) {
                PageInfoView.PageInfoDisplayMode displayMode = pageInfoView.getDisplayMode();
                if (displayMode == PageInfoView.PageInfoDisplayMode.NONE) {
                    if (currentBook != null && currentBook.hasNavigationHistory()) {
                        visibility = View.VISIBLE;
                    }
                } else {
                    visibility = View.VISIBLE;
                }
            } else if (pageInfoView.getDisplayMode() != PageInfoView.PageInfoDisplayMode.NONE) {
                visibility = View.VISIBLE;
            }

            // Gradients are refreshed only when visibility actually changes, to avoid redundant
            // view updates on every redraw.
            if (pageInfoView.getVisibility() != visibility) {
                pageInfoView.setVisibility(visibility);
                updateGradientVisibility();
            }

            if (visibility == View.VISIBLE) {
                bottomOffset = bottomOffsetForPageInfo;
            }

            bookViewer.setBottomOffset(bottomOffset);
        }
    }

    /**
     * The fade borders are shown only in vertical scroll mode and are hidden in every other mode.
     */
    private void updateGradientVisibility() {
        boolean isVerticalMode = bookViewer.getPageSwitchType() == PageSwitchType.VERTICAL_TEXT_SCROLL;
        int gradientsVisibility = isVerticalMode ? View.VISIBLE : View.GONE;

        bottomGradientBorder.setVisibility(gradientsVisibility);
        topGradientBorder.setVisibility(gradientsVisibility);
    }

    /**
     * Replaces any open menu with a new one for the given selection. Coordinates are relative to
     * the viewer, and the positions are engine read positions. sanitizedText is what is copied,
     * shared or handed to the custom action; originalText is what a new quote stores.
     */
    private void showTextActionsMenu(@NonNull String sanitizedText,
                                     final String originalText,
                                     int left,
                                     int top,
                                     int right,
                                     int bottom,
                                     final int startPosition,
                                     final int endPosition) {
        // Without a context or container the menu cannot be shown, so the call is silently
        // dropped.
        if (getContext() == null || container == null) {
            return;
        }

        hideTextActionsMenu();

        Log.v(logTag, "showTextActionsMenu: (" + left + "; " + top + ") - (" + right + "; " + bottom + ")");
        // Quote length in read positions. For example, start 120 and end 135 give length 15.
        final int length = endPosition - startPosition;
        textActionsMenu = new SelectedTextActionsMenu(getContext(), new SelectedTextActionsMenu.ITextActionsCallback() {
            @Override
            public void onCopyTextClicked() {
                if (interAppUtils.copyTextToClipboard(getContext(), sanitizedText)) {
                    clearSelection();

                    Toast.makeText(getContext(), R.string.msg_copied_to_clipboard, Toast.LENGTH_SHORT).show();

                    statisticsHelper.logSelectedTextActions("Копирование текста", sanitizedText);
                }
            }

            @Override
            public void onShareTextClicked() {
                interAppUtils.shareText(getContext(), sanitizedText, getString(R.string.tvShare));

                clearSelection();

                if (bookInfo != null) {
                    statisticsHelper.logTextShareAction(bookInfo, sanitizedText, false);
                }
            }

            @Override
            public void onQuoteClicked(boolean shouldAdd) {
                // Skipping menu item check here that will be set during corresponding call of ITapEventDelegate
                if (currentBook != null) {
                    Log.v(logTag, "onQuoteClicked_" + ((shouldAdd) ? "add" : "delete: ") + " start = " + startPosition + "; length = " + length);
                    if (shouldAdd) {
                        // Adding is asynchronous. The callback marks the selection as a quote and
                        // remembers the stored quote so a later delete can use its id.
                        bookManager.addQuote(currentBook, startPosition, length, originalText, null, quote -> {
                            setSelectionColor(true);

                            selectedQuote = quote;
                            if (bookInfo != null && selectedQuote != null) {
                                statisticsHelper.logQuoteAction("Сохранение цитаты", bookInfo, selectedQuote.getSelectedText());
                            }
                        });
                    } else if (selectedQuote != null) {
                        // Deletion needs the stored quote's id. If selectedQuote is null, the
                        // delete choice does nothing.
                        bookManager.removeQuote(currentBook, selectedQuote.getId(), result -> {
                            setSelectionColor(false);

                            if (bookInfo != null) {
                                statisticsHelper.logQuoteAction("Удаление цитаты", bookInfo, null);
                            }

                            tapHandler.clearTappedQuote();
                            selectedQuote = null;
                        });
                    }

                    // The selection is cleared right away only when adding. When deleting, it
                    // stays until the removal callback finishes.
                    if (shouldAdd) {
                        clearSelection();
                    }
                }
            }

            @Override
            public void onCustomActionClicked() {
                clearSelection();

                ReaderFragmentCommon.this.onCustomActionClicked(sanitizedText);
            }
        });

        boolean isQuote = false;
        if (currentBook != null) {
            // A selection counts as a quote only when an existing quote covers exactly this start
            // and length; a partial overlap gives null.
            selectedQuote = currentBook.getQuoteLocatedAtExactPositionRange(startPosition, length);
            if (selectedQuote != null) {
                isQuote = true;
            }
        }

        setSelectionColor(isQuote);

        // The rect is shifted by the container padding so the menu is positioned in the
        // container's coordinate space.
        textActionsMenu.show(getContext(), container, new Rect(
                        container.getPaddingLeft() + left,
                        container.getPaddingTop() + top,
                        container.getPaddingLeft() + right,
                        container.getPaddingTop() + bottom),
                isQuote);
    }

    /**
     * The engine's selection color is switched only when App.DEBUG is set; otherwise this call
     * changes nothing.
     */
    private void setSelectionColor(boolean isQuote) {
        if (App.DEBUG) {
            bookManager.getReaderEngineManager().updateSelectionColor(isQuote);
        }
    }

    /**
     * Safe to call repeatedly; once the menu is dismissed, the field is cleared.
     */
    private synchronized void hideTextActionsMenu() {
        Log.v(logTag, "hideTextActionsMenu");
        if (textActionsMenu != null) {
            textActionsMenu.dismiss();
            textActionsMenu = null;
        }
    }

    // Override to add custom action to handle it further
    protected void onCustomActionClicked(@NonNull String selectedText) {
    }

    /**
     * Two columns need the resource permission. A value saved by the user overrides the resource
     * default, and a null saved value falls back to that default.
     */
    private boolean isTwoColumnsMode() {
        boolean isTwoColumnModeAllowed = getContext().getResources().getBoolean(R.bool.allow_two_columns_mode);
        if (isTwoColumnModeAllowed) {
            boolean useTwoColumnsModeAsDefault = getContext().getResources().getBoolean(R.bool.use_two_columns_mode_as_default);
            Boolean savedValue = userSettings.loadIsPageTwoColumn();
            return savedValue != null ? savedValue : useTwoColumnsModeAsDefault;
        } else {
            return false;
        }
    }

    /**
     * An empty footnote is ignored. Otherwise the text is replaced and scrolled to the top, and
     * the panel is revealed only if it is currently fully hidden.
     */
    private void showFootNote(@NonNull String footnote) {
        if (footnote.length() > 0) {
            footNoteText.setText(footnote);
            footNotePanel.scrollTo(0, 0);

            if (footNoteAnimator.getState() == HideOffscreenPanelAnimator.PanelState.STATE_IDLE_HIDDEN) {
                // reveal on the next loop pass if the panel is still hidden then
                footNotePanel.post(() -> {
                    // Checked again because the panel state may change between posting and
                    // running.
                    if (footNoteAnimator.getState() == HideOffscreenPanelAnimator.PanelState.STATE_IDLE_HIDDEN) {
                        footNoteAnimator.revealPanel();
                    }
                });

                footNotePanel.postDelayed(() -> {
                    statisticsHelper.logCurrentScreen("Сноска");
                }, 400);
            }
        }
    }

    /**
     * Tap interaction and the reading-screen statistic are restored only when hidePanel reports
     * that it started hiding.
     */
    private void hideFootNote() {
        if (footNoteAnimator != null && footNoteAnimator.hidePanel()) {
            bookViewer.setTapInteractionMode(TapInteractionMode.ALL_INTERACTION);
            statisticsHelper.logCurrentScreen("Чтение книги");
        }
    }

    /**
     * Clears the engine selection only while in selection mode, but always dismisses the actions
     * menu.
     */
    private void clearSelection() {
        if (bookViewer.isInSelectionMode()) {
            bookViewer.clearSelection();
            setSelectionColor(false);
        }

        hideTextActionsMenu();
    }

    /**
     * Search marks are not cleared immediately. The flag makes the next post-draw finishTouch
     * clear them if they are still present.
     */
    public void clearSearchResultsMarksAfterPageRedrawn() {
        if (currentBook != null && currentBook.isSearchResultsMarked()) {
            Log.v(logTag, "clearSearchResultsMarksAfterPageRedrawn");
            touchHandler.markSearchPending();
        }
    }

    public void setPageInfoDisplayMode(@NonNull PageInfoView.PageInfoDisplayMode displayMode) {
        if (pageInfoView != null) {
            pageInfoView.setDisplayMode(displayMode);

            updatePageInfoVisibility();
        }
    }

    /**
     * Reapplies settings that may have changed elsewhere: page switch type (only when it differs),
     * background colors and gradients, page info background, volume-key paging and fonts. A
     * pending fullscreen reveal is discarded first.
     */
    public void updateReaderControlsParameters() {
        touchHandler.resetRevealPending();

        PageSwitchType pageSwitchType = userSettings.loadPageSwitchType();
        if (this.pageSwitchType != pageSwitchType) {
            setPageSwitchType(pageSwitchType);
            this.pageSwitchType = pageSwitchType;
        }

        ReaderEngineManager readerEngineManager = bookManager.getReaderEngineManager();
        int backgroundColor = readerEngineManager.getPageBackgroundColor();
        container.setBackgroundColor(backgroundColor);

        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        int startColor = backgroundColor;
        // Masking off alpha gives the same color fully transparent. For example, 0xFFF5E6C8
        // becomes 0x00F5E6C8, so each border fades from opaque page color to nothing.
        int endColor = backgroundColor & 0x00FFFFFF;
        int[] colors = {startColor, endColor};
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        ViewCompat.setBackground(bottomGradientBorder, gradientDrawable);
        orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        startColor = backgroundColor;
        endColor = backgroundColor & 0x00FFFFFF;
        colors = new int[] {startColor, endColor};
        gradientDrawable = new GradientDrawable(orientation, colors);
        ViewCompat.setBackground(topGradientBorder, gradientDrawable);

        bookViewer.setBackgroundColor(backgroundColor);
        bookViewer.setPageSwitchType(pageSwitchType);
        // In vertical scroll the label sits over text, so it gets the opaque page color; in other
        // modes it stays transparent.
        if (this.pageSwitchType == PageSwitchType.VERTICAL_TEXT_SCROLL) {
            pageInfoView.setBackgroundColor(bookManager.getReaderEngineManager().getPageBackgroundColor());
        } else {
            pageInfoView.setBackgroundColor(Color.TRANSPARENT);
        }

        Boolean volumeKeysFlag = userSettings.loadSwitchPageWithVolumeButtons();
        // A missing (null) setting disables volume-key paging.
        volumeKeysPaging = volumeKeysFlag != null && volumeKeysFlag;

        applyFontSettings();
    }

    /**
     * Pushes the mode to the viewer and the engine. In vertical scroll the label spans the full
     * width with the page background; otherwise it wraps its content on a transparent background.
     */
    public void setPageSwitchType(@NonNull PageSwitchType pageSwitchType) {
        bookViewer.setPageSwitchType(pageSwitchType);
        boolean pageVSParameter = pageSwitchType == PageSwitchType.VERTICAL_TEXT_SCROLL;
        bookManager.getReaderEngineManager().setPageSwitchModeSettings(pageVSParameter);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageInfoView.getLayoutParams();
        if (pageVSParameter) {
            pageInfoView.setBackgroundColor(bookManager.getReaderEngineManager().getPageBackgroundColor());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            pageInfoView.setBackgroundColor(Color.TRANSPARENT);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        pageInfoView.setLayoutParams(layoutParams);
        updateGradientVisibility();
    }

    /**
     * Wraps the given listener so each redraw first refreshes the back-to-link label and page info
     * visibility. The link is shown only when history exists and a previous entry with a page
     * number is available. The wrapper is stored so initReader can install it if the controller
     * does not exist yet.
     */
    public synchronized void setPostDrawEventListener(@Nullable IPostDrawEventListener postDrawEventListener) {
        postDrawListener = () -> {
            if (backToLinkText != null && currentBook != null) {
                boolean backToLinkVisible = currentBook.hasNavigationHistory();
                if (backToLinkVisible) {
                    NavigationHistoryPageInfo historyPageInfo = currentBook.getPreviousPageInfoFromNavigationHistory();
                    if (historyPageInfo != null) {
                        backToLinkText.setText(getString(R.string.tvBackToLink, historyPageInfo.getPageNumber()));
                    } else {
                        backToLinkVisible = false;
                    }
                }

                backToLinkText.setVisibility(backToLinkVisible ? View.VISIBLE : View.GONE);

                updatePageInfoVisibility();
            }

            if (postDrawEventListener != null) {
                postDrawEventListener.onViewRedrawn();
            }
        };

        if (pageInfoController != null) {
            pageInfoController.setDelegate(postDrawListener);
        }
    }

    public void setDefaultTapInteractionMode() {
        bookViewer.setTapInteractionMode(TapInteractionMode.ALL_INTERACTION);
    }

    /**
     * Returns true to consume both key down and key up while volume paging applies, but pages only
     * on ACTION_DOWN. Otherwise it returns false so the system handles the key.
     */
    @Override
    public boolean onVolumeUpPressed(int action) {
        if (currentBook != null && currentBook.isOpened() && volumeKeysPaging && bookViewer != null) {
            if (action == KeyEvent.ACTION_DOWN) {
                touchHandler.markTouchEnded();
                // The access check targets the position just before the current page, where a
                // previous page starts.
                int previousPageReadPosition = currentBook.getReadPosition() - 1;
                boolean subscribedOnly = blockActionForNonSubscribed(currentBook, previousPageReadPosition);
                if (!subscribedOnly) {
                    clearSelection();
                    bookViewer.scrollToPreviousPage();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onVolumeDownPressed(int action) {
        if (currentBook != null && currentBook.isOpened() && volumeKeysPaging && bookViewer != null) {
            if (action == KeyEvent.ACTION_DOWN) {
                touchHandler.markTouchEnded();
                // The access check targets the position just after the current page's end, where
                // the next page starts.
                int nextPageReadPosition = currentBook.getPageEndPosition() + 1;
                boolean subscribedOnly = blockActionForNonSubscribed(currentBook, nextPageReadPosition);
                if (!subscribedOnly) {
                    clearSelection();
                    bookViewer.scrollToNextPage();
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Ignored once the fragment is no longer added.
     */
    @Override
    public synchronized void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID talNotifyId, EngBookMyType.TAL_NOTIFY_RESULT talNotifyResult) {
        Log.v(logTag, "engBookGetMessage: id = " + talNotifyId + "; result = " + talNotifyResult);

        if (!isAdded()) {
            return;
        }

        switch (talNotifyId) {
            // Both a redraw request and a search result arm pending search-mark clearing, notify
            // the viewer when a book is open, and then try to restore fullscreen.
            case NEEDREDRAW:
            case FIND:
                touchHandler.flushSearchMarks();
                if (currentBook != null && currentBook.isOpened()) {
                    bookViewer.onPagesRendered();
                }

                touchHandler.restoreFullscreen();
                break;
            default:
                break;
        }
    }

    @ProvidePresenter
    protected abstract ReaderFragmentPresenter providePresenter();

    /**
     * Bridges RetryableTask to the viewer: retry() invalidates it, and onGiveUp logs at most once
     * per failure, shows a toast and closes the reader.
     */
    class RenderErrorHandler extends RetryableTask {
        private boolean errorReported = false;

        RenderErrorHandler(int retriesLeftCount) {
            super(retriesLeftCount);
        }

        @Override
        public void retry() {
            bookViewer.invalidate();
            // Resetting the flag lets a later give-up after this retry be logged again.
            errorReported = false;
        }

        @Override
        public void onGiveUp(@Nullable Integer errorNumber) {
            if (bookInfo != null && getMessage() != null && !errorReported) {
                errorReported = true;
                statisticsHelper.logError(getMessage(), bookInfo, getException());
            }

            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.err_failed_to_render_page, Toast.LENGTH_LONG).show();

                // An engine error number closes the reader with the engine error dialog; without
                // one, the reader is closed plainly.
                if (errorNumber != null) {
                    ((IReaderActivity) getContext()).closeReaderAndShowEngineErrorDialog(errorNumber.intValue(), null, bookInfo.getFilePath());
                } else {
                    ((IReaderActivity) getContext()).closeReader(true);
                }
            }
        }
    }

    /**
     * Tracks touch state across the redraw cycle with four flags. markTouchEnded arms
     * revealPending, touchEnded and searchMarkPending. The engine message converts
     * searchMarkPending into searchRedrawPending and may restore fullscreen. The post-draw
     * finishTouch then clears marks and hides the footnote.
     */
    class TouchHandler implements IOnTouchEventListener {
        private boolean revealPending = false;
        private boolean searchMarkPending = false;
        private boolean searchRedrawPending = false;
        private boolean touchEnded = false;

        private TouchHandler() {
        }

        @Override
        public void onBeforeTouch(@NonNull View view, @NonNull MotionEvent event) {
            // Any new touch-down closes an open actions menu.
            if (textActionsMenu != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hideTextActionsMenu();
            }

            setSelectionColor(false);
        }

        /**
         * Only ACTION_UP is handled. Taps on a search result's page border zone and taps outside
         * the page mark the touch as ended. Other search-result taps force reading mode and clear
         * the marks. A tap in the bottom label strip switches the label's mode when the label is
         * hidden. Any other tap hides an open footnote or toggles fullscreen.
         */
        @Override
        public void onTouchUp(@NonNull View view, @NonNull MotionEvent event, boolean inPageTap, boolean onSearchResult, boolean onPageBorderZone) {
            Log.d(logTag, "RVTouchUpListener_onTouch");
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (inPageTap) {
                    if (onSearchResult) {
                        if (onPageBorderZone) {
                            markTouchEnded();
                        } else {
                            applyFullscreen(true);
                            if (currentBook != null && currentBook.isSearchResultsMarked()) {
                                clearSearchMarks();
                            }
                        }
                    } else if (event.getY() > view.getHeight() - pageInfoLabelHeight) {
                        if (pageInfoView.getVisibility() != View.VISIBLE) {
                            toggleInfoPanelMode();
                        }
                    } else if (getActivity() != null) {
                        // A footnote that is showing or animating takes priority: the tap closes
                        // it instead of toggling fullscreen.
                        if (footNoteAnimator != null
                                && footNoteAnimator.getState() != HideOffscreenPanelAnimator.PanelState.STATE_IDLE_HIDDEN) {
                            hideFootNote();
                        } else {
                            applyFullscreen(false);
                        }
                    }
                } else {
                    markTouchEnded();
                }
            }
        }

        /**
         * Called for page turns by touch or volume keys so that the next redraw hides the footnote
         * and the engine message can re-enter reading mode.
         */
        void markTouchEnded() {
            touchEnded = true;
            revealPending = true;

            if (currentBook != null && currentBook.isSearchResultsMarked()) {
                searchMarkPending = true;
            }
        }

        private void toggleInfoPanelMode() {
            pageInfoView.switchMode();
            userSettings.savePageInfoMode(pageInfoView.getDisplayMode());

            updatePageInfoVisibility();
        }

        /**
         * With isCheckFromTapUp false, the mode always toggles. With true, it only switches into
         * reading mode when not already there. Reading mode hides controls and allows all taps;
         * leaving it shows controls and blocks taps on the page.
         */
        private void applyFullscreen(boolean isCheckFromTapUp) {
            IReaderInterface readerInterface = (IReaderInterface) getActivity();
            boolean isReadingMode = readerInterface.isReadingMode();
            if (!isCheckFromTapUp || !isReadingMode) {
                isReadingMode = !isReadingMode;
                ((IFullScreenSupportingActivity) getActivity()).setFullscreenMode(isReadingMode);
                readerInterface.setControlsVisibility(!isReadingMode);

                if (isReadingMode) {
                    bookViewer.setTapInteractionMode(TapInteractionMode.ALL_INTERACTION);
                } else {
                    bookViewer.setTapInteractionMode(TapInteractionMode.NO_INTERACTION);
                }
            }
        }

        private void clearSearchMarks() {
            searchMarkPending = false;
            searchRedrawPending = false;

            if (currentBook != null) {
                currentBook.clearSearchResults();
            }
        }

        /**
         * Re-enters reading mode after a marked touch only if the controls are currently shown,
         * and consumes the pending flag.
         */
        void restoreFullscreen() {
            boolean isReadingMode = ((IReaderInterface) getActivity()).isReadingMode();
            if (!isReadingMode && revealPending) {
                applyFullscreen(true);
                revealPending = false;
            }
        }

        /**
         * Run after every redraw. touchEnded is reset each time, so a marked touch hides the
         * footnote at most once.
         */
        void finishTouch() {
            if (searchRedrawPending && currentBook != null && currentBook.isSearchResultsMarked()) {
                clearSearchMarks();
            }

            if (touchEnded) {
                hideFootNote();
            }

            touchEnded = false;
        }

        void resetRevealPending() {
            revealPending = false;
        }

        /**
         * searchMarkPending stays set here; only clearSearchMarks resets it.
         */
        void flushSearchMarks() {
            if (searchMarkPending) {
                markSearchPending();
            }
        }

        void markSearchPending() {
            searchRedrawPending = true;
        }
    }

    /**
     * Receives taps from the viewer and keeps tappedQuote, the quote under the last tap. Every
     * handler except onTextSelected and checkIfQuoteTapped forgets that quote.
     */
    public class TapHandler implements ITapEventDelegate {
        @Nullable private Quote tappedQuote = null;

        private TapHandler() {
        }

        @Override
        public void onExternalLinkTapped(@NonNull String externalLink) {
            // Invalid URLs are reported with a toast and logged as an error instead of being
            // opened.
            if (URLUtil.isValidUrl(externalLink)) {
                ((IActivityCommonMethods) getActivity()).openBrowser(externalLink);

                if (bookInfo != null) {
                    statisticsHelper.logExternalLinkOpen(bookInfo);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.err_invalid_link), Toast.LENGTH_SHORT).show();

                if (bookInfo != null) {
                    statisticsHelper.logError("Нерабочие ссылки", bookInfo, null);
                }
            }

            tappedQuote = null;
        }

        @Override
        public void onFootnoteTapped(@NonNull String footnote) {
            if (currentBook != null) {
                statisticsHelper.logBookNavigateEvent(currentBook.getBookInfo(), "Переход по сноскам");
            }
            showFootNote(footnote);
            // While a footnote is showing, the viewer only reacts to footnote taps; hideFootNote
            // restores full interaction.
            bookViewer.setTapInteractionMode(TapInteractionMode.ONLY_FOOTNOTES_INTERACTION);

            tappedQuote = null;
        }

        @Override
        public void onTextSelected(@NonNull String selection,
                                   @NonNull String originalPossiblyForeignSelection,
                                   int left,
                                   int top,
                                   int right,
                                   int bottom,
                                   int startPosition,
                                   int endPosition,
                                   boolean touchEnded) {
            // a selection without any whitespace is replaced by the original text fragment
            String text = originalPossiblyForeignSelection;
            // Any space, carriage return or newline keeps the selection as the menu text;
            // otherwise the original fragment is used.
            if (selection.indexOf(' ') >= 0 || selection.indexOf('\r') >= 0 || selection.indexOf('\n') >= 0) {
                text = selection;
            }

            Log.v(logTag, "Selected text: " + selection);

            // The end of a touch ends quote editing. During a drag, a tapped quote whose bounds
            // changed is resized.
            if (touchEnded) {
                tappedQuote = null;
            } else if (currentBook != null && tappedQuote != null) {
                if (tappedQuote.getPosition() != startPosition
                        || tappedQuote.getEndPosition() != endPosition) {
                    // Update quote bounds if needed
                    Log.v(logTag, "Existing quote to be updated: " + tappedQuote.getSelectedText());
                    // Values are captured as finals for the asynchronous update callback.
                    final Long id = tappedQuote.getId();
                    final int selectedTextLength = endPosition - startPosition;
                    final String selectionCopy = text;
                    if (id != null) {
                        bookManager.updateQuote(currentBook, id, startPosition, selectedTextLength, text, tappedQuote.getUserComment(), quote -> {
                            Log.v(logTag, "updateQuote: " + (tappedQuote != null ? tappedQuote.getId() : "null") + ",  " + id);
                            // Applies the result only if the same quote is still tapped, so a late
                            // callback for an earlier quote is ignored.
                            if (tappedQuote != null && tappedQuote.getId() != null && id.longValue() == tappedQuote.getId().longValue()) {
                                setSelectionColor(true);
                                tappedQuote = quote;
                                if (textActionsMenu != null) {
                                    textActionsMenu.setQuoteItemChecked(true);
                                }
                                showTextActionsMenu(selectionCopy, selection, left, top, right, bottom, startPosition, endPosition);
                            }
                        });
                    }
                }
            }

            // The menu is shown immediately for every selection, even when the quote update above
            // is still pending.
            showTextActionsMenu(text, selection, left, top, right, bottom, startPosition, endPosition);
        }

        @Override
        public void onTextSelectionCleared(@NonNull String selection) {
            statisticsHelper.logSelectedTextActions("Снятие выделения", selection);

            tappedQuote = null;
        }

        /**
         * Remembers the quote at the tapped position, or null, and selects its full range when one
         * exists. Returning true signals the tap hit a quote.
         */
        @Override
        public boolean checkIfQuoteTapped(int readPosition) {
            if (currentBook != null) {
                tappedQuote = currentBook.getQuoteAtReadPosition(readPosition);
                if (tappedQuote != null) {
                    setSelectionColor(true);
                    bookViewer.setSelection(tappedQuote.getPosition(), tappedQuote.getEndPosition());
                    return true;
                }
            }

            return false;
        }

        /**
         * Opens the image viewer for the tapped image, passing its id, the previous screen tag and
         * the background color from settings.
         */
        @Override
        public void onImageLongTap(@NonNull String imagePosition) {
            if (getContext() != null) {
                Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                intent.putExtra("image_id", imagePosition);
                intent.putExtra("previous_screen_tag", "Чтение книги");
                intent.putExtra("background_color", userSettings.loadImageViewerBackgroundColor());
                startActivity(intent);
            }

            if (currentBook != null) {
                statisticsHelper.logOpenBookPictureViewer(currentBook.getBookInfo());
            }

            tappedQuote = null;
        }

        /**
         * Used after a quote is deleted so a later drag does not try to update the removed quote.
         */
        void clearTappedQuote() {
            tappedQuote = null;
        }
    }
}
