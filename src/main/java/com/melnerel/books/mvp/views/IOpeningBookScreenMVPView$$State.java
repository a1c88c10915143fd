/*
 * Implements IOpeningBookScreenMVPView as a Moxy view state that sits between a presenter and its
 * attached views. Each interface call is wrapped in a command object that holds its arguments. The
 * command goes to its strategy through viewCommands.beforeApply, is forwarded to every attached
 * view, and is then finalised with afterApply. All four commands use OneExecutionStateStrategy, so
 * a call made while no view is attached stays queued, and restoreState delivers it once to the
 * next view. The per-view current-state sets record which commands a view has already received, so
 * replays skip them.
 */
package com.melnerel.books.mvp.views;

import android.graphics.drawable.Drawable;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Set;

public class IOpeningBookScreenMVPView$$State extends MvpViewState<IOpeningBookScreenMVPView> implements IOpeningBookScreenMVPView {
    /**
     * Holds the commands queued by their strategies; it is shared by all attached views and read
     * by restoreState to replay pending calls.
     */
    private ViewCommands<IOpeningBookScreenMVPView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(IOpeningBookScreenMVPView view, Set<ViewCommand<IOpeningBookScreenMVPView>> currentState) {
        // An empty queue leaves nothing to replay; otherwise reapply runs each stored command that
        // the view's currentState does not already hold.
        if (viewCommands.isEmpty()) {
            return;
        }
        viewCommands.reapply(view, currentState);
    }

