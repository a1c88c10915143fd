/*
 * Receives page drawing failures: caught exceptions, a raised problem flag, or a missing page
 * bitmap.
 */
package com.melnerel.books.gui.views.reader;

import android.support.annotation.NonNull;

public interface IDrawErrorHandler {
    void onCaughtException(@NonNull Exception exception);

    void onHaveProblemsFlagRaised();

    void onNullCurrentPageBitmapError();
}
