/*
 * Connects an activity to the in-app billing service of package com.android.vending and records
 * whether in-app purchases are supported. bindActivity stores the listener, remembers the
 * activity's hash and binds only if a service answers the billing intent. BillingServiceConnection
 * then stores the service interface, asks whether API version 3 is supported and reports the
 * outcome to the listener. unbindActivity unbinds only for the activity whose hash was recorded,
 * and only while the service is connected.
 */
package com.melnerel.books.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

public class InAppPurchaseService
{
    private static final String TAG = InAppPurchaseService.class.getSimpleName();

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    @Nullable
    private IInAppBillingService billingService;
    private ServiceConnection serviceConnection;
    private final String packageName;
    @Nullable
    private BindListener bindListener;
    @Nullable
    private Boolean billingSupported = null;
    private int activityHash = -1;
    private boolean isBound = false;
    
    public InAppPurchaseService(@NonNull Context context) {
        packageName = context.getPackageName();
    }

    public boolean isInAppPurchaseSupported() {
        // Null means support is not yet known, because the service has not connected or the query
        // failed, and is reported as false.
        return billingSupported == null ? false : billingSupported.booleanValue();
    }
    
    public void bindActivity(@NonNull Activity activity, @Nullable BindListener listener) {
        setOnBindingFinishedListener(listener);
        
        // Only the hash is kept, not the activity, and unbindActivity matches its caller against
        // it.
        activityHash = activity.hashCode();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = activity.getPackageManager().queryIntentServices(serviceIntent, 0);
        // When no service resolves, nothing is bound and the listener is never called.
        if (intentServices != null && !intentServices.isEmpty()) {
            serviceConnection = new BillingServiceConnection();
            isBound = activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } 
    }

    public void unbindActivity(@NonNull Activity activity) {
        // Unbinding is skipped while billingService is null, i.e. before the connection callback
        // or after a disconnect, even if bindService succeeded.
        if (billingService != null && activityHash == activity.hashCode()) {
            if (isBound && serviceConnection != null) {
                activity.unbindService(serviceConnection);
                isBound = false;
                serviceConnection = null;
            }
        }
    }

    @Nullable
    public IInAppBillingService getService()
    {
        return billingService;
    }

    public void setOnBindingFinishedListener(@Nullable BindListener e)
    {
        bindListener = e;
    }

    public interface BindListener {
        void onServiceBound(boolean billingSupported);
    }

    class BillingServiceConnection implements ServiceConnection {

        private BillingServiceConnection() {}
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            try {
                // 3 is the in-app billing API version
                int responseCode = billingService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                // On a RemoteException billingSupported keeps its previous value and the listener
                // is still notified.
                billingSupported = responseCode == BILLING_RESPONSE_RESULT_OK;
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to bind", e);
            }
            notifyBindListener();
        }

        private void notifyBindListener() {
            if (bindListener != null) {
                // Reports false unless the service is present and support was confirmed by the
                // query.
                boolean billingSupported = billingService != null && InAppPurchaseService.this.billingSupported != null
                                            && InAppPurchaseService.this.billingSupported.booleanValue();
                bindListener.onServiceBound(billingSupported);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the interface is cleared; billingSupported keeps its last value.
            billingService = null;
        }
    }
}
