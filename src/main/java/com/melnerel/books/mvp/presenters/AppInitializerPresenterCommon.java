/*
 * Makes sure the preloaded books are deployed, then tells the splash view that initialization
 * finished. If the books are already deployed, the view is notified at once. Otherwise one
 * asynchronous deployment is started, and its completion callback notifies the view.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.mvp.views.ISplashScreen;

@InjectViewState
public class AppInitializerPresenterCommon extends MvpPresenter<ISplashScreen> {

    private final static String TAG = AppInitializerPresenterCommon.class.getSimpleName();

    private boolean isDeploymentInProgress = false;
    private BookManager bookManager;

    public void init(@NonNull Context context, @NonNull BookManager bookManager) {
        this.bookManager = bookManager;
        ensureBooksDeployed(context);
    }

    private void ensureBooksDeployed(@NonNull Context context) {

        if (bookManager.arePreloadedBooksDeployed()) {
            onBooksReady();
        } else {
            // Prevents a second deployment when init is called again before the first one
            // completes; such calls just return.
            if (!isDeploymentInProgress) {
                isDeploymentInProgress = true;
                bookManager.deployPreloadedBooksAsync(
                        context,
                        this::onBooksReady
                );
            }
        }
    }

    private void onBooksReady() {
        isDeploymentInProgress = false;
        getViewState().onInitializationFinished();
    }

}
