/*
 * Counts whole days between two millisecond timestamps in either order, returning 0 if either is
 * zero; 36 hours gives 1.
 */
package com.melnerel.books.data;

public class DaysCalculator {

    public static final long DAY_IN_MILLISECONDS = 3600*24*1000L;

    public int calculateDaysBetweenStartAndEndDate(long startDate, long endDate) {
        if(startDate == 0 || endDate == 0)
            return 0;

        return (int) Math.abs((endDate - startDate)/DAY_IN_MILLISECONDS);
    }
}
