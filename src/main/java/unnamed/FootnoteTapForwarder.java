/*
 * Tap handler that passes footnote taps to its delegate and drops every other event; each boolean
 * query answers false, so the caller treats the event as not handled.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.melnerel.books.gui.views.ILongTapEventHandler;
import com.melnerel.books.gui.views.reader.ITapEventDelegate;

/**
 * Tap handler that forwards only footnote taps to its delegate.
 */
public class FootnoteTapForwarder implements TapGestureHandler {

    @NonNull
    private final ITapEventDelegate delegate;

    public FootnoteTapForwarder(@NonNull ITapEventDelegate footnoteView) {
        this.delegate = footnoteView;
    }

    @Override
    public void onExternalLinkTapped(@NonNull String link) {
        // do nothing
    }

    @Override
    public void onFootnoteTapped(@NonNull String link) {
        // The only event that reaches the delegate; external links, selections and image long taps
        // are dropped.
        this.delegate.onFootnoteTapped(link);
    }

    @Override
    public void onTextSelected(@NonNull String selection, @NonNull String selectionLeft, int p1, int p2, int p3, int p4, int p5, int distance, boolean isSelectionFinished) {
        // do nothing
    }

    @Override
    public void onTextSelectionCleared(@NonNull String reason) {
        // do nothing
    }

    @Override
    public void onImageLongTap(@NonNull String imageId) {
        // do nothing
    }

    @Override
    public boolean checkIfQuoteTapped(int quoteId) {
        // False for every quoteId, so no tap is taken as a quote tap here.
        return false; // not handled
    }

    @Override
    public boolean handleLocalLinkTap(@NonNull TapLinkHandler tapListener, int linkIndex) {
        // The TapLinkHandler is not called, so local link and switch taps are reported as
        // unhandled.
        return false; // not handled
    }

    @Override
    public boolean handleSwitchTap(@NonNull TapLinkHandler tapHandler) {
        return false; // not handled
    }

    @Override
    public boolean handleLongTap(@NonNull ILongTapEventHandler longTapEventHandler, @Nullable MotionEvent e, boolean hasTappedOnQuoteOrLink) {
        // The long tap handler is not called and the event is reported as unhandled.
        return false; // not handled
    }

}
