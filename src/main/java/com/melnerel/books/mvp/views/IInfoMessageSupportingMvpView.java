package com.melnerel.books.mvp.views;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * Base view for showing short messages; both overloads run once and are never replayed on
 * reattach.
 */
public interface IInfoMessageSupportingMvpView extends MvpView {
    /**
     * Show message in {@code Snackbar} view. Should be called from <b>UI</b> thread.
     */
    @MainThread
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showMessage(@StringRes int msgResourceId, boolean isShortDuration);

    /**
     * Show message in {@code Snackbar} view. Should be called from <b>UI</b> thread.
     */
    @MainThread
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showMessage(@NonNull final String message, boolean isShortDuration);
}
