/*
 * Requests a set of runtime permissions for an Activity and reports one granted-or-denied result.
 * The constructor and setExplanation collect the settings. execute checks the activity, creates a
 * DynamicPermissionsHelper, and either reports success at once or registers the helper with the
 * activity and requests the missing permissions. Outcomes pass from the helper's listener to the
 * caller's callback as true or false. onRequestPermissionsResult forwards system results to the
 * helper from the last execute until release clears it.
 */
package com.melnerel.books.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

public class DynamicPermissionsCheckerBuilder implements ActivityCompat.OnRequestPermissionsResultCallback {

    @NonNull
    private final IPermissionsRequestCallback callback;
    @Nullable
    private String explanation;
    private final String[] permissions;
    private int requestCode;
    @Nullable
    private DynamicPermissionsHelper permissionHelper;

    /**
     * Turns the helper's two outcomes into a single boolean for the callback.
     */
    private DynamicPermissionsHelper.IPermissionRequestResultListener listener = new DynamicPermissionsHelper.IPermissionRequestResultListener() {
        @Override
        public void onAllPermissionsGranted() {
            callback.onRequestComplete(true);
        }

        @Override
        public void onAnyPermissionDenied() {
            callback.onRequestComplete(false);
        }
    };

    public interface IPermissionsRequestCallback {

        void onRequestComplete(boolean allPermissionsGranted);
    }

    public DynamicPermissionsCheckerBuilder(@NonNull String[] permissions, int requestCode, @NonNull IPermissionsRequestCallback callback) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public DynamicPermissionsCheckerBuilder setExplanation(@Nullable String explanation) {
        this.explanation = explanation;
        return this;
    }

    /**
     * Checks the activity's types at compile time, then takes the same runtime path as execute.
     */
    public <DynamicPermissionsActivity extends Activity & ActivityCompat.OnRequestPermissionsResultCallback &
            DynamicPermissionsHelper.IPermissionHelperActivity> void execute1(@NonNull DynamicPermissionsActivity activity) {
        execute((Activity)activity);
    }

    @NonNull
    public DynamicPermissionsCheckerBuilder execute(@NonNull Activity activity) throws IllegalArgumentException {
        // do check! should implement DynamicPermissionsHelper.IPermissionHelperActivity

        if (activity instanceof DynamicPermissionsHelper.IPermissionHelperActivity &&
                activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {

            // An empty permission array counts as all granted: the callback gets true and no
            // helper is created.
            if (permissions.length > 0) {
                permissionHelper = new DynamicPermissionsHelper(activity, permissions, explanation);

                if (!permissionHelper.checkPermissionsAreGranted(activity)) {
                    // save permission helper instance so activity could use it later
                    ((DynamicPermissionsHelper.IPermissionHelperActivity)activity).setPendingPermissionHelper(permissionHelper);
                    permissionHelper.requestMissingPermissions(activity, requestCode, listener);
                } else {
                    // When everything is already granted, the callback fires synchronously inside
                    // execute.
                    listener.onAllPermissionsGranted();
                }
            } else {
                listener.onAllPermissionsGranted();
            }
            return this;
        }
        throw new IllegalArgumentException("activity must implement DynamicPermissionsHelper.IPermissionHelperActivity" +
                " and OnRequestPermissionsResultCallback");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This does nothing before execute, after release, or when the permission array was empty.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void release() {
        permissionHelper = null;
    }
}