    @Override
    public void setStretchedCoverImage(Drawable bookCoverDrawable, String bookCoverImageUri, int backgroundColor) {
        SetStretchedCoverImageCommand setStretchedCoverImageCommand = new SetStretchedCoverImageCommand(bookCoverDrawable, bookCoverImageUri, backgroundColor);
        // The strategy stores the command before the view check, so with no view attached the
        // early return leaves it queued and afterApply never runs; the next restoreState applies
        // it.
        viewCommands.beforeApply(setStretchedCoverImageCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (IOpeningBookScreenMVPView view : mViews) {
            // Marking the command as seen before delivering it stops a later restoreState on this
            // view from applying it a second time.
            getCurrentState(view).add(setStretchedCoverImageCommand);
            view.setStretchedCoverImage(bookCoverDrawable, bookCoverImageUri, backgroundColor);
        }

        // For OneExecutionStateStrategy this removes the command once every attached view has run
        // it, so it is not replayed to views that attach afterwards.
        viewCommands.afterApply(setStretchedCoverImageCommand);
    }

    @Override
    public void initViews(Drawable bookCoverDrawable, String bookCoverImageUri, int imageStartOffsetLeft, int imageStartOffsetTop,
                          int imageStartWidth, int imageStartHeight, int backgroundColor) {
        // Follows the same flow as setStretchedCoverImage; the seven layout and colour arguments
        // are captured, so a view that attaches later receives them unchanged.
        InitViewsCommand initViewsCommand = new InitViewsCommand(bookCoverDrawable, bookCoverImageUri, imageStartOffsetLeft,
        imageStartOffsetTop, imageStartWidth, imageStartHeight, backgroundColor);
        viewCommands.beforeApply(initViewsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (IOpeningBookScreenMVPView view : mViews) {
            getCurrentState(view).add(initViewsCommand);
            view.initViews(bookCoverDrawable, bookCoverImageUri, imageStartOffsetLeft, imageStartOffsetTop, imageStartWidth, imageStartHeight, backgroundColor);
        }

        viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void showLoadingIndicator(int delayMs) {
        // The delay is stored as given, so a call made while detached is replayed with the
        // original delayMs, not with the time left.
        ShowLoadingIndicatorCommand showLoadingIndicatorCommand = new ShowLoadingIndicatorCommand(delayMs);
        viewCommands.beforeApply(showLoadingIndicatorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (IOpeningBookScreenMVPView view : mViews) {
            getCurrentState(view).add(showLoadingIndicatorCommand);
            view.showLoadingIndicator(delayMs);
        }

        viewCommands.afterApply(showLoadingIndicatorCommand);
    }

    @Override
    public void startCoverImageScaleAnimation(float startScaleRatio, float pivotXRelative, float pivotYRelative, int animationDurationMs) {
        // The first argument is stored in the command's endScale field and passed back as
        // startScaleRatio on replay, so both names carry the same value.
        StartCoverImageScaleAnimationCommand startCoverImageScaleAnimationCommand = new StartCoverImageScaleAnimationCommand(startScaleRatio, pivotXRelative, pivotYRelative, animationDurationMs);
        viewCommands.beforeApply(startCoverImageScaleAnimationCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (IOpeningBookScreenMVPView view : mViews) {
            getCurrentState(view).add(startCoverImageScaleAnimationCommand);
            view.startCoverImageScaleAnimation(startScaleRatio, pivotXRelative, pivotYRelative, animationDurationMs);
        }

        viewCommands.afterApply(startCoverImageScaleAnimationCommand);
    }

    /**
     * Each command record keeps the call's arguments in final fields; the name passed to super is
     * the tag that strategies use to identify the command, and the strategy class is fixed per
     * command.
     */
    public class SetStretchedCoverImageCommand extends ViewCommand<IOpeningBookScreenMVPView> {
        public final Drawable drawable;
        public final String imageUri;
        public final int backgroundColor;

        SetStretchedCoverImageCommand(Drawable drawable, String imageUri, int backgroundColor) {
            super("setStretchedCoverImage", OneExecutionStateStrategy.class);
            this.drawable = drawable;
            this.imageUri = imageUri;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public void apply(IOpeningBookScreenMVPView mvpView) {
            // Runs during restoreState: it makes the call on the reattached view, then records the
            // command in that view's current state so it is not applied again.
            mvpView.setStretchedCoverImage(drawable, imageUri, backgroundColor);
            getCurrentState(mvpView).add(this);
        }
    }

    public class InitViewsCommand extends ViewCommand<IOpeningBookScreenMVPView> {
        public final Drawable bookCoverDrawable;
        public final String bookCoverUrl;
        public final int imageStartOffsetLeft;
        public final int imageStartOffsetTop;
        public final int imageStartWidth;
        public final int imageStartHeight;
        public final int backgroundColor;

        InitViewsCommand(Drawable bookCoverDrawable, String bookCoverUrl, int imageStartOffsetLeft, int imageStartOffsetTop,
                         int imageStartWidth, int imageStartHeight, int backgroundColor) {
            super("initViews", OneExecutionStateStrategy.class);
            this.bookCoverDrawable = bookCoverDrawable;
            this.bookCoverUrl = bookCoverUrl;
            this.imageStartOffsetLeft = imageStartOffsetLeft;
            this.imageStartOffsetTop = imageStartOffsetTop;
            this.imageStartWidth = imageStartWidth;
            this.imageStartHeight = imageStartHeight;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public void apply(IOpeningBookScreenMVPView mvpView) {
            mvpView.initViews(bookCoverDrawable, bookCoverUrl, imageStartOffsetLeft, imageStartOffsetTop, imageStartWidth, imageStartHeight, backgroundColor);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowLoadingIndicatorCommand extends ViewCommand<IOpeningBookScreenMVPView> {
        public final int delayMs;

        ShowLoadingIndicatorCommand(int delayMs) {
            super("showLoadingIndicator", OneExecutionStateStrategy.class);
            this.delayMs = delayMs;
        }

        @Override
        public void apply(IOpeningBookScreenMVPView mvpView) {
            mvpView.showLoadingIndicator(delayMs);
            getCurrentState(mvpView).add(this);
        }
    }

    public class StartCoverImageScaleAnimationCommand extends ViewCommand<IOpeningBookScreenMVPView> {
        public final float endScale;
        public final float pivotXRelative;
        public final float pivotYRelative;
        public final int duration;

        StartCoverImageScaleAnimationCommand(float endScale, float pivotXRelative, float pivotYRelative, int duration) {
            super("startCoverImageScaleAnimation", OneExecutionStateStrategy.class);
            this.endScale = endScale;
            this.pivotXRelative = pivotXRelative;
            this.pivotYRelative = pivotYRelative;
            this.duration = duration;
        }

        @Override
        public void apply(IOpeningBookScreenMVPView mvpView) {
            mvpView.startCoverImageScaleAnimation(endScale, pivotXRelative, pivotYRelative, duration);
            getCurrentState(mvpView).add(this);
        }
    }
}
