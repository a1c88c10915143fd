/*
 * Hands an InAppPurchaseService made outside the graph to the component.
 */
package com.melnerel.books.di;

import android.support.annotation.NonNull;

import com.melnerel.books.utils.InAppPurchaseService;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class PurchaseServiceModule {
    @NonNull
    private final InAppPurchaseService purchaseService;

    public PurchaseServiceModule(@NonNull InAppPurchaseService purchaseService){
        this.purchaseService = purchaseService;
    }

    @Provides
    @Singleton
    @NonNull
    InAppPurchaseService providePurchaseService(){
        // Returns the constructor's instance every time, so all users share it even without
        // caching.
        return purchaseService;
    }
}
