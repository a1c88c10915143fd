/*
 * Buffers settings-screen view calls so that they reach every attached view now and any view
 * attached later. Each interface method wraps its arguments in a command object and passes it to
 * the shared ViewCommands queue, whose strategy decides what stays queued. The call is then
 * forwarded to each attached view, with the command recorded in that view's current state, and
 * afterwards the strategy finishes its work. restoreState replays queued commands that a
 * re-attached view has not yet received. The sync-state update keeps only its latest value, while
 * the dialog, permission and message commands are delivered once.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Set;

public class ISettingsView$$State extends MvpViewState<ISettingsView> implements ISettingsView {

    /**
     * One queue shared by all views; each command's strategy decides, in beforeApply and
     * afterApply, whether the command stays in it.
     */
    private ViewCommands<ISettingsView> viewCommands = new ViewCommands<ISettingsView>();

    @Override
    public void restoreState(ISettingsView view, Set<ViewCommand<ISettingsView>> currentState) {

        // When something is queued, reapply applies each queued command that is not already in the
        // view's currentState.
        if (viewCommands.isEmpty()) {
            return;
        }

        viewCommands.reapply(view, currentState);
    }

    @Override
    public void onStateUpdated(ISettingsView.SyncManagerState state) {
        OnStateUpdatedCommand command = new OnStateUpdatedCommand(state);
        // Under AddToEndSingleStrategy this drops any earlier state-update command and appends
        // this one, so updates of ENABLING and then ENABLED leave only ENABLED for a re-attached
        // view.
        viewCommands.beforeApply(command);

        // With no view attached, the method returns before afterApply, so the command stays queued
        // and is delivered by restoreState when a view attaches.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISettingsView view : mViews) {
            // Recording the command before calling the view marks it as already seen, so a later
            // restore will not replay it to this view.
            getCurrentState(view).add(command);
            view.onStateUpdated(state);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showTurnOffSyncConfirmationDialog() {
        ShowTurnOffSyncConfirmationDialogCommand command = new ShowTurnOffSyncConfirmationDialogCommand();
        // Under OneExecutionStateStrategy, afterApply removes the command once it has reached the
        // attached views, so the dialog is not shown again when a view re-attaches.
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISettingsView view : mViews) {
            getCurrentState(view).add(command);
            view.showTurnOffSyncConfirmationDialog();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void onPermissionGrantedToSyncData() {
        OnPermissionGrantedToSyncDataCommand command = new OnPermissionGrantedToSyncDataCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISettingsView view : mViews) {
            getCurrentState(view).add(command);
            view.onPermissionGrantedToSyncData();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void onPermissionGrantedToEnableCloudSync() {
        OnPermissionGrantedToEnableCloudSyncCommand command = new OnPermissionGrantedToEnableCloudSyncCommand();
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISettingsView view : mViews) {
            getCurrentState(view).add(command);
            view.onPermissionGrantedToEnableCloudSync();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(int msgResourceId, boolean isShortDuration) {
        // This overload and the String one below are not declared in ISettingsView, so they come
        // from its parent interface; both are one-shot.
        ShowMessageCommand command = new ShowMessageCommand(msgResourceId, isShortDuration);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISettingsView view : mViews) {
            getCurrentState(view).add(command);
            view.showMessage(msgResourceId, isShortDuration);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(String message, boolean isShortDuration) {
        // It uses a separate command class from the resource-id overload but the same
        // "showMessage" tag.
        ShowMessage1Command command = new ShowMessage1Command(message, isShortDuration);
        viewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISettingsView view : mViews) {
            getCurrentState(view).add(command);
            view.showMessage(message, isShortDuration);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the state so that a queued update can be replayed later; apply records itself in the
     * view's state, just as the direct path does.
     */
    public class OnStateUpdatedCommand extends ViewCommand<ISettingsView> {
        public final SyncManagerState state;

        OnStateUpdatedCommand(SyncManagerState state) {
            super("onStateUpdated", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(ISettingsView mvpView) {
            mvpView.onStateUpdated(state);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowTurnOffSyncConfirmationDialogCommand extends ViewCommand<ISettingsView> {
        ShowTurnOffSyncConfirmationDialogCommand() {
            super("showTurnOffSyncConfirmationDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ISettingsView mvpView) {
            mvpView.showTurnOffSyncConfirmationDialog();

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnPermissionGrantedToSyncDataCommand extends ViewCommand<ISettingsView> {
        OnPermissionGrantedToSyncDataCommand() {
            super("onPermissionGrantedToSyncData", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ISettingsView mvpView) {
            mvpView.onPermissionGrantedToSyncData();

            getCurrentState(mvpView).add(this);
        }
    }

    public class OnPermissionGrantedToEnableCloudSyncCommand extends ViewCommand<ISettingsView> {
        OnPermissionGrantedToEnableCloudSyncCommand() {
            super("onPermissionGrantedToEnableCloudSync", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ISettingsView mvpView) {
            mvpView.onPermissionGrantedToEnableCloudSync();

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowMessageCommand extends ViewCommand<ISettingsView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(ISettingsView mvpView) {
            mvpView.showMessage(msgResourceId, isShortDuration);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowMessage1Command extends ViewCommand<ISettingsView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(ISettingsView mvpView) {
            mvpView.showMessage(message, isShortDuration);

            getCurrentState(mvpView).add(this);
        }
    }
}
