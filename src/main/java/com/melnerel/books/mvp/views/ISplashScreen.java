package com.melnerel.books.mvp.views;

/**
 * Combines the migration-banner and initialization callbacks into one view type.
 */
public interface ISplashScreen extends IAppMigrationBannerSupportingView, ISplashScreenCommon {

}
