/*
 * After each redraw, tells the page info view that pages were rendered, then forwards the event to
 * an optional delegate. Setting the delegate to null stops the forwarding, while the page info
 * view still updates.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.gui.views.PageInfoView;
import com.melnerel.books.gui.views.reader.IPostDrawEventListener;

public class PostDrawForwarder implements IPostDrawEventListener {
    private final PageInfoView pageInfoView;
    private IPostDrawEventListener delegate;

    public PostDrawForwarder(@NonNull PageInfoView pageInfoView) {
        this.pageInfoView = pageInfoView;
    }

    @Override
    public void onViewRedrawn() {
        pageInfoView.onPagesRendered();
        if (delegate != null) {
            delegate.onViewRedrawn();
        }
    }

    public void setDelegate(@Nullable IPostDrawEventListener delegate) {
        this.delegate = delegate;
    }
}
