/*
 * Wraps a Glide Resource in a reusable object drawn from a thread-safe pool. obtain hands out the
 * wrapper locked. While it is locked, recycle only marks it, and unlock then completes the
 * deferred recycle. The inner resource is therefore released and the wrapper returned to the pool
 * only after both calls, in either order. Requests for the value, size and class go to the wrapped
 * resource.
 */
package unnamed;

import android.support.v4.util.Pools;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

final class PooledResource<Z> implements Resource<Z>, FactoryPools.Poolable {
    /**
     * At most 20 idle wrappers are kept, and the factory creates a new one when the pool is empty.
     */
    private static final Pools.Pool<PooledResource<?>> POOL = FactoryPools.threadSafe(20, new FactoryPools.Factory<PooledResource<?>>() {
        @Override
        public PooledResource<?> create() {
            return new PooledResource<>();
        }
    });

    private final StateVerifier verifier = StateVerifier.newInstance();
    private Resource<Z> resource;
    private boolean isLocked;
    private boolean isRecycled;

    @SuppressWarnings("unchecked")
    static <Z> PooledResource<Z> obtain(Resource<Z> resource) {
        PooledResource<Z> result = (PooledResource<Z>) POOL.acquire();
        result.init(resource);
        return result;
    }

    private void init(Resource<Z> resource) {
        // A wrapper reused from the pool has to start locked and not recycled again.
        this.isRecycled = false;
        this.isLocked = true;
        this.resource = resource;
    }

    private void reset() {
        // The reference is cleared before release, so a pooled wrapper does not keep the resource
        // alive.
        this.resource = null;
        POOL.release(this);
    }

    public synchronized void unlock() {
        verifier.throwIfRecycled();
        // A second unlock throws.
        if (!isLocked) {
            throw new IllegalStateException("Already unlocked");
        }
        isLocked = false;
        if (isRecycled) {
            recycle();
        }
    }

    @Override
    public Class<Z> getResourceClass() {
        return resource.getResourceClass();
    }

    @Override
    public Z get() {
        return resource.get();
    }

    @Override
    public int getSize() {
        return resource.getSize();
    }

    @Override
    public synchronized void recycle() {
        verifier.throwIfRecycled();
        isRecycled = true;
        // While locked, only the flag is set, and unlock finishes the recycle later.
        if (!isLocked) {
            resource.recycle();
            reset();
        }
    }

    @Override
    public StateVerifier getVerifier() {
        return verifier;
    }
}
