/*
 * Holds the target of one deferred screen change queued by ScreenManager; the library screen is
 * the only target.
 */
package com.melnerel.books.gui.activities;

import android.support.annotation.NonNull;

class ScreenRequest {
    @NonNull
    private final ScreenTarget target;

    ScreenRequest(@NonNull ScreenTarget target) {
        this.target = target;
    }

    @NonNull
    ScreenTarget getTarget() {
        return target;
    }

    enum ScreenTarget {
        LIBRARY_SCREEN
    }
}
