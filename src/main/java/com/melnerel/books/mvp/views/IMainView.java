/*
 * Main screen view contract, marked for the main thread; each method's strategy annotation
 * controls how its call is queued and replayed to views that attach later.
 */
package com.melnerel.books.mvp.views;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.data.book.BookInfo;

import java.util.List;

@MainThread
public interface IMainView extends IAppMigrationScreensSupportingView, IMainViewCommon {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showRemoveRemotelyDeletedBooks(@NonNull List<BookInfo> remoteDeletedBooks);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void dismissDialog();

    /**
     * Delivered exactly once, even if it waits in the queue until a view attaches.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void processIntentRequest(@NonNull Intent intent, int reason);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setDonateAndRateUsButtonsVisibility(boolean show);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onDatabaseImportFinished();
}
