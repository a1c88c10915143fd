package com.melnerel.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.data.book.BookInfo;

/**
 * View for editing a book's title and authors. Filling the fields and updating the buttons keep
 * only their latest values for replay, while closing the screen runs once.
 */
public interface IEditBookDetailsMvpView extends MvpView {
    /**
     * Populate Title and Author fields.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void fillBookDetailsFields(String title, String authors);

    /**
     * Screen has no functionality in case, when both Title and Author fields are empty.
     * At least one of given two fields should be filled.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void closeScreen();

    /**
     * Apply changes to new and old {@code BookInfo}.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void applyChanges(@NonNull BookInfo bookInfo);

    /**
     * Updates negative and positive buttons, disabling them in case when both Title and Authors fields are empty.
     * Also, modifies text in Title and Author text fields, due to accreditation of special symbols for data storage.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void updateActionButtons(@NonNull final String title, @NonNull final String authors);
}
