/*
 * Lets a presenter close the popup dialog; OneExecutionStateStrategy holds a close request made
 * while the view is detached until the view attaches.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface IRateUsPopupMvpView extends MvpView {

    @StateStrategyType(value = OneExecutionStateStrategy.class)
    void closeDialog();
}
