package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

/**
 * Recycles {@link Resource}s on the main thread, posting a resource to the main thread handler
 * when a recycle is already in progress to avoid recursive recycling.
 */
public class ResourceRecycler {

    /**
     * Bound to the main looper so deferred recycles run on the same thread as recycle().
     */
    private final Handler recycleHandler = new Handler(Looper.getMainLooper(), new RecycleMessageCallback());

    private boolean recycling;

    public void recycle(Resource<?> resource) {
        Util.assertMainThread();

        // A recycle started from inside another resource's recycle() is queued rather than nested,
        // so each recycle() call finishes before the next one starts.
        if (recycling) {
            recycleHandler.obtainMessage(1, resource).sendToTarget();
        } else {
            recycling = true;

            resource.recycle();
            // Not reset in a finally block, so if recycle() throws, every later resource goes
            // through the handler.
            recycling = false;
        }
    }

    static class RecycleMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            boolean result;
            // Only message code 1 is handled; any other message is left to the handler itself.
            if (message.what == 1) {
                Resource<?> resource = (Resource<?>) message.obj;
                resource.recycle();
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }

}
