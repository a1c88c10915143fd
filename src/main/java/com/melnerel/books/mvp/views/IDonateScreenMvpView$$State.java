/*
 * Sits between the presenter and the donate screen views. Each interface call is wrapped in a
 * command object, queued in viewCommands under its strategy, and then run on every attached view.
 * Each view's current-state set records the commands that view already received, so restoreState
 * can replay to a newly attached view only the queued commands it has not yet seen.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.melnerel.books.data.donate.Product;

import java.util.List;
import java.util.Set;

public class IDonateScreenMvpView$$State extends MvpViewState<IDonateScreenMvpView> implements IDonateScreenMvpView
{
    /**
     * One queue shared by all four methods and all attached views; whatever it holds after a call
     * is what restoreState later replays.
     */
    private ViewCommands<IDonateScreenMvpView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(IDonateScreenMvpView view, Set<ViewCommand<IDonateScreenMvpView>> currentState)
    {
        // An empty queue means there is nothing to replay, so reapply is skipped altogether.
        if (viewCommands.isEmpty())
        {
            return;
        }

        // currentState lists the commands this view already got, so reapply can skip those and
        // deliver only the rest.
        viewCommands.reapply(view, currentState);
    }

    public void populateProductsInfo(List<Product> allProducts)
    {
        PopulateProductsInfoCommand populateProductsInfoCommand = new PopulateProductsInfoCommand(allProducts);
        // The command is queued before any view is checked, so the product list is kept even when
        // no view is attached. Under AddToEndSingleStrategy a later call replaces the earlier
        // populateProductsInfo entry instead of adding a second one.
        viewCommands.beforeApply(populateProductsInfoCommand);

        // With no view attached the method returns before afterApply, so the command stays queued
        // for the next restoreState.
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(IDonateScreenMvpView view : mViews)
        {
            // Marking the command as received before the call keeps a later restoreState from
            // delivering it to this view a second time.
            getCurrentState(view).add(populateProductsInfoCommand);
            view.populateProductsInfo(allProducts);
        }

        // Runs once, after every view has the command; this is where the strategy may remove it
        // from the queue, which is how OneExecutionStateStrategy commands run only once.
        viewCommands.afterApply(populateProductsInfoCommand);
    }

    public void onProductPurchased()
    {
        // Example: a purchase that completes while the screen is detached queues this command.
        // Because the early return skips afterApply, the next view to attach receives
        // onProductPurchased through restoreState.
        OnProductPurchasedCommand onProductPurchasedCommand = new OnProductPurchasedCommand();
        viewCommands.beforeApply(onProductPurchasedCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(IDonateScreenMvpView view : mViews)
        {
            getCurrentState(view).add(onProductPurchasedCommand);
            view.onProductPurchased();
        }

        viewCommands.afterApply(onProductPurchasedCommand);
    }

    public void showMessage(int msgResourceId, boolean isShortDuration)
    {
        // Each call builds a new command object, so two identical messages become two separate
        // queue entries.
        ShowMessageCommand showMessageCommand = new ShowMessageCommand(msgResourceId, isShortDuration);
        viewCommands.beforeApply(showMessageCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(IDonateScreenMvpView view : mViews)
        {
            getCurrentState(view).add(showMessageCommand);
            view.showMessage(msgResourceId, isShortDuration);
        }

        viewCommands.afterApply(showMessageCommand);
    }

    public void showMessage(String message, boolean isShortDuration)
    {
        // Text overload; its command carries the same "showMessage" tag as the resource-id
        // overload, so any tag-based matching treats the two as one kind.
        ShowMessage1Command showMessage1Command = new ShowMessage1Command(message, isShortDuration);
        viewCommands.beforeApply(showMessage1Command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(IDonateScreenMvpView view : mViews)
        {
            getCurrentState(view).add(showMessage1Command);
            view.showMessage(message, isShortDuration);
        }

        viewCommands.afterApply(showMessage1Command);
    }

    /**
     * Holds the arguments of one call so it can be replayed later. The list reference is stored as
     * passed, so later changes to that list also appear on replay.
     */
    public class PopulateProductsInfoCommand extends ViewCommand<IDonateScreenMvpView>
    {
        public final List<Product> allProducts;

        PopulateProductsInfoCommand(List<Product> allProducts)
        {
            // The tag together with AddToEndSingleStrategy keeps only the latest product list in
            // the queue.
            super("populateProductsInfo", AddToEndSingleStrategy.class);
            this.allProducts = allProducts;
        }

        @Override
        public void apply(IDonateScreenMvpView mvpView)
        {
            mvpView.populateProductsInfo(allProducts);
            // apply is the replay path; like the live path, it records itself in the view's state,
            // but here it does so after calling the view.
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnProductPurchasedCommand extends ViewCommand<IDonateScreenMvpView>
    {
        OnProductPurchasedCommand()
        {
            // One-execution command: it should reach each view once and then leave the queue.
            super("onProductPurchased", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IDonateScreenMvpView mvpView)
        {
            mvpView.onProductPurchased();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowMessageCommand extends ViewCommand<IDonateScreenMvpView>
    {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration)
        {
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IDonateScreenMvpView mvpView)
        {
            mvpView.showMessage(msgResourceId, isShortDuration);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowMessage1Command extends ViewCommand<IDonateScreenMvpView>
    {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration)
        {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IDonateScreenMvpView mvpView)
        {
            mvpView.showMessage(message, isShortDuration);
            getCurrentState(mvpView).add(this);
        }
    }
}
