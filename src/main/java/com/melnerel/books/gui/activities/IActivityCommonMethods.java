package com.melnerel.books.gui.activities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.EngBookListener;

/**
 * Calls every book screen makes on its host activity.
 */
public interface IActivityCommonMethods {
    /**
     * The activity forwards engine events to this listener; null stops forwarding.
     */
    void setEngineEventListener(@Nullable EngBookListener listener);

    void openBrowser(@NonNull String url);

    /**
     * true sets the window's keep-screen-on flag; false clears it again.
     */
    void setKeepScreenOnMode(boolean keepScreenOn);
}
