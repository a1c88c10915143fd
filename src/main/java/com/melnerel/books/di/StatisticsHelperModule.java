/*
 * Hands a StatisticsHelper made outside the graph to the component.
 */
package com.melnerel.books.di;

import android.support.annotation.NonNull;

import com.melnerel.books.utils.StatisticsHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class StatisticsHelperModule {
    @NonNull
    private final StatisticsHelper statisticsHelper;

    public StatisticsHelperModule(@NonNull StatisticsHelper statisticsHelper){
        this.statisticsHelper = statisticsHelper;
    }

    @Provides
    @Singleton
    @NonNull
    StatisticsHelper provideStatisticsHelper(){
        // Returns the constructor's instance every time, so every injected presenter shares the
        // same helper.
        return statisticsHelper;
    }
}
