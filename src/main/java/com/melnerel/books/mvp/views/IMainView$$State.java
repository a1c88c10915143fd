/*
 * Turns each call on the main screen view into a command object, passes it to every attached view,
 * and keeps a queue so that a view attaching later can be brought to the same state. Each
 * IMainView method builds its command and lets that command's strategy update the shared
 * viewCommands queue through beforeApply. It then records the command in each attached view's
 * current state, calls the view, and lets the strategy finish through afterApply. restoreState
 * replays the queue through each command's apply, skipping commands a view has already seen. The
 * strategy class given to each command decides what the queue keeps: the latest of a kind, one
 * pending delivery, nothing, or only that command.
 */
package com.melnerel.books.mvp.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.views.ViewLocation;

import java.util.List;
import java.util.Set;

/**
 * Stands in for the real view, so callers can issue view calls whether or not any IMainView is
 * currently attached.
 */
public class IMainView$$State extends MvpViewState<IMainView> implements IMainView {

    /**
     * Queue shared by all views; only the strategies decide what stays in it, and restoreState
     * reads it to catch up a view that attaches after the calls were made.
     */
    private ViewCommands<IMainView> viewCommands = new ViewCommands<>();

    /**
     * Receives a view and the set of commands that view has already seen; reapply runs each queued
     * command missing from that set, so commands are not delivered twice to the same view.
     */
    @Override
    public void restoreState(IMainView view, Set<ViewCommand<IMainView>> currentState) {
        // With nothing queued there is nothing to replay.
        if (viewCommands.isEmpty()) {
            return;
        }

        viewCommands.reapply(view, currentState);
    }

    /**
     * The pattern here repeats in every forwarding method below, with only the command class and
     * arguments changing.
     */
    @Override
    public void showRemoveRemotelyDeletedBooks(List<BookInfo> remoteDeletedBooks) {
        ShowRemoveRemotelyDeletedBooksCommand command = new ShowRemoveRemotelyDeletedBooksCommand(remoteDeletedBooks);
        // The strategy acts on the queue first, so a command that must wait for a view is stored
        // even when no view is attached.
        viewCommands.beforeApply(command);

        // With no view attached, afterApply is skipped, so the queue stays as beforeApply left it
        // and restoreState delivers the command later if the strategy kept it.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            // Marking the command as seen before the call means a later restoreState for this view
            // finds it in the set and does not run it again.
            getCurrentState(view).add(command);
            view.showRemoveRemotelyDeletedBooks(remoteDeletedBooks);
        }

        // Runs after every attached view has received the call; strategies that hold a command
        // only until delivery drop it here.
        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy removes any earlier command of this class from the queue before
     * adding this one, so a later view receives only the most recent list.
     */
    public class ShowRemoveRemotelyDeletedBooksCommand extends ViewCommand<IMainView> {
        /**
         * Keeps the list reference it was given, so a replay shows that list as it stands at
         * replay time.
         */
        public final List<BookInfo> remotelyDeletedBooks;

        ShowRemoveRemotelyDeletedBooksCommand(List<BookInfo> remoteDeletedBooks)
        {
            // The first argument is the command's tag, and the second is the strategy class that
            // viewCommands applies to this command.
            super("showRemoveRemotelyDeletedBooks",
                    AddToEndSingleStrategy.class);
            this.remotelyDeletedBooks = remoteDeletedBooks;
        }

