/*
 * Triggers the cat animation on attached views through a one-time command. The call is queued, run
 * on each attached view and recorded in that view's state; with no view attached it stays queued,
 * so restoreState starts the animation on the next attached view.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Set;

public class IInteractiveCatMvpView$$State extends MvpViewState<IInteractiveCatMvpView> implements IInteractiveCatMvpView
{
    private ViewCommands<IInteractiveCatMvpView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(IInteractiveCatMvpView view, Set<ViewCommand<IInteractiveCatMvpView>> currentState)
    {
        if (viewCommands.isEmpty())
        {
            return;
        }

        viewCommands.reapply(view, currentState);
    }

    public void startCatInteraction()
    {
        StartCatInteractionCommand startCatInteractionCommand = new StartCatInteractionCommand();
        // The command carries no arguments, and each call queues a fresh instance before any view
        // is checked.
        viewCommands.beforeApply(startCatInteractionCommand);

        if (mViews == null || mViews.isEmpty())
        {
            // Returning before afterApply keeps the request queued instead of dropping it.
            return;
        }

        for(IInteractiveCatMvpView view : mViews)
        {
            getCurrentState(view).add(startCatInteractionCommand);
            view.startCatInteraction();
        }

        viewCommands.afterApply(startCatInteractionCommand);
    }

    public class StartCatInteractionCommand extends ViewCommand<IInteractiveCatMvpView>
    {
        StartCatInteractionCommand()
        {
            // One-execution: the animation start is not kept as lasting state after delivery.
            super("startCatInteraction", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IInteractiveCatMvpView mvpView)
        {
            mvpView.startCatInteraction();
            // Recorded after the call so a later restoreState does not start the animation again
            // on this view.
            getCurrentState(mvpView).add(this);
        }
    }
}
