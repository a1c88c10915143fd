/*
 * Receives GoogleApiClient connection callbacks and forwards them to an optional listener. When a
 * connection fails, it tries to let the user fix the problem through the stored activity. It
 * either starts the resolution flow with requestCode, so the result arrives in that activity's
 * onActivityResult, or shows the Play Services error dialog. It then passes the resolution intent
 * to the listener.
 */
package unnamed;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melnerel.books.cloud.ICloudConnectionListener;
import com.melnerel.books.utils.Log;

import java.lang.ref.WeakReference;

public class GoogleConnectionHandler implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "no";

    private final int requestCode;
    private ConnectionResult connectionResult;
    /**
     * Weak, so holding the handler does not keep a finished activity alive; get() may then return
     * null.
     */
    @Nullable private WeakReference<Activity> activityRef;
    @Nullable private ICloudConnectionListener connectionListener;

    public GoogleConnectionHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    @Deprecated
    public synchronized void setActivity(@Nullable Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public synchronized void setConnectionListener(@Nullable ICloudConnectionListener listener) {
        this.connectionListener = listener;
    }

    @Override
    public synchronized void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "connected: " + bundle);

        if (connectionListener != null) {
            connectionListener.onConnected();
        }
    }

    @Override
    public synchronized void onConnectionSuspended(int cause) {
        // The connection has been interrupted.
        Log.i(TAG, "suspended: " + cause);
    }

    @Override
    public synchronized void onConnectionFailed(@NonNull ConnectionResult result) {
        // Kept so that resolveConnectionError can start the resolution.
        connectionResult = result;
        Log.i(TAG, "failed: " + result);

        // Without a listener, resolution is always attempted; with one, only when the listener
        // asks for it. A missing or finishing activity skips the user-facing step.
        if (connectionListener == null || connectionListener.shouldTryToResolveErrors()) {
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null && !activity.isFinishing()) {
                if (result.hasResolution()) {
                    resolveConnectionError(activity);
                } else {
                    // show the localized error dialog.
                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();
                    Log.e(TAG, "Unresolvable Google API connection problem");
                }
            }
        }

        if (connectionListener != null) {
            // getResolution() is null when the failure has no resolution.
            connectionListener.onConnectionFailed(result.getResolution());
        }
    }

    private void resolveConnectionError(@NonNull Activity activity) {
        if (connectionResult != null) {
            try {
                // SendIntentException is thrown if the pending intent can no longer be sent; it is
                // only logged, and the caller still notifies the listener afterwards.
                connectionResult.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException e) {
                // there was an error with the resolution intent
                Log.e(TAG, "Unable to resolve Google API connection problem", e);
            }

            connectionResult.getResolution();
        }
    }
}
