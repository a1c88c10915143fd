/*
 * Wraps each app-migration call on IReaderMvpView in a command, lets the command's strategy store
 * it and forwards it to every attached view. restoreState later replays stored commands to a view
 * that attaches. The reminder and the details dialog run once through OneExecutionStateStrategy.
 * The banner uses SingleStateStrategy, which replaces everything stored with itself.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.melnerel.books.api.AppMigrationScreensParams;

import java.util.Set;

public class IReaderMvpView$$State extends MvpViewState<IReaderMvpView> implements IReaderMvpView {
    /**
     * Holds the commands queued for attached views; a banner call can empty it.
     */
    private ViewCommands<IReaderMvpView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(IReaderMvpView view, Set<ViewCommand<IReaderMvpView>> currentState) {
        if (viewCommands.isEmpty()) {
            return;
        }
        viewCommands.reapply(view, currentState);
    }

    @Override
    public void showAppMigrationReminder(AppMigrationScreensParams params, int status) {
        ShowAppMigrationReminderCommand showAppMigrationReminderCommand = new ShowAppMigrationReminderCommand(params, status);
        // The command is stored before the view check, so a reminder requested with no view
        // attached survives the early return and is shown on the next restoreState.
        viewCommands.beforeApply(showAppMigrationReminderCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (IReaderMvpView view : mViews) {
            getCurrentState(view).add(showAppMigrationReminderCommand);
            view.showAppMigrationReminder(params, status);
        }

        // Drops the one-shot command after all attached views have run it.
        viewCommands.afterApply(showAppMigrationReminderCommand);
    }

    @Override
    public void showAppMigrationDetailsDialog(AppMigrationScreensParams params) {
        ShowAppMigrationDetailsDialogCommand showAppMigrationDetailsDialogCommand = new ShowAppMigrationDetailsDialogCommand(params);
        viewCommands.beforeApply(showAppMigrationDetailsDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (IReaderMvpView view : mViews) {
            getCurrentState(view).add(showAppMigrationDetailsDialogCommand);
            view.showAppMigrationDetailsDialog(params);
        }

        viewCommands.afterApply(showAppMigrationDetailsDialogCommand);
    }

    @Override
    public void showAppMigrationBanner(AppMigrationScreensParams bannerParams) {
        ShowAppMigrationBannerCommand showAppMigrationBannerCommand = new ShowAppMigrationBannerCommand(bannerParams);
        // SingleStateStrategy clears every stored command before keeping this one: if a reminder
        // is queued while detached and a banner call follows, only the banner is left to replay.
        viewCommands.beforeApply(showAppMigrationBannerCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (IReaderMvpView view : mViews) {
            // The command is recorded in the view's current state first, so restoring this view
            // does not show the banner twice.
            getCurrentState(view).add(showAppMigrationBannerCommand);
            view.showAppMigrationBanner(bannerParams);
        }

        // SingleStateStrategy keeps the banner stored after delivery, so each view that attaches
        // later is shown it again.
        viewCommands.afterApply(showAppMigrationBannerCommand);
    }

    public class ShowAppMigrationReminderCommand extends ViewCommand<IReaderMvpView> {
        public final AppMigrationScreensParams params;
        /**
         * Carries the status argument passed to showAppMigrationReminder.
         */
        public final int dialogType;

        ShowAppMigrationReminderCommand(AppMigrationScreensParams params, int dialogType) {
            super("showAppMigrationReminder", OneExecutionStateStrategy.class);
            this.params = params;
            this.dialogType = dialogType;
        }

        @Override
        public void apply(IReaderMvpView mvpView) {
            // Replays the call on a restored view and marks it as applied for that view.
            mvpView.showAppMigrationReminder(params, dialogType);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowAppMigrationDetailsDialogCommand extends ViewCommand<IReaderMvpView> {
        public final AppMigrationScreensParams params;

        ShowAppMigrationDetailsDialogCommand(AppMigrationScreensParams params) {
            super("showAppMigrationDetailsDialog", OneExecutionStateStrategy.class);
            this.params = params;
        }

        @Override
        public void apply(IReaderMvpView mvpView) {
            mvpView.showAppMigrationDetailsDialog(params);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowAppMigrationBannerCommand extends ViewCommand<IReaderMvpView> {
        public final AppMigrationScreensParams bannerParams;

        ShowAppMigrationBannerCommand(AppMigrationScreensParams bannerParams) {
            // SingleStateStrategy here is what makes a banner call reset the whole queue.
            super("showAppMigrationBanner", SingleStateStrategy.class);
            this.bannerParams = bannerParams;
        }

        @Override
        public void apply(IReaderMvpView mvpView) {
            mvpView.showAppMigrationBanner(bannerParams);
            getCurrentState(mvpView).add(this);
        }
    }
}
