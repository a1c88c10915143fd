/*
 * Manages donation badges sold as in-app products through the billing service. It builds three
 * badges from a resource array of product ids, fills in their prices and ownership in the
 * background, starts purchase flows and applies their results. init runs on the main thread,
 * creates the badges once and starts LoadProductsTask, which queries prices and then owned items
 * on a worker thread before calling the listener back on the main thread. Badges are kept in an
 * ordered list, whose index callers use to request a purchase, and in a map by product id, which
 * the query and result handlers use.
 */
package com.melnerel.books.data.donate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.DrawableRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.android.vending.billing.IInAppBillingService;
import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgePurchaseManager {
    private static final String TAG = "BadgePurchaseManager";

    /**
     * Badges in creation order (low, mid, high); the index in this list is the badgeIndex that
     * requestPurchaseBadge takes.
     */
    @NonNull
    private final ArrayList<DonateBadge> badges = new ArrayList<>();

    /**
     * Holds the same badge objects as badges, keyed by product id, so billing responses, which
     * carry only the id, can find the badge to update.
     */
    @NonNull
    private final HashMap<String, DonateBadge> badgesByProductId = new HashMap<>();

    /**
     * Product id of the last purchase flow that was started; it is used only to label the
     * cancellation statistics event when a result does not succeed.
     */
    private String pendingProductId;
    /**
     * Random payload sent with the last buy request; processOnActivityResult accepts a purchase
     * only if its payload equals this, and while it is null no result is accepted.
     */
    private String developerPayload = null;

    @NonNull
    private final String packageName;

    public BadgePurchaseManager(@NonNull Context context) {
        this.packageName = context.getPackageName();
    }

    /**
     * Runs the price and ownership queries off the main thread, since the billing service calls
     * are blocking remote calls, then reports completion on the main thread.
     */
    class LoadProductsTask extends AsyncTask<Void, Void, Void> {
        @NonNull
        private final IInAppBillingService service;
        @NonNull
        private final String[] productIds;
        private final ICompletionEventListener listener;

        LoadProductsTask(@NonNull IInAppBillingService service, @NonNull String[] productIds, ICompletionEventListener listener) {
            this.productIds = productIds;
            this.service = service;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            queryProducts(service, productIds);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Completion is reported even when the queries failed, because failures inside them
            // are only logged.
            if (listener != null) listener.onComplete();
        }
    }

    @MainThread
    public void init(@NonNull Context context,
                     @NonNull IInAppBillingService service,
                     @NonNull ICompletionEventListener listener) {
        final String[] productIds = context.getResources().getStringArray(R.array.in_app_product_ids);

        // Badges are created only on the first call, so later calls refresh prices and ownership
        // of the existing objects without adding duplicates.
        if (badges.size() == 0) createBadges(context, productIds);
        new LoadProductsTask(service, productIds, listener).execute();
    }

    public ArrayList<DonateBadge> getBadges(@NonNull Context context) {
        // Creates the badges lazily if init has not run yet; they then show a single-space price
        // and are not acquired until a query fills them in.
        if (badges.size() == 0) {
            String productIds[] = context.getResources().getStringArray(R.array.in_app_product_ids);
            createBadges(context, productIds);
        }
        return badges;
    }

    public boolean requestPurchaseBadge(@NonNull Activity activity,
                                        @NonNull IInAppBillingService service,
                                        int reqCode,
                                        int badgeIndex) {
        // An out-of-range index returns false without contacting the service; for example, with
        // three badges index 3 is rejected.
        if (badgeIndex < 0 || badgeIndex >= badges.size()) return false;
        return launchPurchase(service, activity, reqCode, badges.get(badgeIndex).getProductId());
    }

    @WorkerThread
    private void queryProducts(@NonNull IInAppBillingService service,
                               String[] productIds) {
        // Prices first, then ownership; a null continuation token asks for the first page of owned
        // items.
        querySkuDetails(service, packageName, productIds);
        queryOwnedProducts(service, packageName, null);
    }

    @WorkerThread
    private boolean querySkuDetails(@NonNull IInAppBillingService service,
                                    @NonNull String packageName,
                                    @NonNull String skuList[]) {
        boolean result = false;
        ArrayList<String> productList = new ArrayList<>();
        // The request bundle takes an ArrayList, so the array is copied into one.
        productList.addAll(Arrays.asList(skuList));

        Bundle skuBundle = new Bundle();
        skuBundle.putStringArrayList("ITEM_ID_LIST", productList);

        try {
            // Uses billing API version 3 and product type inapp; a RESPONSE_CODE of 0 means the
            // call succeeded.
            Bundle skuDetails = service.getSkuDetails(3, packageName, "inapp", skuBundle);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList< String> details = skuDetails.getStringArrayList("DETAILS_LIST");
                if (details != null) {
                    Iterator<String> iterator = details.iterator();

                    while(iterator.hasNext()) {
                        String thisResponse = iterator.next();
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        badgesByProductId.get(sku).setPrice(price);
                        Log.v(TAG, "sku = " + sku + "; price = " + price);
                        // The result becomes true once at least one detail entry has been applied;
                        // an empty or missing details list leaves it false.
                        result = true;
                    }
                }
            }
        } catch (RemoteException | JSONException e) {
            // A remote failure or malformed JSON stops processing at that point, and badges
            // already updated keep their new prices.
            Log.e(TAG, "Failed to query available products");
        }

        return result;
    }

    @WorkerThread
    private boolean queryOwnedProducts(@NonNull IInAppBillingService service,
                                       @NonNull String packageName,
                                       @Nullable String continuationToken) {
        boolean result = false;
        try {
            Bundle ownedItems = service.getPurchases(3, packageName, "inapp", continuationToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String newContinuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                // The purchase data and SKU lists are parallel, with entry i of each describing
                // the same owned item, so ownedSkus is read at the index of purchaseDataList.
                if (purchaseDataList != null && ownedSkus != null && signatureList != null) {
                    result = true;
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        Log.v(TAG, "queryOwnedProducts: sku = " + sku);
                        DonateBadge donateBadge = badgesByProductId.get(sku);
                        // Owned ids with no matching badge are skipped; this method only ever sets
                        // ownership to true, so a badge missing from the response keeps its
                        // previous flag.
                        if (donateBadge != null) donateBadge.setAcquired(true);
                    }
                }
                // Owned products come in pages; follow the continuation token
                if (newContinuationToken != null) return queryOwnedProducts(service, packageName, newContinuationToken);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to query owned products");
        }
        // When a continuation token is present, the value returned is that of the last page, not
        // this one.
        return result;
    }

    /**
     * Consumes each owned purchase returned by a single getPurchases call; a null service returns
     * without doing anything.
     */
    private void consumeOwnedProducts(IInAppBillingService service) {
        if (service == null) return;

        try {
            Bundle ownedItems = service.getPurchases(3, packageName, "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (response == 0 && dataList != null) {
                for (String data : dataList) {
                    if (data != null) {
                        try {
                            JSONObject object = new JSONObject(data);
                            // The token is read from the token key, falling back to purchaseToken,
                            // and to an empty string if neither key exists.
                            String token = object.optString("token", object.optString("purchaseToken"));
                            int consumeResponse = service.consumePurchase(3, packageName, token);
                            Log.v(TAG, "consume item; result = " + consumeResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to consume owned products");
        }
    }

    /**
     * Needs at least three product ids; entries 0, 1 and 2 become the low, mid and high badges in
     * that order, and any further ids get no badge.
     */
    private void createBadges(@NonNull Context context, String[] productIds) {
        addBadge(productIds[0],
                context.getString(R.string.tvDonateBadgeTitleLow),
                R.drawable.low_donate,
                R.drawable.low_donate_inactive);
        addBadge(productIds[1],
                context.getString(R.string.tvDonateBadgeTitleMid),
                R.drawable.mid_donate,
                R.drawable.mid_donate_inactive);
        addBadge(productIds[2],
                context.getString(R.string.tvDonateBadgeTitleHigh),
                R.drawable.high_donate,
                R.drawable.high_donate_inactive);
    }

    private DonateBadge addBadge(@NonNull String productId,
                           @NonNull String title,
                           @DrawableRes int activeImageResId,
                           @DrawableRes int inactiveImageResId) {
        // The price starts as a single space until querySkuDetails sets the store price.
        DonateBadge badge = new DonateBadge(productId, title, " ", activeImageResId, inactiveImageResId);
        badges.add(badge);
        badgesByProductId.put(productId, badge);
        return badge;
    }

    /**
     * Checks the id against the resource array again; a null id, or one not in the array, returns
     * false.
     */
    private boolean isInAppProduct(@NonNull Activity activity, String productId) {
        boolean result = false;
        String productIds[] = activity.getResources().getStringArray(R.array.in_app_product_ids);
        if (productId != null) {
            for (String id : productIds) {
                if (productId.equals(id)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean launchPurchase(@NonNull IInAppBillingService service,
                                   @NonNull Activity activity,
                                   int reqCode,
                                   String productId) {
        boolean result = false;
        if (isInAppProduct(activity, productId)) {
            try {
                // A fresh payload is made for each attempt, so a result carrying the payload of an
                // earlier request does not match.
                developerPayload = UUID.randomUUID().toString();
                Bundle buyIntentBundle = service.getBuyIntent(3, packageName, productId, "inapp", developerPayload);
                // Set only after getBuyIntent has returned, so a call that throws leaves the
                // previous pending id in place.
                pendingProductId = productId;
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Without a BUY_INTENT nothing is launched, yet the method still returns true
                // because no exception was thrown.
                if (pendingIntent != null)
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), reqCode, new Intent(), 0, 0, 0);
                result = true;
            } catch (RemoteException | IntentSender.SendIntentException e) {
                Log.e(TAG, "Failed to purchase product", e);
            }
        }
        return result;
    }

    /**
     * Marks a badge acquired only when the result is RESULT_OK, the response code is 0, the
     * purchase data parses, its payload matches developerPayload and its product id has a badge.
     */
    public boolean processOnActivityResult(int resultCode, Intent data) {
        boolean result = true;

        Log.v(TAG, "sku processOnActivityResult: resultCode = " + resultCode + "; intent data = " + data.getDataString());
        boolean success = false;
        if (resultCode == Activity.RESULT_OK) {
            // A missing RESPONSE_CODE extra defaults to 0 and is treated like success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            Log.v(TAG, "sku processOnActivityResult; responseCode = " + responseCode +
                    "; purchaseData = " + purchaseData +
                    "; dataSignature = " + dataSignature);

            if (purchaseData != null && responseCode == 0) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String purchasePayload = jo.getString("developerPayload");
                    Log.v(TAG, "sku processOnActivityResult; sku = " + sku);
                    // Only accept the purchase that carries the payload of the request we started
                    if (developerPayload != null && developerPayload.equals(purchasePayload)) {
                        DonateBadge donateBadge = badgesByProductId.get(sku);
                        if (donateBadge != null) {
                            success = true;
                            donateBadge.setAcquired(true);
                            new StatisticsHelper().logDonateEvent(donateBadge.getProductId(), "Покупка");
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse purchase", e);
                }
            }
        }

        // Any path that did not mark a badge, such as cancel, error code, bad JSON, payload
        // mismatch or unknown id, logs a cancellation event for pendingProductId.
        if (!success) {
            new StatisticsHelper().logDonateEvent(pendingProductId, "Отмена");
            result = true;
        }

        return result;
    }

    /**
     * Consumes the owned purchases on the service, then clears the acquired flag on every local
     * badge whether or not consuming succeeded.
     */
    @Deprecated
    public void discardAllPurchasedBadges(IInAppBillingService service) {
        consumeOwnedProducts(service);
        for(DonateBadge badge : badgesByProductId.values()) {
            badge.setAcquired(false);
        }
        Log.i(TAG, "All purchases consumed!");
    }
}
