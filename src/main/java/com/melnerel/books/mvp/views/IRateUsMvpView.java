/*
 * An MvpView that adds no methods of its own.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.MvpView;

public interface IRateUsMvpView extends MvpView {
}
