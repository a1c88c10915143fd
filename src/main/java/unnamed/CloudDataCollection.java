/*
 * Holds the outcome of listing the app's cloud folder: whether the listing worked, whether an
 * error resolution is in progress, whether the root folder exists, and the cloud files found.
 * items is the full list. getCachedItems hands out a lazily built copy that matching code shrinks
 * as files are claimed, which keeps the full list intact for a later pass over all files.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudDataCollection {
    private boolean success = false;
    private boolean tryingToResolveError = false;
    private boolean hasRootFolder = false;
    private final List<CloudBookInfo> items = new ArrayList<>();
    /**
     * Working copy of items, null until first requested; changes to items made after that are not
     * seen until rebuildCache runs.
     */
    private List<CloudBookInfo> cachedItems;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    boolean hasRootFolder() {
        return hasRootFolder;
    }

    public void setRootFolder(boolean hasRootFolder) {
        this.hasRootFolder = hasRootFolder;
    }

    boolean isTryingToResolveError() {
        return tryingToResolveError;
    }

    public void setTryingToResolveError(boolean tryingToResolveError) {
        this.tryingToResolveError = tryingToResolveError;
    }

    @NonNull
    public List<CloudBookInfo> getItems() {
        return items;
    }

    @NonNull
    List<CloudBookInfo> getCachedItems() {
        if (cachedItems == null) {
            rebuildCache();
        }
        return cachedItems;
    }

    void rebuildCache() {
        // Replaces the copy with a fresh one, restoring any entries removed from the old copy.
        cachedItems = new ArrayList<>(items);
    }

    @Override
    public String toString() {
        return "CloudDataCollection{" +
                "isSuccess=" + success +
                ", isTryingToResolveError=" + tryingToResolveError +
                ", hasRootFolder=" + hasRootFolder +
                ", items=" + items +
                '}';
    }

    /**
     * One file in the cloud folder. Every field is fixed at construction except hasLocalCopy,
     * which matching code sets to true once a local book has claimed the file, so that no second
     * book matches it in the same sync run.
     */
    public static class CloudBookInfo {
        @NonNull private final String name;
        @NonNull private final String extension;
        @NonNull private final String id;
        private final long size;
        private boolean hasLocalCopy = false;
        /**
         * Key-value metadata stored with the file; may be null, which the getters of
         * BookMetadataBuilder accept.
         */
        @Nullable private final Map<String, String> metadata;

        public CloudBookInfo(@NonNull String name, @NonNull String extension, long size,
                             @NonNull String id, @Nullable Map<String, String> metadata) {
            this.name = name;
            this.extension = extension;
            this.size = size;
            this.id = id;
            this.metadata = metadata;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        boolean hasLocalCopy() {
            return hasLocalCopy;
        }

        @Nullable
        public Map<String, String> getMetadata() {
            return metadata;
        }

        void setLocalCopy(boolean hasLocalCopy) {
            this.hasLocalCopy = hasLocalCopy;
        }

        @Override
        public String toString() {
            return "CloudBookInfo{" +
                    "name='" + name + '\'' +
                    ", extension='" + extension + '\'' +
                    ", id='" + id + '\'' +
                    ", size=" + size +
                    ", hasLocalCopy=" + hasLocalCopy +
                    '}';
        }
    }
}
