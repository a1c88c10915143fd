/*
 * Tells the MVP library how to fill SearchTextActivity's injected presenter field.
 * getPresenterFields returns one entry for SearchTextPresenter. providePresenter builds a new
 * presenter when the library asks for one. bind casts the target activity and the presenter, then
 * stores the presenter in the activity's package-visible presenter field.
 */
package com.melnerel.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.SearchTextPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchTextActivity$$PresentersBinder extends PresenterBinder<SearchTextActivity> {
    @Override
    public List<PresenterField<?, ? super SearchTextActivity>> getPresenterFields() {
        List<PresenterField<?, ? super SearchTextActivity>> list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, SearchTextPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((SearchTextActivity) target).presenter = (SearchTextPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new SearchTextPresenter();
        }
    }
}
