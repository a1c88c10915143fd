/*
 * Describes, for the MVP library, how to supply and inject the presenter of
 * BookListFragmentCommon. The library reads the single field descriptor returned by
 * getPresenterFields. It uses providePresenter to build a BookListPresenter and bind to store it
 * in the fragment's package-private presenter field.
 */
package com.melnerel.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.BookListPresenter;

import java.util.ArrayList;
import java.util.List;

public class BookListFragmentCommon$$PresentersBinder extends PresenterBinder<BookListFragmentCommon> {
    @Override
    public List<PresenterField<?, ? super BookListFragmentCommon>> getPresenterFields() {
        List<PresenterField<?, ? super BookListFragmentCommon>> presenters = new ArrayList<>();
        // Exactly one descriptor is returned, matching the one @InjectPresenter field declared in
        // the fragment.
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField {
     public presenterBinder() {
        // LOCAL type, with null tag and null presenter id; the final argument is the presenter
        // class this descriptor describes.
        super(null, PresenterType.LOCAL, null, BookListPresenter.class);
     }

     /**
      * Both casts are unchecked, so a target other than BookListFragmentCommon, or a presenter
      * other than BookListPresenter, fails with ClassCastException.
      */
     @Override
     public void bind(Object target, MvpPresenter presenter) {
        ((BookListFragmentCommon) target).presenter = (BookListPresenter) presenter;
     }

     /**
      * Each call returns a new BookListPresenter built with its no-argument constructor; no state
      * is taken from the target.
      */
     @Override
     public MvpPresenter<?> providePresenter(Object target) {
        return new BookListPresenter();
     }
    }
}
