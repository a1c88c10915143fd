/*
 * Looks up transformed resources in the disk cache: for each pair of cache key and registered
 * resource class it builds a ResourceCacheKey from the load's signature, size, transformation and
 * options and asks the disk cache for a file. On a hit it walks the model loaders for that file
 * and starts the first fetcher whose data class has a load path, with itself as the callback. The
 * key, class and loader indices persist between startNext calls, so each call resumes the search
 * where the last one stopped. Fetch results go to the FetcherReadyCallback tagged as
 * RESOURCE_DISK_CACHE.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DataFetcherGenerator;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

class DiskCacheFetcherGenerator implements DataFetcher.DataCallback<Object>, DataFetcherGenerator {

    private final LoadContext<?> loadContext;
    private final FetcherReadyCallback callback;
    private ResourceCacheKey resourceCacheKey;
    private List<ModelLoader<File, ?>> modelLoaders;
    private int modelLoaderIndex;
    private volatile ModelLoader.LoadData<?> currentLoadData;
    /**
     * keyIndex starts at 0 and dataClassIndex at -1, so the first increment in startNext selects
     * the pair (0, 0).
     */
    private int keyIndex = 0;
    private int dataClassIndex = -1;
    private Key currentKey;
    private File cacheFile;

    public DiskCacheFetcherGenerator(LoadContext<?> loadContext, FetcherReadyCallback cb) {
        this.loadContext = loadContext;
        this.callback = cb;
    }

    @Override
    public boolean startNext() {
        List<Key> cacheKeys = loadContext.getCacheKeys();
        boolean noCacheKeys = cacheKeys.isEmpty();
        if(noCacheKeys) {
            return false;
        }
        List registeredResourceClasses = loadContext.getRegisteredResourceClasses();

        while(true) {
            // modelLoaders is null until the first cache hit, and after a miss it keeps the
            // exhausted list of an earlier hit, so the loop keeps advancing. With 2 keys and 3
            // classes the pairs run (0,0), (0,1), (0,2), (1,0) to (1,2), then keyIndex reaches 2
            // and false is returned.
            if (modelLoaders == null || !hasNextModelLoader()) {
                this.dataClassIndex++;
                if (this.dataClassIndex >= registeredResourceClasses.size()) {
                    this.keyIndex++;
                    if (this.keyIndex >= cacheKeys.size()) {
                        return false;
                    }

                    this.dataClassIndex = 0;
                }

                Key sourceId = cacheKeys.get(this.keyIndex);
                Class resourceClass = (Class)registeredResourceClasses.get(this.dataClassIndex);
                Transformation transformation = this.loadContext.getTransformation(resourceClass);
                this.resourceCacheKey = new ResourceCacheKey(sourceId, this.loadContext.getSignature(), this.loadContext.getWidth(), this.loadContext.getHeight(), transformation, resourceClass, this.loadContext.getOptions());
                this.cacheFile = this.loadContext.getDiskCache().get(this.resourceCacheKey);
                if (this.cacheFile != null) {
                    this.currentKey = sourceId;
                    this.modelLoaders = this.loadContext.getModelLoaders(this.cacheFile);
                    this.modelLoaderIndex = 0;
                }
                continue;
            }

            // Cleared first so cancel does not act on load data from an earlier attempt.
            this.currentLoadData = null;

            boolean started = false;
            while (!started && this.hasNextModelLoader()) {
                List modelLoaders = this.modelLoaders;
                // Post-increment, so a later startNext call tries the following loader rather than
                // this one again.
                int modelLoaderIndex = this.modelLoaderIndex++;
                ModelLoader modelLoader = (ModelLoader)modelLoaders.get(modelLoaderIndex);
                this.currentLoadData = modelLoader.buildLoadData(this.cacheFile, this.loadContext.getWidth(), this.loadContext.getHeight(), this.loadContext.getOptions());
                // buildLoadData may give null, and fetchers whose data class has no load path are
                // skipped.
                if (this.currentLoadData != null && this.loadContext.hasLoadPath(this.currentLoadData.fetcher.getDataClass())) {
                    this.currentLoadData.fetcher.loadData(this.loadContext.getPriority(), this);
                    started = true;
                }
            }

            // False here means this file's loaders ran out; the next key and class pair is only
            // tried on a later call.
            return started;
        }
    }

    private boolean hasNextModelLoader() {
        return this.modelLoaderIndex < this.modelLoaders.size();
    }

    @Override
    public void cancel() {
        // The volatile field is read once so the null check and the cancel use the same load data.
        ModelLoader.LoadData current = this.currentLoadData;
        if (current != null) {
            current.fetcher.cancel();
        }

    }

    @Override
    public void onDataReady(Object data) {
        // Reports the source key as the data's key, with the resource cache key passed alongside.
        this.callback.onDataFetcherReady(this.currentKey, data, this.currentLoadData.fetcher, DataSource.RESOURCE_DISK_CACHE, this.resourceCacheKey);
    }

    @Override
    public void onLoadFailed(Exception e) {
        this.callback.onDataFetcherFailed(this.resourceCacheKey, e, this.currentLoadData.fetcher, DataSource.RESOURCE_DISK_CACHE);
    }
}
