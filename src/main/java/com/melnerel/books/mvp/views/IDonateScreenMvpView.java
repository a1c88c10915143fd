package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.data.donate.Product;

import java.util.List;

/**
 * View for donate screen.
 * Represents information on donation options: product title, description and price.
 */
public interface IDonateScreenMvpView extends IInfoMessageSupportingMvpView {
    /**
     * Setup purchase products widget.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void populateProductsInfo(@NonNull final List<Product> allProducts);

    /**
     * Callback for 'on successful purchase complete' event.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onProductPurchased();
}
