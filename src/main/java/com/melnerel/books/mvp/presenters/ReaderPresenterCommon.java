/*
 * Abstract base for reader presenters bound to IReaderMvpView. It requires open and close
 * callbacks, each of which may receive a null book.
 */
package com.melnerel.books.mvp.presenters;

import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.mvp.views.IReaderMvpView;

@InjectViewState
abstract class ReaderPresenterCommon extends MvpPresenter<IReaderMvpView> {
    public abstract void onReaderOpened(@Nullable Book lastOpenedBook);
    public abstract void onReaderClosed(@Nullable Book book);
}
