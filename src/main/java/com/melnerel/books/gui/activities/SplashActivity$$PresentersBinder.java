/*
 * Tells the MVP library how to fill SplashActivity's injected presenter field. getPresenterFields
 * returns one entry for AppInitializerPresenter. providePresenter builds a new presenter when the
 * library asks for one. bind casts the target activity and the presenter, then stores the
 * presenter in the activity's package-visible presenter field.
 */
package com.melnerel.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.AppInitializerPresenter;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity$$PresentersBinder extends PresenterBinder<SplashActivity> {
    @Override
    public List<PresenterField<?, ? super SplashActivity>> getPresenterFields() {
        List<PresenterField<?, ? super SplashActivity>> presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, AppInitializerPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((SplashActivity) target).presenter = (AppInitializerPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new AppInitializerPresenter();
        }
    }
}
