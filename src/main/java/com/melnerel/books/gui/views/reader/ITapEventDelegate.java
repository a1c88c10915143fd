/*
 * Receives tap results from the viewer: quote checks, footnote and link taps, image long taps, and
 * text selections made or cleared, along with their book and character ranges.
 */
package com.melnerel.books.gui.views.reader;

import android.support.annotation.NonNull;

public interface ITapEventDelegate {
    boolean checkIfQuoteTapped(int quoteId);
    void onFootnoteTapped(@NonNull String footnoteId);
    void onExternalLinkTapped(@NonNull String url);
    void onImageLongTap(@NonNull String imageSource);
    void onTextSelected(
            @NonNull String prefixWords,
            @NonNull String selection,
            int firstBook,
            int firstChar,
            int lastBook,
            int lastChar,
            int selPos,
            int selLen,
            boolean atPageBottom
    );
    void onTextSelectionCleared(@NonNull String selection);
}
