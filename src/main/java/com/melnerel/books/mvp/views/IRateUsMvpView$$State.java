/*
 * Keeps view state for IRateUsMvpView, which declares no commands, so nothing here ever adds to
 * viewCommands and restoreState returns without replaying anything.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;

import java.util.Set;

public class IRateUsMvpView$$State extends MvpViewState<IRateUsMvpView> implements IRateUsMvpView {
    private ViewCommands<IRateUsMvpView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(IRateUsMvpView view, Set<ViewCommand<IRateUsMvpView>> currentState) {
        if (viewCommands.isEmpty()) {
            return;
        }
        viewCommands.reapply(view, currentState);
    }
}
