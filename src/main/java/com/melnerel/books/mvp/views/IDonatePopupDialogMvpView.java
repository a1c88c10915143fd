package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.mvp.model.DonatePopupDialogModel;

/**
 * View for donate popup dialog.
 */
public interface IDonatePopupDialogMvpView extends IInfoMessageSupportingMvpView {
    /**
     * Setup dialog UI.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void render(DonatePopupDialogModel uiModel);

    /**
     * Navigate to fullscreen donate screen.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void navigateToDonateFullscreen();
}
