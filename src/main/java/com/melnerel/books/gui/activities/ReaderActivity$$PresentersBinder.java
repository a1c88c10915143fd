/*
 * Tells the MVP library how to fill ReaderActivity's injected presenter field. getPresenterFields
 * returns a single entry for ReaderPresenter. providePresenter builds a new ReaderPresenter when
 * the library asks for one. bind casts the target and the presenter, then stores the presenter in
 * the activity's package-visible field.
 */
package com.melnerel.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.ReaderPresenter;

import java.util.ArrayList;
import java.util.List;

public class ReaderActivity$$PresentersBinder extends PresenterBinder<ReaderActivity> {
    @Override
    public List<PresenterField<?, ? super ReaderActivity>> getPresenterFields() {
        List<PresenterField<?, ? super ReaderActivity>> list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, ReaderPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ReaderActivity) target).presenter = (ReaderPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new ReaderPresenter();
        }
    }
}
