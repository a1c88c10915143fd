/*
 * Immutable state of the donate popup: purchase, finish and do-not-remind flags plus an optional
 * product list. The default constructor sets every flag false with no products; the list-only
 * constructor sets every flag false and keeps the given list.
 */
package com.melnerel.books.mvp.model;

import android.support.annotation.Nullable;

import com.melnerel.books.data.donate.Product;

import java.util.List;

public class DonatePopupDialogModel {

    public final boolean isPurchased;
    public final boolean isDoNotRemindMeChecked;
    public final boolean isFinished;
    @Nullable
    public final List<Product> products;

    public DonatePopupDialogModel() {
        isPurchased = false;
        isDoNotRemindMeChecked = false;
        isFinished = false;
        products = null;
    }

    /**
     * The argument order is isFinished, isPurchased, isDoNotRemindMeChecked, which differs from
     * the field order.
     */
    public DonatePopupDialogModel(boolean isFinished, boolean isPurchased, boolean isDoNotRemindMeChecked,
                                  @Nullable List<Product> products) {
        this.isFinished = isFinished;
        this.isPurchased = isPurchased;
        this.isDoNotRemindMeChecked = isDoNotRemindMeChecked;
        this.products = products;
    }

    public DonatePopupDialogModel(@Nullable List<Product> products) {
        this.products = products;
        isPurchased = isDoNotRemindMeChecked = isFinished = false;
    }
}
