/*
 * Reader screen fragment whose presenter is built with a translator launcher; the custom text
 * action sends the chosen text to translation.
 */
package com.melnerel.books.gui.fragments;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.melnerel.books.mvp.presenters.ReaderFragmentPresenter;
import com.melnerel.books.utils.TranslatorAppLauncher;

public class ReaderFragment extends ReaderFragmentCommon {

    @Override
    @ProvidePresenter
    protected ReaderFragmentPresenter providePresenter() {
        return new ReaderFragmentPresenter(new TranslatorAppLauncher(interAppUtils));
    }

    @Override
    protected void onCustomActionClicked(@NonNull String text) {
        // The selected text and the current activity are passed to the presenter, which handles
        // the translation request.
        presenter.onTranslateTextClicked(getActivity(), text);
    }
}
