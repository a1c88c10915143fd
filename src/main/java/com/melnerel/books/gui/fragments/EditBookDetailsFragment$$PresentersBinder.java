/*
 * Attaches EditBookDetailsFragment's single local presenter for the MVP library.
 * getPresenterFields returns one descriptor. Its providePresenter builds an
 * EditBookDetailsPresenter with no arguments, and bind stores it in the fragment's package-private
 * presenter field.
 */
package com.melnerel.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.EditBookDetailsPresenter;

import java.util.ArrayList;
import java.util.List;

public class EditBookDetailsFragment$$PresentersBinder extends PresenterBinder<EditBookDetailsFragment> {
    @Override
    public List<PresenterField<?, ? super EditBookDetailsFragment>> getPresenterFields() {
        List list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, EditBookDetailsPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((EditBookDetailsFragment) target).presenter = (EditBookDetailsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new EditBookDetailsPresenter();
        }
    }
}
