/*
 * Sends selected reader text to a translator launcher, ignoring the request when the activity is
 * null or the text is empty.
 */
package com.melnerel.books.mvp.presenters;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.melnerel.books.utils.TranslatorAppLauncher;

@InjectViewState
public class ReaderFragmentPresenter extends ReaderFragmentPresenterCommon {
    /**
     * Supplied through the constructor rather than injected, so whoever creates the presenter must
     * pass it.
     */
    private final TranslatorAppLauncher translatorAppLauncher;

    public ReaderFragmentPresenter(@NonNull TranslatorAppLauncher translatorAppLauncher) {
        this.translatorAppLauncher = translatorAppLauncher;
    }

    public void onTranslateTextClicked(Activity activity, @NonNull String text) {
        if(activity != null && text.length() > 0) {
            translatorAppLauncher.openTranslationScreen(activity, text);
        }
    }
}
