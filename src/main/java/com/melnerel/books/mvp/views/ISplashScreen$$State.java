/*
 * Buffers splash-screen calls for the attached views and for views that attach later. Each method
 * builds a command, lets its strategy update the shared queue, forwards the call to each attached
 * view while recording the command in that view's state, and then completes the strategy.
 * restoreState replays the queued commands that a view has not yet seen. Initialization keeps its
 * latest notice, while a banner request clears the queue.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.melnerel.books.api.AppMigrationScreensParams;

import java.util.Set;

public class ISplashScreen$$State extends MvpViewState<ISplashScreen> implements ISplashScreen {

    private ViewCommands<ISplashScreen> viewCommands = new ViewCommands<ISplashScreen>();

    @Override
    public void restoreState(ISplashScreen view, Set<ViewCommand<ISplashScreen>> currentState) {

        if (viewCommands.isEmpty()) {
            return;
        }

        viewCommands.reapply(view, currentState);
    }

    @Override
    public void onInitializationFinished() {
        OnInitializationFinishedCommand command = new OnInitializationFinishedCommand();
        // AddToEndSingleStrategy keeps one initialization command queued, so a view that attaches
        // later is still told.
        viewCommands.beforeApply(command);

        // With no view attached, the command stays queued for restoreState.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISplashScreen view : mViews) {
            getCurrentState(view).add(command);
            view.onInitializationFinished();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showAppMigrationBanner(AppMigrationScreensParams bannerParams) {
        ShowAppMigrationBannerCommand command = new ShowAppMigrationBannerCommand(bannerParams);
        // SingleStateStrategy clears every queued command before adding this one, so a view that
        // re-attaches after a banner request gets only the banner and not the initialization
        // notice.
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISplashScreen view : mViews) {
            getCurrentState(view).add(command);
            view.showAppMigrationBanner(bannerParams);
        }

        viewCommands.afterApply(command);
    }

    public class ShowAppMigrationBannerCommand extends ViewCommand<ISplashScreen> {
        public final AppMigrationScreensParams bannerParams;

        ShowAppMigrationBannerCommand(AppMigrationScreensParams bannerParams) {
            super("showAppMigrationBanner", SingleStateStrategy.class);
            this.bannerParams = bannerParams;
        }

        @Override
        public void apply(ISplashScreen mvpView) {
            mvpView.showAppMigrationBanner(bannerParams);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnInitializationFinishedCommand extends ViewCommand<ISplashScreen> {
        OnInitializationFinishedCommand() {
            super("onInitializationFinished", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ISplashScreen mvpView) {
            mvpView.onInitializationFinished();

            getCurrentState(mvpView).add(this);
        }
    }
}
