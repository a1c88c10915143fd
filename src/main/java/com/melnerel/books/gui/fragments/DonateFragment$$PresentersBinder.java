/*
 * Attaches DonateFragment's two presenters to its fields for the MVP library. getPresenterFields
 * returns one field descriptor per presenter. The library calls providePresenter on each to get an
 * instance, then calls bind to store it in the fragment's package-private field. The screen
 * presenter is built directly, while the cat presenter comes from the fragment's own factory
 * method.
 */
package com.melnerel.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.DonateScreenPresenter;
import com.melnerel.books.mvp.presenters.InteractiveCatPresenter;

import java.util.ArrayList;
import java.util.List;

public class DonateFragment$$PresentersBinder extends PresenterBinder<DonateFragment> {
    @Override
    public List<PresenterField<?, ? super DonateFragment>> getPresenterFields() {
        List list = new ArrayList<>();
        list.add(new presenterBinder());
        list.add(new catPresenterBinder());
        return list;
    }

    /**
     * Descriptor for catPresenter: it is local, with no tag or id, and is obtained from
     * DonateFragment.createCatPresenter.
     */
    public class catPresenterBinder extends PresenterField {
        public catPresenterBinder() {
            super(null, PresenterType.LOCAL, null, InteractiveCatPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((DonateFragment) target).catPresenter = (InteractiveCatPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // Delegating to the fragment's factory is what gives the cat presenter its
            // TouchGestureHandler.
            return ((DonateFragment) target).createCatPresenter();
        }
    }

    /**
     * Local presenter with no custom provider, so it is created with its no-argument constructor.
     */
    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, DonateScreenPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((DonateFragment) target).screenPresenter = (DonateScreenPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new DonateScreenPresenter();
        }
    }
}
