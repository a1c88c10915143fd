/*
 * Reports scroll progress from elapsed time, reshaped by an interpolator.
 */
package com.melnerel.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Interpolator;

import com.melnerel.books.data.book.Book;

public class InterpolatingScrollCloser extends ScrollCloser {
    private static final String TAG = "InterpolatingScrollCloser";

    private final @NonNull
    Interpolator interpolator;

    public InterpolatingScrollCloser(@NonNull Book book, @NonNull View view, @NonNull Interpolator interpolator) {
        super(book, view);

        this.interpolator = interpolator;
    }

    /**
     * Divides the time since the inherited startTime by drawTime, caps the fraction at 1,
     * interpolates it and scales it to a percentage. For example, 150 of 300 ms gives 0.5, which a
     * linear interpolator turns into 50; an overshooting interpolator can return more than 100.
     */
    @Override
    protected long getScrolledPercentage() {
        long diff = System.currentTimeMillis() - startTime;

        float percent = (float) diff / drawTime;

        if (percent > 1) {
            percent = 1.0f;
        }

        return (long) (interpolator.getInterpolation(percent) * 100);
    }
}
