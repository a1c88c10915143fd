/*
 * Declares the initialization-finished callback, kept queued as its latest call so that a view
 * attaching afterwards still receives it.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface ISplashScreenCommon extends MvpView {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void onInitializationFinished();

}
