/*
 * Runs the donation screen. It lists products from the purchase manager, refreshes their details
 * through the in-app billing service, starts purchases and handles their results. After init,
 * after an accepted purchase result and after purchases are discarded, showProducts pushes the
 * manager's current product list to the view state. The constructor fills the injected fields, so
 * they are set before init or any handler runs. init refreshes product info only when the billing
 * service is already connected; otherwise it shows the list it already has and logs.
 */
package com.melnerel.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.donate.Product;
import com.melnerel.books.data.donate.PurchaseManager;
import com.melnerel.books.mvp.views.IDonateScreenMvpView;
import com.melnerel.books.utils.InAppPurchaseService;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import javax.inject.Inject;

/**
 * Contains the code for launching in-app purchase flow.
 */
@InjectViewState
public class DonateScreenPresenter extends MvpPresenter<IDonateScreenMvpView> {
    private static final String TAG = "DonateScreenPresenter";

    @Inject
    Context context;
    @Inject
    StatisticsHelper statisticsHelper;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    InAppPurchaseService inAppPurchaseService;
    @Inject
    UserSettings userSettings;

    public DonateScreenPresenter() {
        App.getAppComponent().inject(this);
    }

    /**
     * Shows the cached list first, so the screen is never empty while the refresh runs; the
     * callback shows the list again once the refresh finishes.
     */
    public void init() {
        showProducts();
        if (inAppPurchaseService.getService() != null) {
            if (inAppPurchaseService.isInAppPurchaseSupported()) {
                purchaseManager.refreshProductsInfo(
                        inAppPurchaseService.getService(), () -> showProducts()
                );
            } else {
                getViewState().showMessage(R.string.err_billing_is_not_supported, false);
            }
        } else {
            Log.v(TAG, "Service is not connected yet");
        }
    }

    /**
     * Either activity or fragment may be null, but if both are null no purchase starts and nothing
     * is shown.
     */
    public void onPurchaseClicked(@Nullable Activity activity, @Nullable Fragment fragment,
                                  String productId, int requestCode) {
        Product product = purchaseManager.getProductById(productId);
        if (product != null) {
            // An archived product that has a title only shows that title. In debug builds this
            // applies only once the product is acquired, so an archived product that is not yet
            // acquired falls through to the purchase branch.
            if (product.isArchived() &&
                    (!App.DEBUG || product.isAcquired()) &&
                    product.getTitle() != null) {
                getViewState().showMessage(product.getTitle(), true);
            } else if (!product.isAcquired() && inAppPurchaseService.getService() != null) {
                if (activity != null || fragment != null) {
                    // A false return means the purchase flow did not start, and the message names
                    // the product id.
                    if (!purchaseManager.requestProductPurchase(activity, fragment,
                            inAppPurchaseService.getService(), productId, requestCode)) {
                        String msg = context.getString(R.string.err_failed_to_purchase_product, product.getProductId());
                        getViewState().showMessage(msg, false);
                    }
                }
            }
        }
    }

    /**
     * Results with any other request code are ignored, so callers can forward results here without
     * filtering them.
     */
    public void processOnActivityResult(int requestCode, int resultCode, Intent data,
                                        int purchaseRequestCode, @NonNull String developerPayload) {
        if (requestCode == purchaseRequestCode) {
            // Only when the manager accepts the result for this payload does the user get marked
            // as donated, the list get reshown and the view get told.
            if (purchaseManager.processOnActivityResult(resultCode, data, developerPayload)) {
                userSettings.saveHasDonated();
                showProducts();
                getViewState().onProductPurchased();
            }
        }
    }

    /**
     * Discards the purchased products through the current billing service, then shows the updated
     * list.
     */
    public void discardAllPurchases() {
        if (purchaseManager != null) {
            purchaseManager.discardAllPurchasedProducts(inAppPurchaseService.getService());
            showProducts();
        }
    }

    /**
     * This is the only place the view receives product data.
     */
    private void showProducts() {
        getViewState().populateProductsInfo(purchaseManager.getProducts());
    }
}
