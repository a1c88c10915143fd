/*
 * Turns clicks and touches on the cat picture into a start of the cat interaction on the view,
 * using a gesture handler to tell taps from swipes. A click counts only when no swipe is in
 * progress. A touch counts once the handler reports both touched and swiping. The first counted
 * interaction is logged to statistics, once per presenter.
 */
package com.melnerel.books.mvp.presenters;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.App;
import com.melnerel.books.mvp.views.IInteractiveCatMvpView;
import com.melnerel.books.utils.StatisticsHelper;

import javax.inject.Inject;

/**
 * Takes care of touch and move actions on cat picture.
 */
@InjectViewState
public class InteractiveCatPresenter extends MvpPresenter<IInteractiveCatMvpView> {
    private static final String TAG = "InteractiveCatPresenter";

    @Inject
    StatisticsHelper statisticsHelper;

    private final TouchGestureHandler gestureHandler;
    /**
     * Set on the first log so that repeated interactions are reported only once.
     */
    private boolean interactionLogged = false;

    public InteractiveCatPresenter(@NonNull TouchGestureHandler gestureHandler) {
        App.getAppComponent().inject(this);
        this.gestureHandler = gestureHandler;
    }

    public void onCatClicked() {
        if (!gestureHandler.isSwiping()) {
            logInteraction();
            getViewState().startCatInteraction();
        }
    }

    public void onCatTouched(@NonNull MotionEvent event) {
        // The handler has to process the event before its touched and swiping state is read.
        gestureHandler.handleMotionEvent(event);
        if (gestureHandler.isTouched() && gestureHandler.isSwiping()) {
            logInteraction();
            getViewState().startCatInteraction();
        }
    }

    private void logInteraction() {
        if (!interactionLogged) {
            interactionLogged = true;
            statisticsHelper.logDonateCatInteraction();
        }
    }
}
