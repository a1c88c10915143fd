package com.melnerel.books.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.melnerel.books.mvp.presenters.ExportUserDataPresenter;
import com.melnerel.books.mvp.views.IExportUserDataMvpView;

/**
 * Answers another app's EXPORT_DATA or GET_FILE request with the intent the presenter builds; it
 * shows nothing.
 */
public class ExportUserDataActivity extends MvpAppCompatActivity implements IExportUserDataMvpView {

    /**
     * Filled by ExportUserDataActivity$$PresentersBinder, which assigns it directly; it must stay
     * non-private.
     */
    @InjectPresenter
    ExportUserDataPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the presenter already works on the request.
        if (savedInstanceState == null) {
            presenter.prepareResponseIntentForAction(getIntent());
        }
    }

    @Override
    public void onDataCollected(@Nullable Intent intentData) {
        // A null intent reports RESULT_CANCELED with no data to the calling app.
        setResult(intentData != null ? RESULT_OK : RESULT_CANCELED, intentData);
        // Closes at once, since the activity has nothing to show.
        finish();
    }
}
