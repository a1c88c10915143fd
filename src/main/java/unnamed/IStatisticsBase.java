package unnamed;

import android.support.annotation.NonNull;

/**
 * Logging calls common to the statistics library and its callers.
 */
public interface IStatisticsBase {
    /**
     * One event under label, with a single parameter name and its value.
     */
    void log(@NonNull String label, @NonNull String variableName, @NonNull String value);

    void logScreenName(@NonNull String screenName);
}
