package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * View for playing interactive animation on cat screen saver
 */
public interface IInteractiveCatMvpView extends MvpView {
    /**
     * Runs once per call, so reattaching the view does not restart the animation.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void startCatInteraction();
}
