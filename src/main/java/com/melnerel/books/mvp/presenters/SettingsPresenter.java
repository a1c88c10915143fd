/*
 * Backs the settings screen's cloud sync controls, turning sync manager events and user choices
 * into SyncManagerState updates on the view. The constructor injects dependencies and registers a
 * progress listener that onDestroy removes; init, effective only once, loads the saved enabled
 * flag and installs a state listener that persists and shows changes. "Sync now" either starts a
 * sync or enables sync, each first checking the GET_ACCOUNTS and READ_EXTERNAL_STORAGE
 * permissions; if they are missing, a permission request is made and its outcome is reported to
 * the view instead. Listener-driven view updates are posted through executeInMainThread.
 */
package com.melnerel.books.mvp.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.cloud.CloudSyncManager;
import com.melnerel.books.cloud.CloudSyncRequestResult;
import com.melnerel.books.cloud.ICloudSyncProgressListener;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.mvp.views.ISettingsView;
import com.melnerel.books.mvp.views.ISettingsView.SyncManagerState;
import com.melnerel.books.utils.DynamicPermissionsHelper;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.SystemUtils;

import javax.inject.Inject;

/**
 * Settings presenter
 */
@InjectViewState
public class SettingsPresenter extends MvpPresenter<ISettingsView> {

    private static final String logTag = SettingsPresenter.class.getSimpleName();

    /**
     * Package-private so the members injector can assign these fields.
     */
    @Inject
    CloudSyncManager syncManager;

    @Inject
    Context appContext;

    @Inject
    StatisticsHelper statisticsHelper;

    private final SystemUtils systemUtils = new SystemUtils();

    private final ICloudSyncProgressListener syncProgressListener;
    private UserSettings userSettings;
    /**
     * Mirrors the saved setting and later state listener changes; onSyncNowClicked needs both this
     * and syncManager.isEnabled to sync directly.
     */
    private boolean isSyncEnabled = false;
    /**
     * Keeps init's listener installation and state push to a single run per presenter instance.
     */
    private boolean isInitialized = false;

    public SettingsPresenter() {
        // Must come first, since syncManager is null until injected and is used just below.
        App.getAppComponent().inject(this);

        syncProgressListener = new ICloudSyncProgressListener() {
            @Override
            public void onSyncStarted() {
                notifySyncStarted();
            }

            @Override
            public void onSyncRequestComplete(@Nullable CloudSyncRequestResult resultDescription) {
                notifySyncComplete();
            }
        };
        // Kept registered for the presenter's whole life and removed in onDestroy.
        syncManager.addSyncProgressListener(syncProgressListener);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no more progress callbacks reach this presenter.
        syncManager.removeSyncProgressListener(syncProgressListener);

        super.onDestroy();
    }

    public void init(@NonNull UserSettings userSettings) {
        if (!isInitialized) {
            this.userSettings = userSettings;

            final Boolean isSyncEnabledData = userSettings.loadIsSyncEnabled();
            // A missing saved value counts as disabled.
            isSyncEnabled = (isSyncEnabledData == null ? false : isSyncEnabledData);
            // Each state change is saved to userSettings before the view is updated on the main
            // thread.
            syncManager.setSyncStateListener(enabledState -> {
                SettingsPresenter.this.userSettings.saveIsDataSyncEnabled(enabledState);
                onEnabledStateChanged(enabledState);
            });
            // Only an enabled state is pushed at init; if a sync is already running, the
            // synchronizing state is shown too.
            if (isSyncEnabled) {
                onEnabledStateChanged(true);

                if (syncManager.isSyncInProgress()) {
                    getViewState().onStateUpdated(SyncManagerState.STATE_SYNCHRONIZING);
                }
            }

            isInitialized = true;
        }
    }

    public void onDisableSyncClicked() {
        // Only asks for confirmation; the actual disabling happens in the dialog handler.
        getViewState().showTurnOffSyncConfirmationDialog();
    }

