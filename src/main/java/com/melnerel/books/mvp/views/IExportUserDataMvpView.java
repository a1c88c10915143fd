package com.melnerel.books.mvp.views;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * Used for exporting user data.
 */
@MainThread
public interface IExportUserDataMvpView extends MvpView {
    /**
     * Return intent to application, which will perform passing of data.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onDataCollected(@Nullable final Intent intentData);
}
