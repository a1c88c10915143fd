/*
 * Records each call made on the book list view as a command object and forwards it to every
 * attached view, so a view that attaches later or is recreated can have the calls replayed. Each
 * interface method builds its command and hands it to viewCommands through beforeApply. Then, only
 * if views are attached, it marks the command in each view's current state, calls the view, and
 * finishes with afterApply. restoreState replays the stored commands to a newly attached view, and
 * each command's apply makes the same view call and marks itself there. The strategy class given
 * in each command constructor decides whether a call is kept for replay, replaces an older command
 * of its class, or is not stored at all.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.files.FileChooser;

import java.util.List;
import java.util.Set;

/**
 * Implements IBookListView itself, so a presenter can call it as if it were the view. mViews and
 * getCurrentState come from MvpViewState.
 */
public class IBookListView$$State extends MvpViewState<IBookListView> implements IBookListView {

    /**
     * Single queue of commands kept for replay, shared by all attached views. What stays in it is
     * decided by each command's strategy in beforeApply and afterApply.
     */
    private ViewCommands<IBookListView> viewCommands = new ViewCommands<IBookListView>();

    @Override
    public void restoreState(IBookListView view, Set<ViewCommand<IBookListView>> currentState) {
        // Nothing is queued, either because nothing was stored or because every stored one-shot
        // command has already run, so there is nothing to replay.
        if (viewCommands.isEmpty()) {
            return;
        }

        // reapply goes through the queued commands for this view. Each command's apply adds itself
        // to currentState, so the same view does not get a command twice.
        viewCommands.reapply(view, currentState);
    }

    /**
     * One-shot through OneExecutionStateStrategy. With no view attached, the command waits in
     * viewCommands and runs on the next restore. With views attached, it runs now and afterApply
     * removes it, so the message is not shown again when the view is recreated.
     */
    @Override
    public void showMessage(int msgResourceId, boolean isShortDuration) {
        ShowMessageCommand command = new ShowMessageCommand(msgResourceId, isShortDuration);
        // beforeApply runs first so that the command is stored even when no view is attached and
        // the method returns below.
        viewCommands.beforeApply(command);

        // With no views the method returns before afterApply, so a one-shot command stays queued
        // until a view attaches.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            // The command is marked before the call, so a restore running for this view will not
            // apply it again.
            getCurrentState(view).add(command);
            view.showMessage(msgResourceId, isShortDuration);
        }

