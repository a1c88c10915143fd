/*
 * Manages donation products through the Play in-app billing v3 service interface. The constructor
 * reads the product list from a raw JSON resource and builds Product objects kept in a list, a map
 * by id and an id array. refreshProductsInfo queries prices and then owned items on an IO thread
 * and calls back on the main thread. requestProductPurchase starts a buy flow tagged with a fresh
 * random payload, and processOnActivityResult accepts a result only when it carries that payload.
 * discardAllPurchasedProducts consumes owned purchases and clears every acquired flag.
 */
package com.melnerel.books.data.donate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CompletionAction;

public class PurchaseManager {
    private static final String logTag = "PurchaseManager";
    @NonNull
    private final ArrayList<Product> products = new ArrayList<>();
    @NonNull
    private final HashMap<String, Product> productsById = new HashMap<>();
    @NonNull
    private final String packageName;
    private final StatisticsHelper statisticsHelper;
    /**
     * Replaced on every buy flow launch; only a result carrying the latest payload is accepted,
     * and results arriving before any launch are rejected while this is null.
     */
    private String pendingDeveloperPayload = null;
    private String[] productIds = new String[0];
    /**
     * Set to true once prices and ownership have both been read successfully; nothing resets it.
     */
    private boolean purchasesLoaded = false;

    public PurchaseManager(@NonNull Context context, @NonNull StatisticsHelper statisticsHelper) {
        this.packageName = context.getPackageName();
        this.statisticsHelper = statisticsHelper;
        // Products are loaded synchronously, so getProducts is filled right after construction,
        // each product with a price of " " and acquired false.
        loadProductsFromResources(context);
    }

