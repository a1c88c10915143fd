/*
 * Declares the view calls for the opening-book screen: setting up the cover image and its start
 * geometry, swapping in a stretched cover, showing a delayed loading indicator and running a scale
 * animation around a relative pivot.
 */
package com.melnerel.books.mvp.views;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface IOpeningBookScreenMVPView extends MvpView {

    /**
     * Every method uses OneExecutionStateStrategy, so a call made while the view is detached is
     * delivered once when the view attaches.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void initViews(
            Drawable bookCoverDrawable,
            String bookCoverImageUri,
            int imageStartOffsetLeft,
            int imageStartOffsetTop,
            int imageStartWidth,
            int imageStartHeight,
            @ColorInt int backgroundColor);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void setStretchedCoverImage(@Nullable Drawable bookCoverDrawable, @Nullable String bookCoverImageUri, @ColorInt int backgroundColor);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showLoadingIndicator(int delayMs);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void startCoverImageScaleAnimation(float startScaleRatio, float pivotXRelative, float pivotYRelative, int animationDurationMs);
}
