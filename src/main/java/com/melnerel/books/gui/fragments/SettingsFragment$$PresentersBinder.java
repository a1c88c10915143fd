/*
 * Tells the MVP library how to supply SettingsFragment's presenter: one field descriptor creates a
 * SettingsPresenter and writes it into the fragment's presenter field.
 */
package com.melnerel.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.SettingsPresenter;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment$$PresentersBinder extends PresenterBinder<SettingsFragment> {
    @Override
    public List<PresenterField<?, ? super SettingsFragment>> getPresenterFields() {
        List presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            // The tag and GLOBAL type repeat the fragment's @InjectPresenter annotation and must
            // stay in sync with it.
            super("SettingsPresenter", PresenterType.GLOBAL, null, SettingsPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((SettingsFragment) target).presenter = (SettingsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // Builds a presenter with no arguments; the fragment's setupViews later passes in the
            // user settings through init.
            return new SettingsPresenter();
        }
    }
}
