/*
 * Turns each ISearchTextView call into a command, hands it to its strategy, sends it to every
 * attached view and later replays stored commands through restoreState. Results, empty-label
 * visibility and searching mode use AddToEndSingleStrategy, so only the latest call of each is
 * kept and a recreated view shows the current search screen. Closing the screen and clearing the
 * input use SkipStrategy and are never stored.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.melnerel.books.data.book.TextSearchResult;

import java.util.List;
import java.util.Set;

public class ISearchTextView$$State extends MvpViewState<ISearchTextView> implements ISearchTextView {
    /**
     * Holds at most one stored command for each AddToEndSingle method; the skip commands never
     * enter it.
     */
    private ViewCommands<ISearchTextView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(ISearchTextView view, Set<ViewCommand<ISearchTextView>> currentState) {
        // An empty queue leaves nothing to replay; otherwise reapply runs the stored commands that
        // currentState shows the view has not yet received.
        if (viewCommands.isEmpty()) {
            return;
        }
        viewCommands.reapply(view, currentState);
    }

    @Override
    public void onSearchResultsAvailable(List<TextSearchResult> results) {
        OnSearchResultsAvailableCommand onSearchResultsAvailableCommand = new OnSearchResultsAvailableCommand(results);
        // Replaces any earlier results command: after calls with list A and then list B, only B is
        // stored and replayed to a view that attaches later; a null list is stored the same way.
        viewCommands.beforeApply(onSearchResultsAvailableCommand);

        if (mViews == null || mViews.isEmpty()) {
            // With no view attached, the stored command waits for restoreState; afterApply is
            // skipped, and AddToEndSingleStrategy does not need it.
            return;
        }
        for (ISearchTextView view : mViews) {
            getCurrentState(view).add(onSearchResultsAvailableCommand);
            view.onSearchResultsAvailable(results);
        }

        // AddToEndSingleStrategy keeps the command after delivery, so later views still receive
        // the latest results.
        viewCommands.afterApply(onSearchResultsAvailableCommand);
    }

    @Override
    public void setEmptyListLabelVisibility(boolean visible) {
        SetEmptyListLabelVisibilityCommand setEmptyListLabelVisibilityCommand = new SetEmptyListLabelVisibilityCommand(visible);
        viewCommands.beforeApply(setEmptyListLabelVisibilityCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ISearchTextView view : mViews) {
            getCurrentState(view).add(setEmptyListLabelVisibilityCommand);
            view.setEmptyListLabelVisibility(visible);
        }

        viewCommands.afterApply(setEmptyListLabelVisibilityCommand);
    }

    @Override
    public void setIsSearchingViewMode(boolean isSearching) {
        SetIsSearchingViewModeCommand setIsSearchingViewModeCommand = new SetIsSearchingViewModeCommand(isSearching);
        // A searching flag of true followed by false leaves only false stored, so a recreated view
        // comes back out of searching mode.
        viewCommands.beforeApply(setIsSearchingViewModeCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ISearchTextView view : mViews) {
            getCurrentState(view).add(setIsSearchingViewModeCommand);
            view.setIsSearchingViewMode(isSearching);
        }

        viewCommands.afterApply(setIsSearchingViewModeCommand);
    }

    @Override
    public void closeScreen(boolean resultOk) {
        CloseScreenCommand closeScreenCommand = new CloseScreenCommand(resultOk);
        // SkipStrategy stores nothing, so a close request made while no view is attached is lost
        // rather than replayed.
        viewCommands.beforeApply(closeScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ISearchTextView view : mViews) {
            // The command is still recorded in the view's current state, although it never sits in
            // the replay queue.
            getCurrentState(view).add(closeScreenCommand);
            view.closeScreen(resultOk);
        }

        viewCommands.afterApply(closeScreenCommand);
    }

    @Override
    public void onClearSearchInput() {
        OnClearSearchInputCommand onClearSearchInputCommand = new OnClearSearchInputCommand();
        // As with closeScreen, a cleared input is delivered only to the views attached at this
        // moment.
        viewCommands.beforeApply(onClearSearchInputCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ISearchTextView view : mViews) {
            getCurrentState(view).add(onClearSearchInputCommand);
            view.onClearSearchInput();
        }

        viewCommands.afterApply(onClearSearchInputCommand);
    }

    /**
     * Each command keeps its call's arguments and is tagged with the method name; for
     * AddToEndSingle commands this tag is what lets a new call replace the previous one.
     */
    public class OnSearchResultsAvailableCommand extends ViewCommand<ISearchTextView> {
        public final List<TextSearchResult> results;

        OnSearchResultsAvailableCommand(List<TextSearchResult> results) {
            super("onSearchResultsAvailable", AddToEndSingleStrategy.class);
            this.results = results;
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            // Re-delivers the stored list to a restored view and marks it as received there.
            mvpView.onSearchResultsAvailable(results);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetEmptyListLabelVisibilityCommand extends ViewCommand<ISearchTextView> {
        public final boolean isVisible;

        SetEmptyListLabelVisibilityCommand(boolean isVisible) {
            super("setEmptyListLabelVisibility", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.setEmptyListLabelVisibility(isVisible);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetIsSearchingViewModeCommand extends ViewCommand<ISearchTextView> {
        public final boolean isSearching;

        SetIsSearchingViewModeCommand(boolean isSearching) {
            super("setIsSearchingViewMode", AddToEndSingleStrategy.class);
            this.isSearching = isSearching;
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.setIsSearchingViewMode(isSearching);
            getCurrentState(mvpView).add(this);
        }
    }

    public class CloseScreenCommand extends ViewCommand<ISearchTextView> {
        public final boolean setResultOk;

        CloseScreenCommand(boolean setResultOk) {
            super("closeScreen", SkipStrategy.class);
            this.setResultOk = setResultOk;
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.closeScreen(setResultOk);
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnClearSearchInputCommand extends ViewCommand<ISearchTextView> {
        OnClearSearchInputCommand() {
            super("onClearSearchInput", SkipStrategy.class);
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.onClearSearchInput();
            getCurrentState(mvpView).add(this);
        }
    }
}
