/*
 * Forwards collected export data to attached views as a one-time command. The call is queued
 * first, run on every attached view, and recorded in each view's state; if no view is attached, it
 * stays queued so restoreState can deliver it later.
 */
package com.melnerel.books.mvp.views;

import android.content.Intent;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Set;

public class IExportUserDataMvpView$$State extends MvpViewState<IExportUserDataMvpView> implements IExportUserDataMvpView
{
    private ViewCommands<IExportUserDataMvpView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(IExportUserDataMvpView view, Set<ViewCommand<IExportUserDataMvpView>> currentState)
    {
        if (viewCommands.isEmpty())
        {
            return;
        }

        viewCommands.reapply(view, currentState);
    }

    public void onDataCollected(Intent intentData)
    {
        OnDataCollectedCommand onDataCollectedCommand = new OnDataCollectedCommand(intentData);
        // The Intent, which may be null, is stored in the command before any view check, so it is
        // not lost while no view is attached.
        viewCommands.beforeApply(onDataCollectedCommand);

        if (mViews == null || mViews.isEmpty())
        {
            // Leaving here skips afterApply, so the data waits in the queue for the next attached
            // view.
            return;
        }

        for(IExportUserDataMvpView view : mViews)
        {
            getCurrentState(view).add(onDataCollectedCommand);
            view.onDataCollected(intentData);
        }

        viewCommands.afterApply(onDataCollectedCommand);
    }

    public class OnDataCollectedCommand extends ViewCommand<IExportUserDataMvpView>
    {
        public final Intent data;

        OnDataCollectedCommand(Intent data)
        {
            // One-execution strategy: the data is meant to be handed over once rather than kept as
            // screen state.
            super("onDataCollected", OneExecutionStateStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(IExportUserDataMvpView mvpView)
        {
            mvpView.onDataCollected(data);
            getCurrentState(mvpView).add(this);
        }
    }
}
