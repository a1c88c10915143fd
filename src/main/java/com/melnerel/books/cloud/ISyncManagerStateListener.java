/*
 * Receives the new boolean each time an enabled-state change is reported.
 */
package com.melnerel.books.cloud;

public interface ISyncManagerStateListener {

    void onEnabledStateChanged(boolean enabled);
}