        // afterApply lets the strategy drop the command after every attached view has it. For
        // OneExecutionStateStrategy, this removes it from the queue.
        viewCommands.afterApply(command);
    }

    /**
     * Follows the same flow as the resource-id overload. It uses its own command class, although
     * both commands carry the tag showMessage.
     */
    @Override
    public void showMessage(String message, boolean isShortDuration) {
        ShowMessage1Command command = new ShowMessage1Command(message, isShortDuration);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.showMessage(message, isShortDuration);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so the list is reloaded once per call and not again on recreation. If no view is
     * attached, scrollToTop is replayed exactly as given.
     */
    @Override
    public void reloadBookList(boolean scrollToTop) {
        ReloadBookListCommand command = new ReloadBookListCommand(scrollToTop);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.reloadBookList(scrollToTop);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so recreating the view does not open the book again. The book object is held by
     * reference until the command runs.
     */
    @Override
    public void openBook(BookInfo book) {
        OpenBookCommand command = new OpenBookCommand(book);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.openBook(book);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses AddToEndSingleStrategy, so a new call removes any queued OnBooksSelectedCommand and
     * appends this one, and a restored view gets only the latest selection. The set is stored by
     * reference, so changes made to it after the call show up on replay.
     */
    @Override
    public void onBooksSelected(Set<Long> bookIds, int fromPosition, boolean isSelectionEnabled) {
        OnBooksSelectedCommand command = new OnBooksSelectedCommand(bookIds, fromPosition, isSelectionEnabled);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onBooksSelected(bookIds, fromPosition, isSelectionEnabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Only the last value is kept. For example, enabling and then disabling leaves just the
     * disable command queued, so a restored view starts with edit mode off.
     */
    @Override
    public void setEditBookListModeEnabled(boolean enabled) {
        SetEditBookListModeEnabledCommand command = new SetEditBookListModeEnabledCommand(enabled);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.setEditBookListModeEnabled(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so the confirmation dialog is not shown again after recreation unless this method
     * is called again.
     */
    @Override
    public void showMultiDeleteConfirmationDialog(int size, String scrollToPosition) {
        ShowMultiDeleteConfirmationDialogCommand command = new ShowMultiDeleteConfirmationDialogCommand(size, scrollToPosition);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.showMultiDeleteConfirmationDialog(size, scrollToPosition);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot event: each removal is applied once, and a removal made while no view is attached
     * is applied when one attaches.
     */
    @Override
    public void onBookRemoved(long bookId, long serverId) {
        OnBookRemovedCommand command = new OnBookRemovedCommand(bookId, serverId);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onBookRemoved(bookId, serverId);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The last deleted-index set replaces any earlier one in the queue and stays there, so a
     * restored view receives that set again.
     */
    @Override
    public void onBooksDeleted(Set<Integer> indices) {
        OnBooksDeletedCommand command = new OnBooksDeletedCommand(indices);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onBooksDeleted(indices);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Only the latest book and visibility pair is queued; a restored view gets that pair.
     */
    @Override
    public void refreshContinueReadingBlock(BookInfo book, boolean isVisible) {
        RefreshContinueReadingBlockCommand command = new RefreshContinueReadingBlockCommand(book, isVisible);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.refreshContinueReadingBlock(book, isVisible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * SkipStrategy stores nothing in beforeApply. The call therefore reaches only views attached
     * right now, and a view that attaches later never receives it.
     */
    @Override
    public void setLastReadBookBlockEnabled(boolean enabled) {
        SetLastReadBookBlockEnabledCommand command = new SetLastReadBookBlockEnabledCommand(enabled);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.setLastReadBookBlockEnabled(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Last value wins on restore. For example, calling true then false queues only false.
     */
    @Override
    public void showFooterProgressIndicator(boolean isVisible) {
        ShowFooterProgressIndicatorCommand command = new ShowFooterProgressIndicatorCommand(isVisible);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.showFooterProgressIndicator(isVisible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Same replace-and-append rule as the other visibility calls, so a restored view shows the
     * panel as last requested.
     */
    @Override
    public void setProcessingPanelVisibility(boolean isVisible) {
        SetProcessingPanelVisibilityCommand command = new SetProcessingPanelVisibilityCommand(isVisible);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.setProcessingPanelVisibility(isVisible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Only the most recent signed-in flag is replayed to a restored view.
     */
    @Override
    public void updateEditModeButtonVisibility(boolean isUserSignedIn) {
        UpdateEditModeButtonVisibilityCommand command = new UpdateEditModeButtonVisibilityCommand(isUserSignedIn);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.updateEditModeButtonVisibility(isUserSignedIn);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Both flags travel together in one command, and only the latest pair is kept.
     */
    @Override
    public void setEmptyListPanelVisibility(boolean listIsEmpty, boolean canLoadMoreDataFrom3rdParty) {
        SetEmptyListPanelVisibilityCommand command = new SetEmptyListPanelVisibilityCommand(listIsEmpty, canLoadMoreDataFrom3rdParty);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.setEmptyListPanelVisibility(listIsEmpty, canLoadMoreDataFrom3rdParty);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so the picker does not reopen when the view is recreated. The fileTypes array is
     * stored by reference.
     */
    @Override
    public void openFilePicker(FileChooser fileChooser, String[] fileTypes) {
        OpenFilePickerCommand command = new OpenFilePickerCommand(fileChooser, fileTypes);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.openFilePicker(fileChooser, fileTypes);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Only the newest list stays queued, so a restored view is filled with the last loaded list.
     * The list is stored by reference.
     */
    @Override
    public void onBookListLoaded(List<BookInfo> bookInfo) {
        OnBookListLoadedCommand command = new OnBookListLoadedCommand(bookInfo);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onBookListLoaded(bookInfo);
        }

        viewCommands.afterApply(command);
    }

    /**
     * A restored view gets the latest screen state, for example STATE_SYNCHRONIZING if no later
     * call changed it.
     */
    @Override
    public void changeBookListState(BookListScreenState state) {
        ChangeBookListStateCommand command = new ChangeBookListStateCommand(state);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.changeBookListState(state);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Each update replaces the previous one in the queue, so only the latest progress list is
     * replayed.
     */
    @Override
    public void onBookDownloadsProgressUpdated(List<BookInfo> books) {
        OnBookDownloadsProgressUpdatedCommand command = new OnBookDownloadsProgressUpdatedCommand(books);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onBookDownloadsProgressUpdated(books);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a finished download is reported once and not again after recreation.
     */
    @Override
    public void onCloudBookDownloadFinished(BookInfo book) {
        OnCloudBookDownloadFinishedCommand command = new OnCloudBookDownloadFinishedCommand(book);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onCloudBookDownloadFinished(book);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Each of the permission callbacks below is one-shot, so an action resumed after a permission
     * answer runs once, even if the view is recreated.
     */
    @Override
    public void onPermissionGrantedToDeleteCloudBook(BookInfo book) {
        OnPermissionGrantedToDeleteCloudBookCommand command = new OnPermissionGrantedToDeleteCloudBookCommand(book);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onPermissionGrantedToDeleteCloudBook(book);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries no arguments; each call queues a separate command when no view is attached.
     */
    @Override
    public void onPermissionGrantedToDeleteSelectedCloudBooks() {
        OnPermissionGrantedToDeleteSelectedCloudBooksCommand command = new OnPermissionGrantedToDeleteSelectedCloudBooksCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onPermissionGrantedToDeleteSelectedCloudBooks();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a download resumed after a permission answer is not started a second time on
     * recreation.
     */
    @Override
    public void onPermissionGrantedToDownloadBook(BookInfo book) {
        OnPermissionGrantedToDownloadBookCommand command = new OnPermissionGrantedToDownloadBookCommand(book);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onPermissionGrantedToDownloadBook(book);
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a sync resumed after a permission answer is not started again on recreation.
     */
    @Override
    public void onPermissionGrantedToSyncData() {
        OnPermissionGrantedToSyncDataCommand command = new OnPermissionGrantedToSyncDataCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.onPermissionGrantedToSyncData();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot dialog. firstSelectedItemTitle is passed on unchanged, including when it is null.
     */
    @Override
    public void showCloudMultiDeleteConfirmationDialog(int itemCount, String firstSelectedItemTitle) {
        ShowCloudMultiDeleteConfirmationDialogCommand command = new ShowCloudMultiDeleteConfirmationDialogCommand(itemCount, firstSelectedItemTitle);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IBookListView view : mViews) {
            getCurrentState(view).add(command);
            view.showCloudMultiDeleteConfirmationDialog(itemCount, firstSelectedItemTitle);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the arguments of one call. The tag and strategy class go to ViewCommand, and the
     * strategies use the command to find and remove it in the queue.
     */
    public class ShowMessageCommand extends ViewCommand<IBookListView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IBookListView mvpView) {
            // Reached on replay: calls the view and then marks itself in that view's current
            // state, so a later reapply on the same view skips it. Every command class below does
            // the same.
            mvpView.showMessage(msgResourceId, isShortDuration);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * A separate class keeps the String overload apart from the resource-id overload, although
     * their tags are the same.
     */
    public class ShowMessage1Command extends ViewCommand<IBookListView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.showMessage(message, isShortDuration);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ReloadBookListCommand extends ViewCommand<IBookListView> {
        public final boolean scrollToTop;

        ReloadBookListCommand(boolean scrollToTop) {
            super("reloadBookList", OneExecutionStateStrategy.class);
            this.scrollToTop = scrollToTop;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.reloadBookList(scrollToTop);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OpenBookCommand extends ViewCommand<IBookListView> {
        public final BookInfo book;

        OpenBookCommand(BookInfo book) {
            super("openBook", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.openBook(book);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * AddToEndSingleStrategy matches queued commands by class, so an older OnBooksSelectedCommand
     * is replaced whatever its bookIds or fromPosition.
     */
    public class OnBooksSelectedCommand extends ViewCommand<IBookListView> {
        public final Set<Long> bookIds;
        public final int fromPosition;
        public final boolean isSelectionEnabled;

        OnBooksSelectedCommand(Set<Long> bookIds, int fromPosition, boolean isSelectionEnabled) {
            super("onBooksSelected", AddToEndSingleStrategy.class);
            this.bookIds = bookIds;
            this.fromPosition = fromPosition;
            this.isSelectionEnabled = isSelectionEnabled;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onBooksSelected(bookIds, fromPosition, isSelectionEnabled);

            getCurrentState(mvpView).add(this);
        }
    }

    public class SetEditBookListModeEnabledCommand extends ViewCommand<IBookListView> {
        public final boolean enabled;

        SetEditBookListModeEnabledCommand(boolean enabled) {
            super("setEditBookListModeEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.setEditBookListModeEnabled(enabled);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Replayed at most until its first run, after which OneExecutionStateStrategy drops it.
     */
    public class ShowMultiDeleteConfirmationDialogCommand extends ViewCommand<IBookListView> {
        public final int size;
        public final String scrollToPosition;

        ShowMultiDeleteConfirmationDialogCommand(int size, String scrollToPosition) {
            super("showMultiDeleteConfirmationDialog", OneExecutionStateStrategy.class);
            this.size = size;
            this.scrollToPosition = scrollToPosition;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.showMultiDeleteConfirmationDialog(size, scrollToPosition);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnBookRemovedCommand extends ViewCommand<IBookListView> {
        public final long bookId;
        public final long serverId;

        OnBookRemovedCommand(long bookId, long serverId) {
            super("onBookRemoved", OneExecutionStateStrategy.class);
            this.bookId = bookId;
            this.serverId = serverId;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onBookRemoved(bookId, serverId);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The indices set is the caller's own set, not a copy.
     */
    public class OnBooksDeletedCommand extends ViewCommand<IBookListView> {
        public final Set<Integer> indices;

        OnBooksDeletedCommand(Set<Integer> indices) {
            super("onBooksDeleted", AddToEndSingleStrategy.class);
            this.indices = indices;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onBooksDeleted(indices);

            getCurrentState(mvpView).add(this);
        }
    }

    public class RefreshContinueReadingBlockCommand extends ViewCommand<IBookListView> {
        public final BookInfo book;
        public final boolean isVisible;

        RefreshContinueReadingBlockCommand(BookInfo book, boolean isVisible) {
            super("refreshContinueReadingBlock", AddToEndSingleStrategy.class);
            this.book = book;
            this.isVisible = isVisible;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.refreshContinueReadingBlock(book, isVisible);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Built with SkipStrategy, so it is never kept in viewCommands. Its apply is only used if a
     * strategy that stores it were chosen here.
     */
    public class SetLastReadBookBlockEnabledCommand extends ViewCommand<IBookListView> {
        public final boolean enabled;

        SetLastReadBookBlockEnabledCommand(boolean enabled) {
            super("setLastReadBookBlockEnabled", SkipStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.setLastReadBookBlockEnabled(enabled);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowFooterProgressIndicatorCommand extends ViewCommand<IBookListView> {
        public final boolean isVisible;

        ShowFooterProgressIndicatorCommand(boolean isVisible) {
            super("showFooterProgressIndicator", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.showFooterProgressIndicator(isVisible);

            getCurrentState(mvpView).add(this);
        }
    }

    public class SetProcessingPanelVisibilityCommand extends ViewCommand<IBookListView> {
        public final boolean isVisible;

        SetProcessingPanelVisibilityCommand(boolean isVisible) {
            super("setProcessingPanelVisibility", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.setProcessingPanelVisibility(isVisible);

            getCurrentState(mvpView).add(this);
        }
    }

    public class UpdateEditModeButtonVisibilityCommand extends ViewCommand<IBookListView> {
        public final boolean isUserSignedIn;

        UpdateEditModeButtonVisibilityCommand(boolean isUserSignedIn) {
            super("updateEditModeButtonVisibility", AddToEndSingleStrategy.class);
            this.isUserSignedIn = isUserSignedIn;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.updateEditModeButtonVisibility(isUserSignedIn);

            getCurrentState(mvpView).add(this);
        }
    }

    public class SetEmptyListPanelVisibilityCommand extends ViewCommand<IBookListView> {
        public final boolean listIsEmpty;
        public final boolean canLoadMoreDataFrom3rdParty;

        SetEmptyListPanelVisibilityCommand(boolean listIsEmpty, boolean canLoadMoreDataFrom3rdParty) {
            super("setEmptyListPanelVisibility", AddToEndSingleStrategy.class);
            this.listIsEmpty = listIsEmpty;
            this.canLoadMoreDataFrom3rdParty = canLoadMoreDataFrom3rdParty;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.setEmptyListPanelVisibility(listIsEmpty, canLoadMoreDataFrom3rdParty);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Both fields keep the caller's references; the array is not copied.
     */
    public class OpenFilePickerCommand extends ViewCommand<IBookListView> {
        public final FileChooser fileChooser;
        public final String[] fileTypes;

        OpenFilePickerCommand(FileChooser fileChooser, String[] fileTypes) {
            super("openFilePicker", OneExecutionStateStrategy.class);
            this.fileChooser = fileChooser;
            this.fileTypes = fileTypes;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.openFilePicker(fileChooser, fileTypes);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the caller's list itself, so the replayed content is whatever the list holds at replay
     * time.
     */
    public class OnBookListLoadedCommand extends ViewCommand<IBookListView> {
        public final List<BookInfo> bookInfo;

        OnBookListLoadedCommand(List<BookInfo> bookInfo) {
            super("onBookListLoaded", AddToEndSingleStrategy.class);
            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onBookListLoaded(bookInfo);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ChangeBookListStateCommand extends ViewCommand<IBookListView> {
        public final BookListScreenState state;

        ChangeBookListStateCommand(BookListScreenState state) {
            super("changeBookListState", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.changeBookListState(state);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnBookDownloadsProgressUpdatedCommand extends ViewCommand<IBookListView> {
        public final List<BookInfo> books;

        OnBookDownloadsProgressUpdatedCommand(List<BookInfo> books) {
            super("onBookDownloadsProgressUpdated", AddToEndSingleStrategy.class);
            this.books = books;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onBookDownloadsProgressUpdated(books);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnCloudBookDownloadFinishedCommand extends ViewCommand<IBookListView> {
        public final BookInfo book;

        OnCloudBookDownloadFinishedCommand(BookInfo book) {
            super("onCloudBookDownloadFinished", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onCloudBookDownloadFinished(book);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnPermissionGrantedToDeleteCloudBookCommand extends ViewCommand<IBookListView> {
        public final BookInfo book;

        OnPermissionGrantedToDeleteCloudBookCommand(BookInfo book) {
            super("onPermissionGrantedToDeleteCloudBook", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onPermissionGrantedToDeleteCloudBook(book);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries no data. Two queued instances are separate commands, and each runs once.
     */
    public class OnPermissionGrantedToDeleteSelectedCloudBooksCommand extends ViewCommand<IBookListView> {
        OnPermissionGrantedToDeleteSelectedCloudBooksCommand() {
            super("onPermissionGrantedToDeleteSelectedCloudBooks", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onPermissionGrantedToDeleteSelectedCloudBooks();

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnPermissionGrantedToDownloadBookCommand extends ViewCommand<IBookListView> {
        public final BookInfo book;

        OnPermissionGrantedToDownloadBookCommand(BookInfo book) {
            super("onPermissionGrantedToDownloadBook", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onPermissionGrantedToDownloadBook(book);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnPermissionGrantedToSyncDataCommand extends ViewCommand<IBookListView> {
        OnPermissionGrantedToSyncDataCommand() {
            super("onPermissionGrantedToSyncData", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.onPermissionGrantedToSyncData();

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowCloudMultiDeleteConfirmationDialogCommand extends ViewCommand<IBookListView> {
        public final int itemCount;
        public final String firstSelectedItemTitle;

        ShowCloudMultiDeleteConfirmationDialogCommand(int itemCount, String firstSelectedItemTitle) {
            super("showCloudMultiDeleteConfirmationDialog", OneExecutionStateStrategy.class);
            this.itemCount = itemCount;
            this.firstSelectedItemTitle = firstSelectedItemTitle;
        }

        @Override
        public void apply(IBookListView mvpView) {
            mvpView.showCloudMultiDeleteConfirmationDialog(itemCount, firstSelectedItemTitle);

            getCurrentState(mvpView).add(this);
        }
    }
}
