package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.files.FileChooser;

import java.util.List;
import java.util.Set;

/**
 * Book List view for Mobile and TV devices. Provides basic interface methods.
 */
public interface IBookListViewCommon extends IInfoMessageSupportingMvpView {
    /**
     * Called when book list data have been modified and we need to reload current view.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void reloadBookList(boolean scrollToTop);

    /**
     * Request to open reader screen with given target book.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openBook(@NonNull final BookInfo book);

    /**
     * Update selection state of books with given IDs (<i>bookIds</i>) and all books between first selected item
     * (<i>fromPosition</i>) and new one. Also display/hide delete multiple items panel.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onBooksSelected(@NonNull final Set<Long> bookIds, int fromPosition, boolean isSelectionEnabled);

    /**
     * Enable/disable UI elements in view related to multi delete mode.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setEditBookListModeEnabled(boolean enabled);

    /**
     * Display confirmation dialog for removing {@code size} selected items. If {@code scrollToPosition} is not null,
     * then open book item corresponding to this index.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showMultiDeleteConfirmationDialog(int size, @Nullable final String scrollToPosition);

    /**
     * Called when single book have been removed from all views.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onBookRemoved(final long bookId, final long serverId);

    /**
     * Called when multiple books are removed from the view, probably as a result of bulk deletion.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onBooksDeleted(@NonNull final Set<Integer> indices);

    /**
     * Display or hide progress spinner in {@code ContinueReadingBlock}.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void refreshContinueReadingBlock(@Nullable final BookInfo book, boolean isVisible);

    /**
     * Uses SkipStrategy, so the call reaches only views attached at that moment and is never
     * replayed to a view that attaches later.
     */
    @StateStrategyType(SkipStrategy.class)
    void setLastReadBookBlockEnabled(boolean enabled);

    /**
     * Set visibility of footer with indeterminate progress indicator.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showFooterProgressIndicator(boolean isVisible);

    /**
     * Kept with AddToEndSingleStrategy, so only the latest visibility value is replayed when a
     * view reattaches.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setProcessingPanelVisibility(boolean isVisible);

    /**
     * Shows or hides the edit-mode button depending on whether the user is signed in; only the
     * latest value is kept for replay.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void updateEditModeButtonVisibility(boolean isUserSignedIn);

    /**
     * Set visibility of empty list panel or enable or disable it, based on value of {@code canLoadMoreDataFrom3rdParty}.
     *
     * @param listIsEmpty - whether book list is empty or not
     * @param canLoadMoreDataFrom3rdParty - whether to update this panel with additional information on clicking on it
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setEmptyListPanelVisibility(boolean listIsEmpty, boolean canLoadMoreDataFrom3rdParty);

    /**
     * Open file picker dialog for choosing file types specified in parameter <i>fileTypes</i>.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openFilePicker(@NonNull final FileChooser fileChooser, @NonNull final String[] fileTypes);

    /**
     * Takes a nullable list, so implementations must handle null as well as an empty list; only
     * the last loaded list is kept in the view state for replay.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onBookListLoaded(@Nullable final List<BookInfo> bookInfo);
}
