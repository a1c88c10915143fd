/*
 * Checks a fixed set of permissions, asks only for the missing ones and gives one
 * granted-or-denied answer per request. requestMissingPermissions stores the request code and
 * listener. onRequestPermissionsResult must then be called with the activity's result; it ignores
 * other codes and clears the listener after its first answer.
 */
package com.melnerel.books.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions. The explanation is shown before asking when the system says the
 * user should see a rationale, or always once setForceShowExplanationMessage(true) was called.
 * A request registers the helper with an activity that is an IPermissionHelperActivity; the
 * activity hands the result to onRequestPermissionsResult, which tells the listener.
 */
public class DynamicPermissionsHelper {

    /**
     * At most one of these is called per request: granted right away when nothing is missing,
     * otherwise from onRequestPermissionsResult.
     */
    public interface IPermissionRequestResultListener {
        void onAllPermissionsGranted();

        void onAnyPermissionDenied();
    }

    /**
     * Implemented by whoever receives the activity's permission results, so it can pass them to
     * the helper that made the request.
     */
    public interface IPermissionHelperActivity {
        void setPendingPermissionHelper(@Nullable DynamicPermissionsHelper permissionHelper);
    }

    @NonNull
    private final String[] permissions;
    @Nullable
    private final String explanation;
    /**
     * Off by default, so the explanation appears only when the system asks for a rationale.
     */
    private boolean forceShowExplanationMessage = false;
    /**
     * Code of the pending request; results carrying another code are ignored.
     */
    private int requestCode;
    /**
     * Set while a request is pending and cleared when its result is handled, so a repeated result
     * callback does not notify twice.
     */
    @Nullable
    private IPermissionRequestResultListener listener;

    public DynamicPermissionsHelper(@NonNull Activity activity, @NonNull String permission, @Nullable String explanation) {
        this(new String[] { permission }, explanation);
    }

    public DynamicPermissionsHelper(@NonNull Activity activity, @NonNull String[] permissions, @Nullable String explanation) {
        this(permissions, explanation);
    }

    public DynamicPermissionsHelper(@NonNull String permission, @Nullable String explanation) {
        this(new String[] { permission }, explanation);
    }

    public DynamicPermissionsHelper(@NonNull String[] permissions, @Nullable String explanation) {
        this.permissions = permissions;
        this.explanation = explanation;
    }

    public static boolean checkPermissionIsGranted(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Also true for an empty permission list, since nothing can be missing.
     */
    public boolean checkPermissionsAreGranted(@NonNull Context context) {
        return getMissingPermissions(context).length == 0;
    }

    public void setForceShowExplanationMessage(boolean forceShowExplanationMessage) {
        this.forceShowExplanationMessage = forceShowExplanationMessage;
    }

    /**
     * Only missing permissions are requested. For example, with two permissions of which one is
     * already granted, only the other is asked for.
     */
    public void requestMissingPermissions(@NonNull final Activity activity, final int requestCode,
                                          @NonNull IPermissionRequestResultListener listener) {
        final String[] missingPermissions = getMissingPermissions(activity);
        // When nothing is missing, the listener answers at once and no request state is stored.
        if (missingPermissions.length == 0) {
            listener.onAllPermissionsGranted();
            return;
        }
        this.requestCode = requestCode;
        this.listener = listener;
        // The helper only hears the result if something passes it to onRequestPermissionsResult.
        // Setting it here lets such an activity know which helper to pass it to.
        if (activity instanceof IPermissionHelperActivity) {
            ((IPermissionHelperActivity) activity).setPendingPermissionHelper(this);
        }
        // With no explanation, the dialog is skipped even when forced. The dialog cannot be
        // cancelled, so the request is made only through its OK button.
        if (explanation != null && (forceShowExplanationMessage || shouldShowRationale(activity, missingPermissions))) {
            new AlertDialog.Builder(activity)
                    .setMessage(explanation)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> ActivityCompat.requestPermissions(activity, missingPermissions, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, missingPermissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result belongs to another request or was already handled.
        if (requestCode != this.requestCode || listener == null) {
            return;
        }
        // The listener is cleared before notifying, so a callback that starts a new request keeps
        // the listener it just set.
        IPermissionRequestResultListener resultListener = listener;
        listener = null;
        // Starts false for an empty array, so no results counts as denied. For example, {GRANTED,
        // DENIED} gives false.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            resultListener.onAllPermissionsGranted();
        } else {
            resultListener.onAnyPermissionDenied();
        }
    }

    @NonNull
    private String[] getMissingPermissions(@NonNull Context context) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermissionIsGranted(context, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * True as soon as any one of the missing permissions wants a rationale.
     */
    private static boolean shouldShowRationale(@NonNull Activity activity, @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
