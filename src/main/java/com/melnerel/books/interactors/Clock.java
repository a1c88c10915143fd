/*
 * Supplies the current time in milliseconds so callers can swap clock sources.
 */
package com.melnerel.books.interactors;

public interface Clock {
    long currentTimeMillis();
}
