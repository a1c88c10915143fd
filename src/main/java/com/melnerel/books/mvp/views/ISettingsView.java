/*
 * Declares the settings-screen callbacks and how each is buffered: the sync state keeps its latest
 * value for views that re-attach, while the dialog and the permission results are delivered once.
 */
package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface ISettingsView extends IInfoMessageSupportingMvpView {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void onStateUpdated(@NonNull SyncManagerState state);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showTurnOffSyncConfirmationDialog();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPermissionGrantedToSyncData();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPermissionGrantedToEnableCloudSync();

    /**
     * Values passed to onStateUpdated; only the most recent one is kept for replay.
     */
    enum SyncManagerState {
        STATE_DISABLED,
        STATE_ENABLED,
        STATE_ENABLING,
        STATE_DISABLING,
        STATE_SYNCHRONIZING
    }
}
