/*
 * Tap handler that passes each ITapEventDelegate event straight to the delegate given at
 * construction, while the link, switch and long tap calls go to the handler passed with each call
 * rather than to the delegate. Every result is the callee's own answer.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.melnerel.books.gui.views.ILongTapEventHandler;
import com.melnerel.books.gui.views.reader.ITapEventDelegate;

/**
 * Tap handler that forwards every event to its delegate.
 */
public class TapEventForwarder implements TapGestureHandler {

    @NonNull
    private final ITapEventDelegate delegate;

    public TapEventForwarder(@NonNull ITapEventDelegate bookViewer) {
        this.delegate = bookViewer;
    }

    @Override
    public void onExternalLinkTapped(@NonNull String link) {
        this.delegate.onExternalLinkTapped(link);
    }

    @Override
    public void onFootnoteTapped(@NonNull String link) {
        this.delegate.onFootnoteTapped(link);
    }

    @Override
    public void onTextSelected(@NonNull String selection, @NonNull String selectionLeft,
                               int p1, int p2, int p3, int p4, int p5, int distance, boolean isSelectionFinished) {
        this.delegate.onTextSelected(selection, selectionLeft, p1, p2, p3, p4, p5, distance,
                isSelectionFinished);
    }

    @Override
    public void onTextSelectionCleared(@NonNull String reason) {
        this.delegate.onTextSelectionCleared(reason);
    }

    @Override
    public void onImageLongTap(@NonNull String imageId) {
        this.delegate.onImageLongTap(imageId);
    }

    @Override
    public boolean checkIfQuoteTapped(int quoteId) {
        // The delegate's answer decides whether the tap counts as a quote tap.
        return this.delegate.checkIfQuoteTapped(quoteId);
    }

    @Override
    public boolean handleLocalLinkTap(@NonNull TapLinkHandler linkHandler, int linkIndex) {
        // The delegate is not involved; the link index goes unchanged to the given TapLinkHandler.
        return linkHandler.onLocalLinkTapped(linkIndex);
    }

    @Override
    public boolean handleSwitchTap(@NonNull TapLinkHandler linkHandler) {
        return linkHandler.onSwitchByTap();
    }

    @Override
    public boolean handleLongTap(@NonNull ILongTapEventHandler longTapEventHandler, @Nullable MotionEvent event,
                                 boolean hasTappedOnQuoteOrLink) {
        // The MotionEvent may be null and is passed on as is, along with whether a quote or link
        // was already hit.
        return longTapEventHandler.processLongTap(event, hasTappedOnQuoteOrLink);
    }
}
