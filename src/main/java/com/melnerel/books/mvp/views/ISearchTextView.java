/*
 * Declares the text-search screen's view calls: showing results, toggling the empty-list label and
 * searching mode, closing the screen with a result flag, and clearing the input.
 */
package com.melnerel.books.mvp.views;

import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.melnerel.books.data.book.TextSearchResult;

import java.util.List;

public interface ISearchTextView extends MvpView {

    /**
     * Results may be null; the state-like calls keep only their latest value for restored views,
     * while closing and clearing are one-off calls that are not kept.
     */
    @StateStrategyType(value = AddToEndSingleStrategy.class)
    void onSearchResultsAvailable(@Nullable List<TextSearchResult> results);

    @StateStrategyType(value = AddToEndSingleStrategy.class)
    void setEmptyListLabelVisibility(boolean visible);

    @StateStrategyType(value = AddToEndSingleStrategy.class)
    void setIsSearchingViewMode(boolean isSearching);

    @StateStrategyType(value = SkipStrategy.class)
    void closeScreen(boolean resultOk);

    @StateStrategyType(value = SkipStrategy.class)
    void onClearSearchInput();
}
