/*
 * Hands the Context given at construction to the Dagger graph as a singleton binding, so every
 * injected Context is that same object.
 */
package com.melnerel.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppContextModule {
    @NonNull
    private final Context context;

    public AppContextModule(@NonNull Context context){
        this.context = context;
    }

    @Provides
    @Singleton
    @NonNull
    Context provideContext(){
        return context;
    }
}
