/*
 * Keeps one process-wide statistics object that forwards events to a primary tracker and a Google
 * Analytics wrapper, but only while the last connectivity check found a connection. The online
 * flag is refreshed by init and open and, on Android N and above, by a connectivity receiver
 * registered in open and unregistered in close. Until the first check the flag is null and every
 * event is dropped. The trackers are static and set by init; a null id or name leaves that tracker
 * off.
 */
package com.melnerel.statisticslib;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsTrackerWrapper;
import unnamed.PrimaryTracker;

public class Statistics implements IStatistics  {

    /**
     * Null until the first connectivity check; every log method treats null the same as offline.
     */
    @Nullable
    private Boolean onlineState = null;

    private boolean logToLogcat = false;

    /**
     * Fetched from the first Context passed to isOnline and then reused.
     */
    private ConnectivityManager connectivityManager = null;

    /**
     * Static, so all callers share these trackers, and a later init with non-null values replaces
     * them.
     */
    private static PrimaryTracker primaryTracker;
    private static AnalyticsTrackerWrapper gaTracker;

    private static Statistics instance;

    private final ConnectionChangesBroadcastReceiver connectionReceiver;
    private final IntentFilter connectionFilter;


    /**
     * The receiver and filter are created once, so the same objects are registered in open and
     * unregistered in close.
     */
    private Statistics() {
        connectionReceiver = new ConnectionChangesBroadcastReceiver();

        connectionFilter = new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public static Statistics getInstance() {
        if (instance == null) {
            instance = new Statistics();
        }
        return instance;

    }

    /* START of interface methods */

    @Override
    public void init(@Nullable final String inputTrackerId, @Nullable final String googleAnalyticsTrackerName,
                     @NonNull final Context context) {
        // Checking connectivity first means events logged right after init are not dropped because
        // the flag is still null.
        updateEnabledState(context);
        if (inputTrackerId != null) {
            primaryTracker = new PrimaryTracker(inputTrackerId);
        }

        if (googleAnalyticsTrackerName != null) {
            gaTracker = new AnalyticsTrackerWrapper(googleAnalyticsTrackerName);
            gaTracker.init(context);
        }
    }

    @Override
    public void open(@NonNull final Context context) {
        if (primaryTracker != null) {
            primaryTracker.open(context);
        }

        updateEnabledState(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.registerReceiver(connectionReceiver, connectionFilter);
        }
    }

    @Override
    public void close(@NonNull final Context context) {
        // The primary tracker is closed only if the last check found a connection; the GA wrapper
        // is not touched here.
        if (onlineState != null && onlineState) {
            if (primaryTracker != null) {
                primaryTracker.close(context);
            }
        }

        // Must mirror the registration in open on the same Context; unregistering a receiver that
        // was never registered throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.unregisterReceiver(connectionReceiver);
        }


    }

    /**
     * While online, sends the label to each configured tracker and echoes it to Logcat if enabled.
     * While offline, the event is dropped, with only a Logcat note when enabled.
     */
    synchronized public void log(@NonNull final String label) {
        if (onlineState != null && onlineState) {
            if (primaryTracker != null) {
                primaryTracker.log(label);
            }

            if (gaTracker != null) {
                gaTracker.log(label);
            }

            printLog(label, null);
        } else if (logToLogcat) {
            Log.v("statisticsLib", "log: (no connection) ignoring:\t\t " + label);
        }
    }

    /**
     * Works like the single-label log, but the primary tracker receives the pair wrapped in a
     * one-entry map while the GA wrapper receives it directly.
     */
    @Override
    synchronized public void log(@NonNull final String label, @NonNull final String variableName, @NonNull final String value) {
        if (onlineState != null && onlineState) {
            if (primaryTracker != null) {
                final HashMap<String, String> params = new HashMap<>();
                params.put(variableName, value);

                primaryTracker.log(label, params);
            }

            if (gaTracker != null) {
                gaTracker.log(label, variableName, value);
            }

            if (logToLogcat) {
                HashMap<String, String> params = new HashMap<>();
                params.put(variableName, value);

                printLog(label, params);
            }
        } else if (logToLogcat) {
            Log.v("statisticsLib", "log: (no connection) ignoring:\t\t " + label + "\t:\t " + variableName + " = " + value + ".");
        }
    }

    /**
     * While offline, the note shows just one entry and the entry count, e.g. "a = 1... (total
     * param count = 2)". Which entry appears depends on HashMap order, and an empty map prints
     * nothing.
     */
    synchronized public void log(@NonNull final String label, @NonNull final HashMap<String, String> params) {
        if (onlineState != null && onlineState) {
            if (primaryTracker != null) {
                primaryTracker.log(label, params);
            }

            if (gaTracker != null) {
                gaTracker.log(label, params);
            }

            printLog(label, params);
        } else if (logToLogcat && !params.isEmpty() && params.entrySet().iterator().hasNext()) {
            Map.Entry<String, String> firstEntry = params.entrySet().iterator().next();
            Log.v("statisticsLib", "log: (no connection) ignoring "
                    + label + "\t:\t " + ((String) (firstEntry.getKey())) + " = " + ((String) (firstEntry.getValue()))
                    + "... (total param count = " + params.size() + ")");
        }
    }

    /**
     * Screen names pass through the same online check and are echoed with a "Screen: " prefix.
     */
    @Override
    public void logScreenName(@NonNull final String screenName) {
        if (onlineState != null && onlineState) {
            if (primaryTracker != null) {
                primaryTracker.logScreenName(screenName);
            }

            if (gaTracker != null) {
                gaTracker.logScreenName(screenName);
            }

            printLog("Screen: " + screenName, null);
        }
        else
        if (logToLogcat) {
            Log.v("statisticsLib", "log: (no connection) ignoring Screen:\t\t " + screenName + ".");
        }
    }

    @Override
    public void setLogToLogcatEnabled(boolean enabled) {
        this.logToLogcat = enabled;
    }

    @Override
    public void updateEnabledState(@NonNull Context context) {
        // Keeps the previous value so the warning fires only when the state turns offline, e.g.
        // null→false or true→false, and not for false→false.
        final Boolean wasOnlineState = onlineState;
        this.onlineState = isOnline(context);
        if (logToLogcat) {
            Log.v("statisticsLib", "updateEnabledState: isConnected = "
                    + onlineState);

            if (!onlineState && (wasOnlineState == null || wasOnlineState)) {
                Log.w("statisticsLib",
                        "No Internet connection! log(...) calls will be ignored");
            }
        }
    }

    @Override
    @Nullable
    public Tracker getGATracker() {
        return gaTracker != null ? gaTracker.getTracker() : null;
    }

    /* END of interface methods */

    /* START of public methods */

    /**
     * returns true if there is an active connected network
     */
    public boolean isOnline(@NonNull Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        final boolean isInetConnected;
        // Only an active network that reports itself connected counts; no active network gives
        // false.
        isInetConnected = activeNetInfo != null && activeNetInfo.isConnected();

        return isInetConnected;
    }

    /* END of public methods */

    /* START of private methods */

    private void printLog(String label, HashMap<String, String> params) {
        // Appends "k = v; " for each parameter after a tab-colon separator; null or empty params
        // print the label alone. For example, ("open", {id=7}) prints "open\t:\t id = 7; ".
        if (logToLogcat) {
            if (params != null && params.size() > 0) {
                label = label + "\t:\t ";

                for (String key : params.keySet()) {
                    label += (key + " = " + params.get(key) + "; ");
                }
            }
            Log.v("statisticsLib", label);
        }
    }

    /* END of private methods */
}
