/*
 * Connects ExportUserDataActivity to its presenter for the com.arellomobile.mvp library.
 * getPresenterFields returns a single field descriptor. Its providePresenter creates a new
 * ExportUserDataPresenter, and its bind stores that presenter into the activity's presenter field.
 * The LOCAL type ties the presenter to this one activity.
 */
package com.melnerel.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.mvp.presenters.ExportUserDataPresenter;

import java.util.ArrayList;
import java.util.List;

public class ExportUserDataActivity$$PresentersBinder extends PresenterBinder<ExportUserDataActivity> {
    @Override
    public List<PresenterField<?, ? super ExportUserDataActivity>> getPresenterFields() {
        List<PresenterField<?, ? super ExportUserDataActivity>> presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, ExportUserDataPresenter.class);
        }

        /**
         * Writing the field directly from this class is why the activity's presenter field must
         * stay non-private.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ExportUserDataActivity) target).presenter = (ExportUserDataPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new ExportUserDataPresenter();
        }
    }
}
