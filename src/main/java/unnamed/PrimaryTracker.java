package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;

/**
 * The statistics library's primary tracker: writes each event, with its parameters, to the log
 * under the tracker id; open and close mark the session.
 */
public class PrimaryTracker {
    private static final String TAG = "PrimaryTracker";
    @NonNull
    private final String trackerId;

    public PrimaryTracker(@NonNull String trackerId) {
        this.trackerId = trackerId;
    }

    /**
     * The context is not used. Open and close only write a session marker to the log.
     */
    public void open(@NonNull Context context) {
        Log.i(TAG, trackerId + ": session started");
    }

    public void close(@NonNull Context context) {
        Log.i(TAG, trackerId + ": session ended");
    }

    public void log(@NonNull String label) {
        Log.i(TAG, trackerId + ": event " + label);
    }

    public void log(@NonNull String label, @NonNull HashMap<String, String> params) {
        // The map is written with HashMap.toString, as {name=value, ...} in no fixed order.
        Log.i(TAG, trackerId + ": event " + label + " " + params);
    }

    public void logScreenName(@NonNull String screenName) {
        Log.i(TAG, trackerId + ": screen " + screenName);
    }
}
