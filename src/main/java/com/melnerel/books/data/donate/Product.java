/*
 * Holds one donation item for display and purchase state. The id, title, description, icon
 * resource ids and archived flag are fixed at construction. Only the price and the acquired flag
 * change later, as store queries and purchase results arrive.
 */
package com.melnerel.books.data.donate;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Product {
    @NonNull
    private final String productId;
    /**
     * A value of 0 means no drawable; PurchaseManager passes 0 when the product config names no
     * icon.
     */
    @DrawableRes
    private final int activeImageResId;
    @DrawableRes
    private final int inactiveImageResId;
    @Nullable
    private final String title;
    @Nullable
    private final String description;
    /**
     * The initializer is always replaced by the constructor argument; PurchaseManager passes a
     * single space here until the store reports the real price.
     */
    @NonNull
    private String price = " ";
    /**
     * Starts false for every new product and is switched by store ownership queries, accepted
     * purchase results, or a discard of all purchases.
     */
    private boolean acquired = false;
    /**
     * Archived products still show ownership but are ignored by
     * PurchaseManager.hasPurchasedNotArchivedProduct.
     */
    private final boolean archived;

    public Product(@NonNull String productId,
                   @Nullable String title,
                   @NonNull String price,
                   @DrawableRes int activeImageResId,
                   @DrawableRes int inactiveImageResId,
                   @Nullable String description,
                   boolean archived) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.activeImageResId = activeImageResId;
        this.inactiveImageResId = inactiveImageResId;
        this.description = description;
        this.archived = archived;
    }

    public void setAcquired(boolean acquired) {
        this.acquired = acquired;
    }

    public boolean isAcquired() {
        return acquired;
    }

    /**
     * Package-private, so only code in this package can change the price; the value is the store's
     * already formatted price string.
     */
    void setPrice(@NonNull String price) {
        this.price = price;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    @DrawableRes
    public int getActiveImageResId() {
        return activeImageResId;
    }

    @DrawableRes
    public int getInactiveImageResId() {
        return inactiveImageResId;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public boolean isArchived() {
        return archived;
    }
}
