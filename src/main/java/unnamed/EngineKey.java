/*
 * Serves as a cache key for Glide loads, built from a model, signature, target size,
 * transformations, resource and transcode classes and options. Two keys are equal only when all
 * eight parts are equal, and hashCode combines the same eight parts, so equal keys hash alike. The
 * key cannot feed a disk cache key: updateDiskCacheKey always throws.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;
import java.util.Map;

public class EngineKey implements Key {
    private final Object model;
    private final int width;
    private final int height;
    private final Class<?> resourceClass;
    private final Class<?> transcodeClass;
    private final Key signature;
    /**
     * Cached hash, 0 until hashCode is first called.
     */
    private int hash;
    private final Map<Class<?>, Transformation<?>> transformations;

    private final Options options;

    public EngineKey(Object model, Key signature, int width, int height,
                     Map<Class<?>, Transformation<?>> transformations,
                     Class<?> resourceClass, Class<?> transcodeClass,
                     Options options) {
        // Each object part is null-checked here, so equals and hashCode can dereference them
        // without further checks.
        this.model = Preconditions.checkNotNull(model);
        this.signature =
                Preconditions.checkNotNull(signature, "Signature must not be null");
        this.width = width;
        this.height = height;
        this.transformations = Preconditions.checkNotNull(transformations);
        this.resourceClass =
                Preconditions.checkNotNull(resourceClass, "Resource class must not be null");
        this.transcodeClass =
                Preconditions.checkNotNull(transcodeClass, "Transcode class must not be null");
        this.options = Preconditions.checkNotNull(options);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EngineKey) {
            EngineKey other = (EngineKey) o;
            return model.equals(other.model)
                    && signature.equals(other.signature)
                    && height == other.height
                    && width == other.width
                    && transformations.equals(other.transformations)
                    && resourceClass.equals(other.resourceClass)
                    && transcodeClass.equals(other.transcodeClass)
                    && options.equals(other.options);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0 marks a hash not yet computed; a key whose combined hash is itself 0 is recomputed on
        // every call, with the same result.
        if (hash == 0) {
            hash = model.hashCode();
            // Each step multiplies by 31 and adds the next part, and int overflow simply wraps.
            // Example: parts hashing to 1 and 2 give 31 * 1 + 2 = 33 after this line.
            hash = 31 * hash + signature.hashCode();
            hash = 31 * hash + width;
            hash = 31 * hash + height;
            hash = 31 * hash + transformations.hashCode();
            hash = 31 * hash + resourceClass.hashCode();
            hash = 31 * hash + transcodeClass.hashCode();
            hash = 31 * hash + options.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        // The hashCode entry prints the cached field, which is 0 until hashCode has run.
        return "EngineKey{"
                + "model=" + model
                + ", width=" + width
                + ", height=" + height
                + ", resourceClass=" + resourceClass
                + ", transcodeClass=" + transcodeClass
                + ", signature=" + signature
                + ", hashCode=" + hash
                + ", transformations=" + transformations
                + ", options=" + options
                + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        throw new UnsupportedOperationException();
    }
}
