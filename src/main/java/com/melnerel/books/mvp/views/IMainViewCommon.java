/*
 * Declares the main screen's view calls for opening books, import loading, promos and engine error
 * dialogs, on top of the info-message view contract. Each method's Moxy state strategy decides
 * whether a call is kept for views that attach later. SkipStrategy calls reach only the views
 * attached at that moment. OneExecutionStateStrategy calls wait for a view and then run once.
 * AddToEndSingleStrategy keeps only the latest call of that method, so a recreated view sees the
 * current loading state.
 */
package com.melnerel.books.mvp.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.views.ViewLocation;

public interface IMainViewCommon extends IInfoMessageSupportingMvpView {

    @StateStrategyType(SkipStrategy.class)
    void shouldOpenInPdfApp(BookInfo bookInfo);

    @StateStrategyType(SkipStrategy.class)
    void showPromo(Intent intent);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onFileOpenedFromChromeDownloadNotification();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openReaderScreen(@NonNull String filePath);

    @StateStrategyType(SkipStrategy.class)
    void onBookOpened();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showOpeningBookFragment(@NonNull BookInfo bookInfo, @Nullable ViewLocation coverViewLocation, @Nullable Drawable coverDrawable);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void hideOpeningBookFragment();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openBook(BookInfo newBookInfo);

    /**
     * Both loading methods keep only their newest call, so a recreated view gets the last
     * visibility flags and the last percentage: after showLoadingProgress(40) and then
     * showLoadingProgress(75), only 75 is replayed.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setLoadingScreenVisibility(boolean visibility, boolean isImport);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showLoadingProgress(int percents);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onShowOpenAlreadyImportedBookDialog(@NonNull BookInfo book);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openLibraryScreen();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showSendEngineErrorDialog(int error_code, @Nullable String error_name, @NonNull String error_descrition);

    @StateStrategyType(SkipStrategy.class)
    void showImportLocalFilesRequest();
}
