/*
 * Generated binding that tells the MVP library which presenter ReaderFragmentCommon holds.
 * getPresenterFields returns a one-element list. Its entry declares a LOCAL
 * ReaderFragmentPresenter, writes the presenter instance into the fragment's package-visible
 * presenter field, and asks the fragment's providePresenter method for new instances.
 */
package com.melnerel.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.ReaderFragmentPresenter;

import java.util.ArrayList;
import java.util.List;

// This is generated code. DO NOT MODIFY!
public class ReaderFragmentCommon$$PresentersBinder extends PresenterBinder<ReaderFragmentCommon> {
    @Override
    public List<PresenterField<?, ? super ReaderFragmentCommon>> getPresenterFields() {

        List<PresenterField<?, ? super ReaderFragmentCommon>> list = new ArrayList<PresenterField<?, ? super ReaderFragmentCommon>>();

        // There is exactly one entry, because the fragment has a single presenter field.
        list.add(new ReaderFragmentCommon$$PresentersBinder.presenterBinder());

        return list;
    }

    @SuppressWarnings("unchecked")
    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, com.melnerel.books.mvp.presenters.ReaderFragmentPresenter.class);
        }

        /**
         * The library passes a target that must be a ReaderFragmentCommon. Both casts throw
         * ClassCastException for any other target or presenter type.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ReaderFragmentCommon) target).presenter = (com.melnerel.books.mvp.presenters.ReaderFragmentPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // Presenter creation is delegated to the fragment, and its concrete subclasses
            // implement providePresenter.
            return ((ReaderFragmentCommon) target).providePresenter();
        }
    }
}
