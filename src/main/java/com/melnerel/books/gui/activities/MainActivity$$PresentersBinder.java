/*
 * Connects MainActivity to its presenter for the com.arellomobile.mvp library. getPresenterFields
 * returns a single descriptor. Its providePresenter builds a new MainPresenter, and its bind
 * writes that presenter into the activity's package-private presenter field. The LOCAL type keeps
 * the presenter tied to this activity alone.
 */
package com.melnerel.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.MainPresenter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity$$PresentersBinder extends PresenterBinder<MainActivity> {
    @Override
    public List<PresenterField<?, ? super MainActivity>> getPresenterFields() {
        List<PresenterField<?, ? super MainActivity>> presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, MainPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((MainActivity) target).presenter = (MainPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new MainPresenter();
        }
    }
}
