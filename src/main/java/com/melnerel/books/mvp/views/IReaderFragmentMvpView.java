/*
 * An MvpView with no methods of its own.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.MvpView;

public interface IReaderFragmentMvpView extends MvpView {
}
