/*
 * Package-private base that ties reader-fragment presenters to the IReaderFragmentMvpView type.
 */
package com.melnerel.books.mvp.presenters;

import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.mvp.views.IReaderFragmentMvpView;

abstract class ReaderFragmentPresenterCommon extends MvpPresenter<IReaderFragmentMvpView> {
}
