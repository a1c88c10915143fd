/*
 * Declares the subscription callbacks. Auth errors are delivered once, while each status,
 * check-required or reset call clears all other queued commands, so a view that re-attaches sees
 * only the latest of them.
 */
package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface ISubscribeMvpView extends MvpView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onAuthError(@NonNull String tag);

    @StateStrategyType(SingleStateStrategy.class)
    void onSubscriptionStatusUpdate(boolean isSubscribed, @Nullable Boolean isTrial, @Nullable String subscriptionId);

    @StateStrategyType(SingleStateStrategy.class)
    void onSubscriptionCheckRequired();

    @StateStrategyType(SingleStateStrategy.class)
    void onSubscriptionStateReset();
}
