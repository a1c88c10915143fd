/*
 * Declares the download view's callbacks, and through @StateStrategyType how each is queued for
 * replay.
 */
package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface IServerBookDownloadMvpView extends IInfoMessageSupportingMvpView {
    /**
     * Delivered once: a view attached later gets it only if no view received it.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onBookDownloadFinished(long bookServerId, boolean isSuccessful);

    /**
     * Only the newest progress snapshot is kept, so a recreated view sees current progress.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void updateDownloadsProgress(@NonNull LongSparseArray<Integer> bookDownloadsProgressInfo);
}
