/*
 * Checks whether both a minimum number of sessions and a minimum period have passed since a
 * reminder was last shown. It compares the current session count in UserSettings with the count
 * saved at that show.
 */
package com.melnerel.books.interactors;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.melnerel.books.data.DaysCalculator;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.utils.Log;

public class PassedTimeAndSessionCountCalculator {

    private final static String TAG = PassedTimeAndSessionCountCalculator.class.getSimpleName();


    private final long minPeriodMillis;
    private final int minSessionCount;
    private final DaysCalculator daysCalculator = new DaysCalculator();

    @NonNull
    final UserSettings userSettings;

    PassedTimeAndSessionCountCalculator(@NonNull UserSettings userSettings,
                                        int passedDays, int sessionCount) {

        this.userSettings = userSettings;
        // The long cast avoids int overflow: 3 days become 259200000 ms.
        minPeriodMillis = passedDays * (long) DateUtils.DAY_IN_MILLIS;
        minSessionCount = sessionCount;
    }

    boolean isPeriodAndSessionsPassed(long nowMillis, long lastShownTimeMillis, long sessionCountAtLastShow) {
        long currentSessionCount = userSettings.loadSessionCount();
        long sessionCountPassedSinceLastShow = currentSessionCount - sessionCountAtLastShow;
        // The day count from DaysCalculator only feeds this log line; the decision below compares
        // raw milliseconds.
        Log.v(TAG, "s: " + sessionCountPassedSinceLastShow + " (" + minSessionCount + ")" +
                "; d: " + daysCalculator.calculateDaysBetweenStartAndEndDate(lastShownTimeMillis, nowMillis) +
                " (" + minPeriodMillis / DateUtils.DAY_IN_MILLIS + ")");

        // Both conditions must hold: with 7 sessions required, a show at session 10 and a current
        // count of 16 returns false however much time has passed.
        return sessionCountPassedSinceLastShow >= minSessionCount && nowMillis - lastShownTimeMillis >= minPeriodMillis;
    }
}
