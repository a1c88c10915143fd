/*
 * Starts app initialization in AppInitializerPresenter and waits for its call to
 * onInitializationFinished. That callback opens MainActivity and finishes the splash, so back does
 * not return to it. The static initStartedInProcess flag lives as long as the process: init runs
 * once per process, and runs again when the process was killed and the activity is restored from
 * saved state.
 */
package com.melnerel.books.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.mvp.presenters.AppInitializerPresenter;
import com.melnerel.books.mvp.views.ISplashScreen;

import unnamed.AppMigrationNavigator;

/**
 * Launcher screen: waits until the preloaded books are deployed, then opens the library.
 */
public class SplashActivity extends MvpAppCompatActivity implements ISplashScreen {

    @InjectPresenter
    AppInitializerPresenter presenter;

    /**
     * Set on the first init in this process; being static, it survives activity recreation but not
     * a new process.
     */
    private static boolean initStartedInProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // After recreation in the same process the presenter is already running or has finished.
        if (savedInstanceState == null || !initStartedInProcess) {
            initStartedInProcess = true;
            presenter.init(getApplicationContext(), ((App) getApplication()).getBookManager());
        }
    }

    @Override
    public void onInitializationFinished() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void showAppMigrationBanner(@NonNull AppMigrationScreensParams appMigrationParams) {
        new AppMigrationNavigator(this).openBannerActivity(appMigrationParams);
    }
}
