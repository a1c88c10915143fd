/*
 * Exposes the BookManager passed at construction as a singleton binding, so every injection
 * receives that one instance.
 */
package com.melnerel.books.di;

import android.support.annotation.NonNull;

import com.melnerel.books.data.book.BookManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
@Singleton
public class BookManagerModule {
    private final BookManager bookManager;

    public BookManagerModule(@NonNull BookManager bookManager){
        this.bookManager = bookManager;
    }

    @Provides
    @Singleton
    @NonNull
    BookManager provideBookManager(){
        return bookManager;
    }
}
