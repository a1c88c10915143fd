/*
 * Tells the MVP library how to fill OpeningBookFragment's presenter field. getPresenterFields
 * returns exactly one PresenterField. Its providePresenter builds a new
 * OpeningBookScreenPresenter, and its bind casts the target and stores that presenter into the
 * fragment's package-private presenter field. The entry is declared with LOCAL type.
 */
package com.melnerel.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.OpeningBookScreenPresenter;

import java.util.ArrayList;
import java.util.List;

public class OpeningBookFragment$$PresentersBinder extends PresenterBinder<OpeningBookFragment> {
    @Override
    public List<PresenterField<?, ? super OpeningBookFragment>> getPresenterFields() {
        List<PresenterField<?, ? super OpeningBookFragment>> list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, OpeningBookScreenPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((OpeningBookFragment) target).presenter = (OpeningBookScreenPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // Builds a new presenter with no arguments on each call; the fragment hands it its
            // starting data later, in onCreate.
            return new OpeningBookScreenPresenter();
        }
    }
}