        /**
         * Called during restoreState replay; it repeats the original call with the saved arguments
         * and then records the command as seen by this view.
         */
        @Override
        public void apply(IMainView view)
        {
            view.showRemoveRemotelyDeletedBooks(remotelyDeletedBooks);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void dismissDialog() {
        DismissDialogCommand command = new DismissDialogCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.dismissDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy keeps the last dismiss request queued, so a view that attaches later
     * also closes its dialog.
     */
    public class DismissDialogCommand extends ViewCommand<IMainView> {
        DismissDialogCommand()
        {
            super("dismissDialog",
                    AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IMainView view)
        {
            view.dismissDialog();
            getCurrentState(view).add(this);
        }
    }

    /**
     * If no view is attached, the command stays queued and runs when restoreState replays it to
     * the next view.
     */
    @Override
    public void processIntentRequest(Intent intent, int reason) {
        ProcessIntentRequestCommand command = new ProcessIntentRequestCommand(intent, reason);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.processIntentRequest(intent, reason);
        }

        viewCommands.afterApply(command);
    }

    /**
     * OneExecutionStateStrategy adds the command in beforeApply and removes it in afterApply. For
     * example, a call with no view leaves it queued; the next attaching view runs it through
     * reapply, and afterApply then removes it, so it runs once.
     */
    public class ProcessIntentRequestCommand extends ViewCommand<IMainView> {
        public final Intent intent;
        /**
         * Holds the reason argument and passes it back in the same position on replay.
         */
        public final int requestCode;

        ProcessIntentRequestCommand(Intent intent, int reason)
        {
            super("processIntentRequest",
                    OneExecutionStateStrategy.class);
            this.intent = intent;
            this.requestCode = reason;
        }

        @Override
        public void apply(IMainView view)
        {
            view.processIntentRequest(intent, requestCode);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setDonateAndRateUsButtonsVisibility(boolean show) {
        SetDonateAndRateUsButtonsVisibilityCommand command = new SetDonateAndRateUsButtonsVisibilityCommand(show);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.setDonateAndRateUsButtonsVisibility(show);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Only the latest visibility survives: calls with true and then false leave just the false
     * command queued, so a new view hides the buttons.
     */
    public class SetDonateAndRateUsButtonsVisibilityCommand extends ViewCommand<IMainView> {
        public final boolean visible;

        SetDonateAndRateUsButtonsVisibilityCommand(boolean visible)
        {
            super("setDonateAndRateUsButtonsVisibility",
                    AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(IMainView view)
        {
            view.setDonateAndRateUsButtonsVisibility(visible);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onDatabaseImportFinished() {
        OnDatabaseImportFinishedCommand command = new OnDatabaseImportFinishedCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.onDatabaseImportFinished();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-time notice, kept until a view receives it and then removed from the queue.
     */
    public class OnDatabaseImportFinishedCommand extends ViewCommand<IMainView> {
        OnDatabaseImportFinishedCommand()
        {
            super("onDatabaseImportFinished",
                    OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMainView view)
        {
            view.onDatabaseImportFinished();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onBookOpened() {
        OnBookOpenedCommand command = new OnBookOpenedCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.onBookOpened();
        }

        viewCommands.afterApply(command);
    }

    /**
     * SkipStrategy does nothing in beforeApply or afterApply, so this command is never queued. A
     * call made while no view is attached is lost, and restoreState does not replay it.
     */
    public class OnBookOpenedCommand extends ViewCommand<IMainView> {
        OnBookOpenedCommand()
        {
            super("onBookOpened",
                    SkipStrategy.class);
        }

        @Override
        public void apply(IMainView view)
        {
            view.onBookOpened();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setLoadingScreenVisibility(boolean visible, boolean hideAnimated) {
        SetLoadingScreenVisibilityCommand command = new SetLoadingScreenVisibilityCommand(visible, hideAnimated);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.setLoadingScreenVisibility(visible, hideAnimated);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Both flags travel together; since only the latest command of this class stays queued, a
     * later view gets the final visibility and animation choice.
     */
    public class SetLoadingScreenVisibilityCommand extends ViewCommand<IMainView> {
        public final boolean visible;
        public final boolean hideAnimated;

        SetLoadingScreenVisibilityCommand(boolean visible, boolean hideAnimated)
        {
            super("setLoadingScreenVisibility",
                    AddToEndSingleStrategy.class);
            this.visible = visible;
            this.hideAnimated = hideAnimated;
        }

        @Override
        public void apply(IMainView view)
        {
            view.setLoadingScreenVisibility(visible, hideAnimated);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showOpeningBookFragment(BookInfo bookInfo, ViewLocation openingBookImageViewLocation, Drawable openingBookImage) {
        ShowOpeningBookFragmentCommand command = new ShowOpeningBookFragmentCommand(bookInfo, openingBookImageViewLocation, openingBookImage);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showOpeningBookFragment(bookInfo, openingBookImageViewLocation, openingBookImage);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the Drawable and location only until one delivery; after afterApply removes the
     * command, these references are no longer held by the queue.
     */
    public class ShowOpeningBookFragmentCommand extends ViewCommand<IMainView> {
        public final BookInfo bookInfo;
        public final ViewLocation openingBookImageViewLocation;
        public final Drawable openingBookImage;

        ShowOpeningBookFragmentCommand(BookInfo bookInfo, ViewLocation openingBookImageViewLocation, Drawable openingBookImage)
        {
            super("showOpeningBookFragment",
                    OneExecutionStateStrategy.class);
            this.bookInfo = bookInfo;
            this.openingBookImageViewLocation = openingBookImageViewLocation;
            this.openingBookImage = openingBookImage;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showOpeningBookFragment(bookInfo, openingBookImageViewLocation, openingBookImage);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void hideOpeningBookFragment() {
        HideOpeningBookFragmentCommand command = new HideOpeningBookFragmentCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.hideOpeningBookFragment();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queued until delivered once, so hiding the fragment is not lost when no view is attached at
     * call time.
     */
    public class HideOpeningBookFragmentCommand extends ViewCommand<IMainView> {
        HideOpeningBookFragmentCommand()
        {
            super("hideOpeningBookFragment",
                    OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMainView view)
        {
            view.hideOpeningBookFragment();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showPromo(Intent args) {
        ShowPromoCommand command = new ShowPromoCommand(args);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showPromo(args);
        }

        viewCommands.afterApply(command);
    }

    /**
     * With SkipStrategy, the promo is shown only by views attached at the moment of the call.
     */
    public class ShowPromoCommand extends ViewCommand<IMainView> {
        public final Intent intent;

        ShowPromoCommand(Intent intent)
        {
            super("showPromo",
                    SkipStrategy.class);
            this.intent = intent;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showPromo(intent);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void shouldOpenInPdfApp(BookInfo book) {
        ShouldOpenInPdfAppCommand command = new ShouldOpenInPdfAppCommand(book);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.shouldOpenInPdfApp(book);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Delivered only to views attached at call time; the queue never holds it.
     */
    public class ShouldOpenInPdfAppCommand extends ViewCommand<IMainView> {
        public final BookInfo book;

        ShouldOpenInPdfAppCommand(BookInfo book)
        {
            super("shouldOpenInPdfApp",
                    SkipStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(IMainView view)
        {
            view.shouldOpenInPdfApp(book);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showLoadingProgress(int percentsProgress) {
        ShowLoadingProgressCommand command = new ShowLoadingProgressCommand(percentsProgress);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showLoadingProgress(percentsProgress);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Progress updates replace one another in the queue: after calls with 10, 40 and 90, only the
     * 90 command remains, so a late view jumps straight to 90 percent.
     */
    public class ShowLoadingProgressCommand extends ViewCommand<IMainView> {
        public final int progress;

        ShowLoadingProgressCommand(int percentsProgress)
        {
            super("showLoadingProgress",
                    AddToEndSingleStrategy.class);
            this.progress = percentsProgress;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showLoadingProgress(progress);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void openReaderScreen(String fromScreenStatsTag) {
        OpenReaderScreenCommand command = new OpenReaderScreenCommand(fromScreenStatsTag);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.openReaderScreen(fromScreenStatsTag);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The stats tag is stored so that a delayed delivery opens the reader with the same tag.
     */
    public class OpenReaderScreenCommand extends ViewCommand<IMainView> {
        public final String fromScreenStatsTag;

        OpenReaderScreenCommand(String fromScreenStatsTag)
        {
            super("openReaderScreen",
                    OneExecutionStateStrategy.class);
            this.fromScreenStatsTag = fromScreenStatsTag;
        }

        @Override
        public void apply(IMainView view)
        {
            view.openReaderScreen(fromScreenStatsTag);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showImportLocalFilesRequest() {
        ShowImportLocalFilesRequestCommand command = new ShowImportLocalFilesRequestCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showImportLocalFilesRequest();
        }

        viewCommands.afterApply(command);
    }

    /**
     * SkipStrategy: the import request reaches only currently attached views.
     */
    public class ShowImportLocalFilesRequestCommand extends ViewCommand<IMainView> {
        ShowImportLocalFilesRequestCommand()
        {
            super("showImportLocalFilesRequest",
                    SkipStrategy.class);
        }

        @Override
        public void apply(IMainView view)
        {
            view.showImportLocalFilesRequest();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onShowOpenAlreadyImportedBookDialog(BookInfo existingBook) {
        OnShowOpenAlreadyImportedBookDialogCommand command = new OnShowOpenAlreadyImportedBookDialogCommand(existingBook);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.onShowOpenAlreadyImportedBookDialog(existingBook);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Held until one view shows the dialog for the saved book, then removed.
     */
    public class OnShowOpenAlreadyImportedBookDialogCommand extends ViewCommand<IMainView> {
        public final BookInfo existingBook;

        OnShowOpenAlreadyImportedBookDialogCommand(BookInfo existingBook)
        {
            super("onShowOpenAlreadyImportedBookDialog",
                    OneExecutionStateStrategy.class);
            this.existingBook = existingBook;
        }

        @Override
        public void apply(IMainView view)
        {
            view.onShowOpenAlreadyImportedBookDialog(existingBook);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onFileOpenedFromChromeDownloadNotification() {
        OnFileOpenedFromChromeDownloadNotificationCommand command = new OnFileOpenedFromChromeDownloadNotificationCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.onFileOpenedFromChromeDownloadNotification();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-time event with no arguments, queued until the first delivery.
     */
    public class OnFileOpenedFromChromeDownloadNotificationCommand extends ViewCommand<IMainView> {
        OnFileOpenedFromChromeDownloadNotificationCommand()
        {
            super("onFileOpenedFromChromeDownloadNotification",
                    OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMainView view)
        {
            view.onFileOpenedFromChromeDownloadNotification();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void openBook(BookInfo book) {
        OpenBookCommand command = new OpenBookCommand(book);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.openBook(book);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queued until delivered, so a book opened while no view is attached opens in the next
     * attached view.
     */
    public class OpenBookCommand extends ViewCommand<IMainView> {
        public final BookInfo bookInfo;

        OpenBookCommand(BookInfo bookInfo)
        {
            super("openBook",
                    OneExecutionStateStrategy.class);
            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(IMainView view)
        {
            view.openBook(bookInfo);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showSendEngineErrorDialog(int errorCode, String msgException, String bookPath) {
        ShowSendEngineErrorDialogCommand command = new ShowSendEngineErrorDialogCommand(errorCode, msgException, bookPath);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showSendEngineErrorDialog(errorCode, msgException, bookPath);
        }

        viewCommands.afterApply(command);
    }

    /**
     * All three error details are kept so the dialog can be built unchanged on delayed delivery.
     */
    public class ShowSendEngineErrorDialogCommand extends ViewCommand<IMainView> {
        public final int errorCode;
        public final String msgException;
        public final String bookPath;

        ShowSendEngineErrorDialogCommand(int errorCode, String msgException, String bookPath)
        {
            super("showSendEngineErrorDialog",
                    OneExecutionStateStrategy.class);
            this.errorCode = errorCode;
            this.msgException = msgException;
            this.bookPath = bookPath;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showSendEngineErrorDialog(errorCode, msgException, bookPath);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void openLibraryScreen() {
        OpenLibraryScreenCommand command = new OpenLibraryScreenCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.openLibraryScreen();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queued until one view opens the library screen, then dropped.
     */
    public class OpenLibraryScreenCommand extends ViewCommand<IMainView> {
        OpenLibraryScreenCommand()
        {
            super("openLibraryScreen",
                    OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMainView view)
        {
            view.openLibraryScreen();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showMessage(int msgResourceId, boolean isShortDuration) {
        ShowMessageCommand command = new ShowMessageCommand(msgResourceId, isShortDuration);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showMessage(msgResourceId, isShortDuration);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds a resource id rather than text; the view resolves the message when the command is
     * applied.
     */
    public class ShowMessageCommand extends ViewCommand<IMainView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration)
        {
            super("showMessage",
                    OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showMessage(msgResourceId, isShortDuration);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showMessage(String message, boolean isShortDuration) {
        ShowMessage1Command command = new ShowMessage1Command(message, isShortDuration);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showMessage(message, isShortDuration);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Separate class for the String overload, so the queue treats it as a distinct command even
     * though both overloads use the tag showMessage.
     */
    public class ShowMessage1Command extends ViewCommand<IMainView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration)
        {
            super("showMessage",
                    OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showMessage(message, isShortDuration);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showAppMigrationReminder(AppMigrationScreensParams params, int nDaysToReport) {
        ShowAppMigrationReminderCommand command = new ShowAppMigrationReminderCommand(params, nDaysToReport);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showAppMigrationReminder(params, nDaysToReport);
        }

        viewCommands.afterApply(command);
    }

    /**
     * dialogType receives the nDaysToReport argument and is passed back in that same position on
     * replay.
     */
    public class ShowAppMigrationReminderCommand extends ViewCommand<IMainView> {
        public final AppMigrationScreensParams params;
        public final int dialogType;

        ShowAppMigrationReminderCommand(AppMigrationScreensParams params, int dialogType)
        {
            super("showAppMigrationReminder",
                    OneExecutionStateStrategy.class);
            this.params = params;
            this.dialogType = dialogType;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showAppMigrationReminder(params, dialogType);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showAppMigrationDetailsDialog(AppMigrationScreensParams params) {
        ShowAppMigrationDetailsDialogCommand command = new ShowAppMigrationDetailsDialogCommand(params);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showAppMigrationDetailsDialog(params);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queued until one view shows the details dialog, then removed.
     */
    public class ShowAppMigrationDetailsDialogCommand extends ViewCommand<IMainView> {
        public final AppMigrationScreensParams params;

        ShowAppMigrationDetailsDialogCommand(AppMigrationScreensParams params)
        {
            super("showAppMigrationDetailsDialog",
                    OneExecutionStateStrategy.class);
            this.params = params;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showAppMigrationDetailsDialog(params);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showAppMigrationBanner(AppMigrationScreensParams bannerParams) {
        ShowAppMigrationBannerCommand command = new ShowAppMigrationBannerCommand(bannerParams);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(IMainView view : mViews) {
            getCurrentState(view).add(command);
            view.showAppMigrationBanner(bannerParams);
        }

        viewCommands.afterApply(command);
    }

    /**
     * SingleStateStrategy clears the whole queue and leaves only this command. For example, after
     * a loading-screen command and a pending openBook, a banner call leaves just the banner, so a
     * view attaching afterwards receives neither earlier command.
     */
    public class ShowAppMigrationBannerCommand extends ViewCommand<IMainView> {
        public final AppMigrationScreensParams bannerParams;

        ShowAppMigrationBannerCommand(AppMigrationScreensParams bannerParams)
        {
            super("showAppMigrationBanner",
                    SingleStateStrategy.class);
            this.bannerParams = bannerParams;
        }

        @Override
        public void apply(IMainView view)
        {
            view.showAppMigrationBanner(bannerParams);
            getCurrentState(view).add(this);
        }
    }

}
