package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.melnerel.books.gui.views.ILongTapEventHandler;
import com.melnerel.books.gui.views.reader.ITapEventDelegate;

/**
 * Tap callbacks contract for book view extension.
 */
public interface TapGestureHandler extends ITapEventDelegate {

     /**
      * Invoked when tap on link was forwarded.
      * @param tapListener Tap link listener.
      * @param linkIndex Internal link index.
      * @return Value indicating if the tap was handled.
      */
    boolean handleLocalLinkTap(@NonNull TapLinkHandler tapListener, int linkIndex);

     /**
      * Invoked when switch-by-tap gesture was forwarded.
      * @param tapHandler Tap link listener.
      * @return Value indicating if the tap was handled.
      */
     boolean handleSwitchTap(@NonNull TapLinkHandler tapHandler);

     /**
      * Invoked when long tap was forwarded.
      * @param longTapEventHandler Long tap event handler.
      * @param e Motion event of the long tap.
      * @param hasTappedOnQuoteOrLink Has long tap performed on quote/link already.
      * @return Result of long tap handling.
      */
     boolean handleLongTap(@NonNull ILongTapEventHandler longTapEventHandler,
                           @Nullable MotionEvent e, boolean hasTappedOnQuoteOrLink);

}
