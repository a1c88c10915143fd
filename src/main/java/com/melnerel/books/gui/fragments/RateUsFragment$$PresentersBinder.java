/*
 * Connects RateUsFragment to its presenter. getPresenterFields returns a single field descriptor
 * for a local RateUsPresenter. The descriptor creates the presenter through the fragment's
 * providePresenter method and then writes it into the fragment's presenter field, so both members
 * must stay visible within this package.
 */
package com.melnerel.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.RateUsPresenter;

import java.util.ArrayList;
import java.util.List;

// Generated code from Moxy. Do not modify!
public class RateUsFragment$$PresentersBinder extends PresenterBinder<RateUsFragment> {
  @Override
  public List<PresenterField<?, ? super RateUsFragment>> getPresenterFields() {
    List<PresenterField<?, ? super RateUsFragment>> list = new ArrayList<>();
    list.add(new rateUsPresenterBinder());
    return (List) list;
  }

  /**
   * Binds the presenter field of RateUsFragment.
   */
  public class rateUsPresenterBinder extends PresenterField {
    public rateUsPresenterBinder() {
      // The tag and presenter id are left null, so only the LOCAL type and the presenter class
      // describe the field.
      super(null, PresenterType.LOCAL, null, RateUsPresenter.class);
    }

    @Override
    public void bind(Object target, MvpPresenter presenter) {
      ((RateUsFragment) target).presenter = (RateUsPresenter) presenter;
    }

    @Override
    public MvpPresenter<?> providePresenter(Object target) {
      return ((RateUsFragment) target).providePresenter();
    }
  }
}
