/*
 * Keeps view state for IReaderFragmentMvpView, which declares no methods, so nothing here queues a
 * command and restoreState takes the early return whenever it runs.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;

import java.util.Set;

public class IReaderFragmentMvpView$$State extends MvpViewState<IReaderFragmentMvpView> implements IReaderFragmentMvpView {
    private ViewCommands<IReaderFragmentMvpView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(IReaderFragmentMvpView view, Set<ViewCommand<IReaderFragmentMvpView>> currentState) {
        if (viewCommands.isEmpty()) {
            return;
        }
        viewCommands.reapply(view, currentState);
    }
}
