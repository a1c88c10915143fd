/*
 * Adapts a completion listener to an RxJava Action: running the action calls the listener's
 * onComplete, so it can be passed wherever Rx expects an Action.
 */
package unnamed;

import com.melnerel.books.data.ICompletionEventListener;

import io.reactivex.functions.Action;

public final class CompletionAction implements Action {
    private final ICompletionEventListener listener;

    private CompletionAction(ICompletionEventListener listener) {
        this.listener = listener;
    }

    public static Action of(ICompletionEventListener listener) {
        return new CompletionAction(listener);
    }

    @Override
    public void run() {
        listener.onComplete();
    }
}