    public void onSyncTurnOffConfirmationDialogButtonClicked(boolean turnOff) {
        // Confirming shows the disabling state, disables sync and logs the change; declining
        // restores the enabled state.
        if (turnOff) {
            getViewState().onStateUpdated(SyncManagerState.STATE_DISABLING);
            syncManager.disable();
            statisticsHelper.logCloudEnabledModeChange(false);
        } else {
            getViewState().onStateUpdated(SyncManagerState.STATE_ENABLED);
        }
    }

    /**
     * A null activity is ignored; without both enabled flags the click becomes an enable request
     * and the view first shows the enabling state.
     */
    public void onSyncNowClicked(@Nullable Activity activity) {
        if (activity != null) {
            if (syncManager.isEnabled() && isSyncEnabled) {
                startSyncWithPermissions(activity);
            } else {
                getViewState().onStateUpdated(SyncManagerState.STATE_ENABLING);
                enableSyncWithPermissions(activity);
            }
        }
    }

    @NonNull
    public Context getAppContext() {
        return appContext;
    }

    private synchronized void startSyncWithPermissions(@NonNull Activity calledActivity) {
        DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(
                calledActivity,
                new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE },
                calledActivity.getString(R.string.msg_request_cloud_sync_permissions_explanation)
        );
        // When permissions are missing no sync starts here; a grant only notifies the view, which
        // has to trigger the sync again.
        if (permissionsHelper.checkPermissionsAreGranted(calledActivity)) {
            syncManager.startSync();
        } else {
            permissionsHelper.requestMissingPermissions(
                    calledActivity,
                    51,
                    new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                        @Override
                        public void onAllPermissionsGranted() {
                            SettingsPresenter.this.getViewState().onPermissionGrantedToSyncData();
                        }

                        @Override
                        public void onAnyPermissionDenied() {
                            // Denial only shows a message and leaves the sync state as it was.
                            SettingsPresenter.this.getViewState().showMessage(R.string.msg_request_cloud_sync_permissions_denied, true);
                        }
                    }
            );
        }
    }

    private void notifySyncStarted() {
        // Runs through executeInMainThread so the view update happens on the main thread.
        systemUtils.executeInMainThread(() -> getViewState().onStateUpdated(SyncManagerState.STATE_SYNCHRONIZING));
    }

    private void notifySyncComplete() {
        systemUtils.executeInMainThread(() -> getViewState().onStateUpdated(SyncManagerState.STATE_ENABLED));
    }

    private void enableSyncWithPermissions(@NonNull Activity calledActivity) {
        DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(
                calledActivity,
                new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE },
                calledActivity.getString(R.string.msg_request_cloud_sync_permissions_explanation)
        );
        if (permissionsHelper.checkPermissionsAreGranted(calledActivity)) {
            syncManager.enable(calledActivity);
        } else {
            permissionsHelper.requestMissingPermissions(
                    calledActivity,
                    51,
                    new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                        @Override
                        public void onAllPermissionsGranted() {
                            // Like the sync path, a grant only notifies the view, which has to
                            // request enabling again.
                            SettingsPresenter.this.getViewState().onPermissionGrantedToEnableCloudSync();
                        }

                        @Override
                        public void onAnyPermissionDenied() {
                            SettingsPresenter.this.getViewState().showMessage(R.string.msg_request_cloud_sync_permissions_denied, true);
                            // Resets the enabling state shown by onSyncNowClicked, since sync was
                            // not enabled.
                            SettingsPresenter.this.getViewState().onStateUpdated(SyncManagerState.STATE_DISABLED);
                        }
                    }
            );
        }
    }

    private void onEnabledStateChanged(boolean isEnabled) {
        Log.v(logTag, "onEnabledStateChanged: " + isEnabled);

        systemUtils.executeInMainThread(() -> {
            // Written inside the posted task, so the flag changes together with the view update.
            SettingsPresenter.this.isSyncEnabled = isEnabled;
            getViewState().onStateUpdated(isEnabled ? SyncManagerState.STATE_ENABLED : SyncManagerState.STATE_DISABLED);
        });
    }

    @NonNull
    public String getCloudId() {
        // A null account id comes back as an empty string.
        String id = syncManager.getCloudAccountId();
        return (id == null ? "" : id);
    }

}