    @WorkerThread
    private boolean queryAvailableProducts(@NonNull IInAppBillingService service,
                                           @NonNull String packageName,
                                           @NonNull String[] skuIds) {
        ArrayList<String> productIdList = new ArrayList<>();
        productIdList.addAll(Arrays.asList(skuIds));
        Bundle queryProductList = new Bundle();
        queryProductList.putStringArrayList("ITEM_ID_LIST", productIdList);
        boolean received = false;
        try {
            // Response code 0 is the billing API's OK result; any other code leaves received false
            // and keeps the old prices.
            Bundle detailsResult = service.getSkuDetails(3, packageName, "inapp", queryProductList);
            int responseCode = detailsResult.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                ArrayList<String> responseList = detailsResult.getStringArrayList("DETAILS_LIST");
                if (responseList != null)
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String id = object.getString("productId");
                        String price = object.getString("price");
                        // Depends on every returned id being one of the ids queried, all of which
                        // came from productsById.
                        productsById.get(id).setPrice(price);
                        Log.v(logTag, id + " (" + price + ")");
                        // True as soon as one detail entry is parsed; if a later entry fails to
                        // parse, the prices already set stay and the method still returns true,
                        // while an empty list returns false.
                        received = true;
                    }
            }
        } catch (RemoteException | JSONException e) {
            Log.e(logTag, "Failed to query available products");
        }
        return received;
    }

    @WorkerThread
    private boolean queryOwnedProducts(@NonNull IInAppBillingService service,
                                       @NonNull String packageName,
                                       @Nullable String continuationToken) {
        boolean received = false;
        try {
            // A null token asks for the first page of purchases; later pages pass the token
            // returned by the previous page.
            Bundle ownedItems = service.getPurchases(3, packageName, "inapp", continuationToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String nextContinuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                if (purchaseDataList != null && ownedSkus != null && signatureList != null) {
                    // The three lists are parallel; only the sku list is read, indexed by the size
                    // of the purchase data list.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        Log.v(logTag, "owned: " + sku);
                        Product product = productsById.get(sku);
                        // Owned skus missing from the config are logged and ignored.
                        if (product != null) {
                            product.setAcquired(true);
                        }
                    }
                    received = true;
                }
                if (nextContinuationToken != null) {
                    // The return value comes from the last page only, while acquired flags set on
                    // earlier pages stay set; for example, page one succeeding and page two
                    // lacking lists yields false.
                    return queryOwnedProducts(service, packageName, nextContinuationToken);
                }
            }
        } catch (RemoteException e) {
            Log.e(logTag, "Failed to query owned products");
        }
        return received;
    }

    private void consumeOwnedProducts(IInAppBillingService service) {
        if (service != null) {
            try {
                // Only the first page of purchases is read: the token is null and any continuation
                // token in the reply is not followed.
                Bundle ownedItems = service.getPurchases(3, packageName, "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (response == 0 && purchaseDataList != null) {
                    for (String entry : purchaseDataList) {
                        if (entry != null) {
                            try {
                                JSONObject purchaseData = new JSONObject(entry);
                                // The purchase token is read from "token" first, falling back to
                                // "purchaseToken".
                                String token = purchaseData.optString("token", purchaseData.optString("purchaseToken"));
                                // The consume result is only logged, so one failed consume does
                                // not stop the loop over the other purchases.
                                int result = service.consumePurchase(3, packageName, token);
                                Log.v(logTag, "consume item; result = " + result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.e(logTag, "Failed to consume owned products");
            }
        }
    }

    private void loadProductsFromResources(@NonNull Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.donate_products);
        BufferedReader jsonReader = new BufferedReader(new InputStreamReader(inputStream));
        // Gson reads the JSON array into the named ArrayList subclass, whose generic superclass
        // supplies the element type.
        ProductConfigList productConfigs = new Gson().fromJson(jsonReader, ProductConfigList.class);
        List<String> rawProductIds = new ArrayList<>(productConfigs.size());
        for (ProductConfig productConfig : productConfigs) {
            // A missing resource name gives id 0, which getString rejects with
            // Resources.NotFoundException, so every named title and description string must exist
            // in the app package.
            String title = productConfig.titleResName == null ? null : context.getString(context.getResources().getIdentifier(productConfig.titleResName, "string", context.getPackageName()));
            String description = productConfig.descriptionResName == null ? null : context.getString(context.getResources().getIdentifier(productConfig.descriptionResName, "string", context.getPackageName()));
            // Unlike strings, an unknown drawable name gives 0 without an exception, the same as a
            // null name.
            int activeImageResId = productConfig.iconActiveResName == null ? 0 : context.getResources().getIdentifier(productConfig.iconActiveResName, "drawable", context.getPackageName());
            int inactiveImageResId = productConfig.iconInactiveResName == null ? 0 : context.getResources().getIdentifier(productConfig.iconInactiveResName, "drawable", context.getPackageName());
            Product product = new Product(productConfig.productId, title, " ", activeImageResId, inactiveImageResId, description, productConfig.archived);
            productsById.put(productConfig.productId, product);
            products.add(product);
            rawProductIds.add(productConfig.productId);
        }
        String[] tmp = new String[rawProductIds.size()];
        rawProductIds.toArray(tmp);
        productIds = tmp;
    }

    private boolean launchPurchaseFlow(@NonNull IInAppBillingService service,
                                       @Nullable Activity activity,
                                       @Nullable Fragment fragment,
                                       int requestCode,
                                       String productId) {
        if (isProductIdKnown(productId)) {
            try {
                // A new random payload is stored before the request, replacing the previous one
                // even if getBuyIntent then fails.
                Bundle e = service.getBuyIntent(3, packageName, productId, "inapp", pendingDeveloperPayload = UUID.randomUUID().toString());
                PendingIntent buyIntent = e.getParcelable("BUY_INTENT");
                if (buyIntent != null) {
                    // The fragment takes priority so that the result goes to that fragment; the
                    // caller must route the matching requestCode's result to
                    // processOnActivityResult.
                    if (fragment != null) {
                        fragment.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode,
                                new Intent(), 0, 0, 0, new Bundle());
                    } else if (activity != null) {
                        activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode,
                                new Intent(), 0, 0, 0);
                    }
                }
                // Returns true once getBuyIntent answered without exception, even if no intent
                // came back or neither a fragment nor an activity was given.
                return true;
            } catch (RemoteException | IntentSender.SendIntentException e) {
                Log.e(logTag, "Failed to purchase product", e);
            }
        }
        return false;
    }

    private boolean isProductIdKnown(String productId) {
        if (productId != null)
            for (String id : productIds) {
                if (productId.equals(id)) {
                    return true;
                }
            }
        return false;
    }

    @WorkerThread
    private void loadProductsInfo(@NonNull IInAppBillingService service, @NonNull String[] productIds) {
        // Ownership is queried only after the price query succeeds, so purchasesLoaded stays false
        // unless both return true.
        if (queryAvailableProducts(service, packageName, productIds)) {
            if (queryOwnedProducts(service, packageName, null)) {
                if (!purchasesLoaded) {
                    purchasesLoaded = true;
                    Log.v(logTag, "Purchases loaded");
                }
            } else {
                Log.e(logTag, "Failed to get owned products");
            }
        } else {
            Log.e(logTag, "Failed to get products");
        }
    }

    @MainThread
    public void refreshProductsInfo(@NonNull final IInAppBillingService service, @NonNull ICompletionEventListener callback) {
        // The callback runs on the main thread after the work completes, whether the queries
        // succeeded or not; callers check isPurchasesInfoLoadedFromPlayStore for the outcome.
        Completable.fromCallable(
                () -> {
                    loadProductsInfo(service, productIds);
                    return null;
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(CompletionAction.of(callback))
                .subscribe();
    }

    @NonNull
    public ArrayList<Product> getProducts() {
        // Returns the live list; product fields in it are updated in place by later queries and
        // purchase results.
        return products;
    }

    public boolean hasPurchasedNotArchivedProduct() {
        for (Product product : products) {
            // For example, an archived product that is acquired returns nothing here, but an
            // acquired non-archived one returns true at once.
            if (!product.isArchived() && product.isAcquired()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Product getProductById(String productId) {
        return productsById.get(productId);
    }

    public boolean isPurchasesInfoLoadedFromPlayStore() {
        return purchasesLoaded;
    }

    public boolean requestProductPurchase(@Nullable Activity activity,
                                          @Nullable Fragment fragment,
                                          @NonNull IInAppBillingService service,
                                          @NonNull String productId,
                                          int requestCode) {
        Product productToPurchase = productsById.get(productId);
        if (productToPurchase != null) {
            // The stored id is passed on, and launchPurchaseFlow still checks it against
            // productIds.
            return launchPurchaseFlow(service, activity, fragment, requestCode, productToPurchase.getProductId());
        }
        return false;
    }

    public boolean processOnActivityResult(int resultCode,
                                           @Nullable Intent intent,
                                           @NonNull String source) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // A missing RESPONSE_CODE extra defaults to 0 and counts as success, leaving
            // acceptance to the payload match below.
            int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            if (purchaseData != null && responseCode == 0) {
                try {
                    JSONObject jsonData = new JSONObject(purchaseData);
                    String id = jsonData.getString("productId");
                    String purchasePayload = jsonData.getString("developerPayload");
                    // Matching the payload ties the result to the buy flow this instance launched
                    // most recently.
                    if (pendingDeveloperPayload != null && pendingDeveloperPayload.equals(purchasePayload)) {
                        Product donateProduct = productsById.get(id);
                        if (donateProduct != null) {
                            donateProduct.setAcquired(true);
                            // Statistics are logged only for accepted purchases, tagged with the
                            // caller's source.
                            statisticsHelper.logDonateSuccessfulPurchase(donateProduct.getProductId(), source);
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(logTag, "Failed to parse purchase request result", e);
                }
            }
        }
        return false;
    }

    public void discardAllPurchasedProducts(IInAppBillingService service) {
        // Flags are cleared even when the service is null or a consume fails; purchasesLoaded is
        // left unchanged.
        consumeOwnedProducts(service);
        for (Product product : productsById.values()) {
            product.setAcquired(false);
        }
        Log.i(logTag, "All purchases consumed!");
    }

    /**
     * A named subclass lets Gson learn the element type at runtime, which a raw ArrayList class
     * would not give it.
     */
    static class ProductConfigList extends ArrayList<ProductConfig> {private ProductConfigList(){};}

    /**
     * Gson runs the private no-arg constructor, so archived stays false when the config entry
     * lacks that key and the other fields stay null.
     */
    static class ProductConfig {
        @SerializedName("product_id")
        private String productId;
        @SerializedName("icon_active_res_name")
        private String iconActiveResName;
        @SerializedName("icon_inactive_res_name")
        private String iconInactiveResName;
        @SerializedName("title_res_name")
        private String titleResName;
        @SerializedName("item_description_res_name")
        private String descriptionResName;
        @SerializedName("archived")
        private boolean archived = false;

    private ProductConfig() { }}
}
