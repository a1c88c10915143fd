package com.melnerel.statisticslib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.Tracker;

import unnamed.IStatisticsBase;

/**
 * External functions for statistics and other Analytics services
 */

public interface IStatistics  extends IStatisticsBase {

    /**
     * @param inputTrackerId       Primary Tracker that needs to be setup to init Statistics
     * @param googleAnalyticsTrackerName GoogleAnalytics Tracker name that will be set as GoogleAnalytics
     *                             to init GoogleAnalytics as well
     */
    void init(@Nullable final String inputTrackerId, @Nullable final String googleAnalyticsTrackerName,
              @NonNull final Context context);

    /**
     * open Trackers
     */
    void open(@NonNull Context context);

    /**
     * close Trackers
     */
    void close(@NonNull Context context);

    /**
     * Log or do not log to Logcat (default is false)
     */
    void setLogToLogcatEnabled(boolean enabled);

    /**
     * Re-reads network connectivity; logging is enabled only while it reports connected.
     */
    void updateEnabledState(@NonNull final Context context);

    /**
     * gets GoogleAnalytics tracker
     *
     * @return null if GoogleAnalytics was not initialized
     */
    @Nullable
    Tracker getGATracker();
}
