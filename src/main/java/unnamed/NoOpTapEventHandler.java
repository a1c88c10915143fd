package unnamed;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.melnerel.books.gui.views.ILongTapEventHandler;

/**
 * Tap handler that ignores every event.
 */
public class NoOpTapEventHandler implements TapGestureHandler {

    /**
     * Every callback is a no-op and every query returns false, so taps reaching this handler are
     * reported as unhandled.
     */
    @Override
    public void onExternalLinkTapped(@NonNull String link) {
        // do nothing.
    }

    @Override
    public void onFootnoteTapped(@NonNull String link) {
        // do nothing.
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
        // Reporting "not a quote" lets the caller carry on with its other checks for the tap.
        return false; // mark as not quote
    }

    @Override
    public boolean handleLocalLinkTap(@NonNull TapLinkHandler tapListener, int linkIndex) {
        return false; // mark as not handled
    }

    @Override
    public boolean handleSwitchTap(@NonNull TapLinkHandler tapHandler) {
        // Returning false leaves page switching by tap to the caller's default handling.
        return false;
    }

    @Override
    public boolean handleLongTap(@NonNull ILongTapEventHandler longTapEventHandler, MotionEvent e, boolean hasTappedOnQuoteOrLink) {
        return false; // mark as not handled
    }

}
