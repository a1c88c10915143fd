/*
 * Package-private MvpView with no methods, extended by IReaderMvpView.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.MvpView;

interface IReaderMvpViewCommon extends MvpView {
}
