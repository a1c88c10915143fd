/*
 * Holds one donation tier: its product id, title, two drawable ids for the owned and not-owned
 * looks, a price text and an acquired flag. Its setters are package-private, so only classes in
 * this package, such as the purchase manager, change price and ownership, while the adapter only
 * reads them.
 */
package com.melnerel.books.data.donate;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public class DonateBadge {

    @DrawableRes
    private final int activeImageResId;
    @DrawableRes
    private final int inactiveImageResId;

    @NonNull
    private final String title;
    @NonNull
    private String price;

    @NonNull
    private final String productId;

    /**
     * A new badge starts as not acquired until an ownership query or a purchase result sets it.
     */
    private boolean acquired = false;

    DonateBadge(@NonNull String productId,
                @NonNull String title,
                @NonNull String price,
                @DrawableRes int activeImageResId,
                @DrawableRes int inactiveImageResId) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.activeImageResId = activeImageResId;
        this.inactiveImageResId = inactiveImageResId;
    }

    void setAcquired(boolean acquired) {
        this.acquired = acquired;
    }

    public boolean isAcquired() {
        return this.acquired;
    }

    void setPrice(@NonNull String price) {
        this.price = price;
    }

    @NonNull
    public String getTitle() {
        return this.title;
    }

    @NonNull
    public String getPrice() {
        return this.price;
    }

    @DrawableRes
    public int getActiveImageResId() {
        return this.activeImageResId;
    }

    @DrawableRes
    public int getInactiveImageResId() {
        return this.inactiveImageResId;
    }

    @NonNull
    public String getProductId() {
        return this.productId;
    }
}
