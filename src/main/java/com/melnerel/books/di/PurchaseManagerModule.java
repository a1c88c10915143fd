/*
 * Supplies the PurchaseManager to the component, built from the context and statistics helper
 * given to the constructor.
 */
package com.melnerel.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnerel.books.data.donate.PurchaseManager;
import com.melnerel.books.utils.StatisticsHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class PurchaseManagerModule {
    @NonNull
    private final Context context;
    @NonNull
    private final StatisticsHelper statisticsHelper;

    /**
     * Both arguments are only stored; nothing is created until the component first asks for the
     * manager.
     */
    public PurchaseManagerModule(@NonNull Context context, @NonNull StatisticsHelper statisticsHelper){
        this.context = context;
        this.statisticsHelper = statisticsHelper;
    }

    // Singleton: the main and donate screens share the loaded products and purchases.
    @Provides
    @Singleton
    @NonNull
    PurchaseManager providePurchaseManager(){
        return new PurchaseManager(context, statisticsHelper);
    }
}
