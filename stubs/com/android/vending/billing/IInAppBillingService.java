// Stands in for the Play Store billing service (com.android.vending.billing.IInAppBillingService, AIDL),
// which is not served here. It answers unpaid: billing is supported, products are listed (price "—"), nothing
// is owned, and a buy is never completed (getBuyIntent answers BILLING_UNAVAILABLE with no BUY_INTENT, so no
// purchase flow starts). Only a test may record a purchase, with Stub.recordPurchaseForTest.
// Under Robolectric, InAppPurchaseService binds once its BIND intent resolves, e.g.
// shadowOf(packageManager).addResolveInfoForIntent(intent, resolveInfo); Robolectric then connects with a null
// binder (or the one given to setComponentNameAndServiceForBindService), and Stub.asInterface hands back the
// stand-in for whatever binder arrives.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub extends Binder implements IInAppBillingService {
		private static final int RESULT_OK = 0;
		private static final int RESULT_BILLING_UNAVAILABLE = 3;
		private static final List<String> ownedSkus = new ArrayList<>();

		public static IInAppBillingService asInterface(IBinder obj) {
			return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : new Stub();
		}

		/** For tests only: the next getPurchases lists the sku as owned. */
		public static synchronized void recordPurchaseForTest(String sku) {
			ownedSkus.add(sku);
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return RESULT_OK;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				details.add("{\"productId\":\"" + sku + "\",\"price\":\"—\"}");
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return result;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<>();
			ArrayList<String> signatures = new ArrayList<>();
			for (String sku : ownedSkus) {
				data.add("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + sku + "\"}");
				// Each signature is an empty string here, where Play gives a signature for each
				// purchase.
				signatures.add("");
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return result;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			ownedSkus.remove(purchaseToken);
			return RESULT_OK;
		}
	}
}
