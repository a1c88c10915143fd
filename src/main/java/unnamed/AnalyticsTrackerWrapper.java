/*
 * Turns log calls into Google Analytics hits on one tracker, which init creates from the tracker
 * name. Init must run first, because every other call sends through that tracker. Each log call
 * becomes event hits built by sendEvent, and logScreenName sends a screen-view hit.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the statistics library's events and screens to a Google Analytics tracker: an event's
 * label is its category, a parameter name its action and the value its label.
 */
public class AnalyticsTrackerWrapper {
    @NonNull
    private final String trackerName;
    private Tracker tracker;

    public AnalyticsTrackerWrapper(@NonNull String trackerName) {
        this.trackerName = trackerName;
    }

    public void init(@NonNull Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(trackerName);
    }

    public void log(@NonNull String label) {
        sendEvent(label, "", "");
    }

    public void log(@NonNull String label, @NonNull String variableName, @NonNull String value) {
        sendEvent(label, variableName, value);
    }

    /**
     * Sends one event per map entry, in the map's iteration order; an empty map sends nothing.
     */
    public void log(@NonNull String label, @NonNull HashMap<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            sendEvent(label, param.getKey(), param.getValue());
        }
    }

    public void logScreenName(@NonNull String screenName) {
        // The screen name stays set on the tracker, so later hits from it carry it too.
        tracker.setScreenName(screenName);
        HashMap<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        tracker.send(hit);
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * The keys are the Measurement Protocol's hit type, event category, action and label.
     */
    private void sendEvent(String category, String action, String label) {
        HashMap<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        tracker.send(hit);
    }
}
