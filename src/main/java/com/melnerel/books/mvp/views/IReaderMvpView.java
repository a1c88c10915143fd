/*
 * Combines the app-migration view calls with the reader's common view contract.
 */
package com.melnerel.books.mvp.views;

public interface IReaderMvpView extends IAppMigrationScreensSupportingView, IReaderMvpViewCommon {
}
