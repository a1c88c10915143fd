/*
 * Blurs a bitmap with RenderScript's intrinsic blur on a background AsyncTask, then hands the
 * result to a listener or shows it on a view. setBlurredImageAsync wraps
 * generateBlurredImageAsync, which runs only one ImageBlurWorker at a time. The worker calls
 * blurBitmap in doInBackground and, unless cancelled, delivers through deliverImage, which clears
 * blurWorker before calling the listener. Blurred results are cached by id plus radius through
 * weak references, so entries can disappear once nothing else holds the bitmap. One RenderScript
 * context is created per instance and shared by every blur.
 */
package com.melnerel.books.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.view.ViewCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class ImageBlurringUtils {
    static final String LOG_TAG = ImageBlurringUtils.class.getSimpleName();

    /**
     * Upper radius limit used by both radius checks; ScriptIntrinsicBlur accepts radii only up to
     * 25.
     */
    public static final float BLUR_RADIUS_MAX = 25f;
    public static final int BLUR_RADIUS_DEFAULT = 16;

    private final RenderScript renderScript;

    /**
     * Holds the one running worker; while non-null, further generate requests are ignored until
     * deliverImage or cancelBlurringAsyncProcess clears it.
     */
    ImageBlurWorker blurWorker;
    /**
     * Keys are the bitmap id followed by the radius formatted to five decimals; weak values let
     * blurred bitmaps be collected once no view or caller holds them.
     */
    private final HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

    public ImageBlurringUtils(Context context) {
        renderScript = RenderScript.create(context);
    }

    @Nullable
    @WorkerThread
    private Bitmap blurBitmap(Context context, Bitmap bitmap, float radius, @Nullable String bitmapId) throws IllegalStateException {
        Bitmap blurredBitmap = null;
        try {
            // Null or recycled input and radii outside 0.1 to 25 return null instead of throwing.
            if (context == null || bitmap == null || bitmap.isRecycled() || !(radius >= 0.1f && radius <= BLUR_RADIUS_MAX)) {
                return null;
            }

            // For id "cover" and radius 16 the key is "cover16.00000"; the US locale keeps the
            // decimal separator the same on every device. With no id nothing is read from or
            // written to the cache.
            String cacheId = bitmapId == null ? null : bitmapId + String.format(Locale.US, "%.5f", radius);
            if (cacheId != null) {
                WeakReference<Bitmap> cachedBitmapRef = bitmapCache.get(cacheId);
                if (cachedBitmapRef != null) {
                    blurredBitmap = cachedBitmapRef.get();
                    // A cached bitmap that has since been recycled is evicted so a fresh blur is
                    // computed.
                    if (blurredBitmap != null && blurredBitmap.isRecycled()) {
                        bitmapCache.remove(cacheId);
                        blurredBitmap = null;
                    }
                }
            }

            if (blurredBitmap == null && !bitmap.isRecycled()) {
                // The source may be recycled on another thread during these steps;
                // checkNotRecycled throws between them, and the catch below turns that into a null
                // result.
                Allocation blurInput = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                checkNotRecycled(bitmap);
                Allocation blurOutput = Allocation.createTyped(renderScript, blurInput.getType());
                checkNotRecycled(bitmap);
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                checkNotRecycled(bitmap);
                blurScript.setRadius(radius);
                checkNotRecycled(bitmap);
                blurScript.setInput(blurInput);
                checkNotRecycled(bitmap);
                blurScript.forEach(blurOutput);
                if (!bitmap.isRecycled()) {
                    // Copying gives a mutable bitmap with the source's size and config to receive
                    // the output pixels, leaving the source unchanged.
                    blurredBitmap = bitmap.copy(bitmap.getConfig(), true);
                    blurOutput.copyTo(blurredBitmap);

                    if (cacheId != null) {
                        bitmapCache.put(cacheId, new WeakReference<>(blurredBitmap));
                    }
                }
            }

            return blurredBitmap;

        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to blur image for bitmapId = " + bitmapId);
            return null;
        }
    }

    private void checkNotRecycled(@NonNull Bitmap bitmap) throws IllegalStateException {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Bitmap is recycled");
        }
    }

    /**
     * Only the cache map is emptied; bitmaps already handed out are untouched.
     */
    public void clearCache() {
        bitmapCache.clear();
    }

    /**
     * Passes no id, so results from this overload are never cached.
     */
    public void setBlurredImageAsync(@NonNull final Context context, @NonNull final View view, @NonNull Bitmap bitmap, float radius) {
        setBlurredImageAsync(context, view, bitmap, radius, null);
    }

    @UiThread
    public void setBlurredImageAsync(@NonNull final Context context, @NonNull final View view, @NonNull Bitmap bitmap,
                                     float radius, final String bitmapId) {
        generateBlurredImageAsync(context, bitmap, radius, bitmapId, new ICompleteListener() {
            @Override
            public void onCompete(@Nullable Bitmap bitmap) {
                try {
                    Log.v(LOG_TAG, "setBlurredImageAsync_onCompete: bitmap = " + bitmap);
                    BitmapDrawable blurredDrawable = null;
                    // A null or recycled result leaves the drawable null, which clears the image
                    // or background.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        blurredDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    }
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(blurredDrawable);
                    } else {
                        ViewCompat.setBackground(view, blurredDrawable);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "setBlurredImageAsync_onCompete: Failed to set blurred bitmap", e);
                }
            }
        });
    }

    @UiThread
    public void generateBlurredImageAsync(@NonNull final Context context, @NonNull Bitmap bitmap,
                                          float radius, final String bitmapId, @NonNull final ICompleteListener listener) {
        // Returns without calling the listener when the radius is out of range or a worker is
        // already running, so the caller gets no callback then. A radius such as 0.05 passes here
        // but blurBitmap returns null for it.
        if (!(radius > 0 && radius <= BLUR_RADIUS_MAX) || blurWorker != null) {
            return;
        }

        blurWorker = new ImageBlurWorker() {
            @Override
            public void deliverImage(Bitmap bitmap) {
                Log.v(LOG_TAG, "ImageBlurWorker.setImage");
                // Cleared before the listener runs so the listener itself can start another blur.
                blurWorker = null;
                listener.onCompete(bitmap);
            }
        }.configure(context, bitmap, radius, bitmapId);
        blurWorker.execute();
    }

    public boolean hasRunningBlurringAsyncProcess() {
        return blurWorker != null;
    }

    /**
     * blurWorker is cleared at once, so a new request can start while the cancelled task's
     * background work finishes; the cancelled task does not deliver its result.
     */
    public void cancelBlurringAsyncProcess() {
        if (hasRunningBlurringAsyncProcess()) {
            blurWorker.cancel(true);
            blurWorker = null;
        }
    }

    abstract class ImageBlurWorker extends AsyncTask<Void,Void,Bitmap> {

        private Context context;
        private Bitmap bitmap;
        private float radius;
        private String bitmapId;
        @Override
        protected Bitmap doInBackground(Void... params) {
            Log.v(LOG_TAG, "ImageBlurWorker.doInBackground");

            Bitmap result = null;
            try {
                result = blurBitmap(context, bitmap, radius, bitmapId);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to blur bitmap", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            postResult(bitmap);
        }

        /**
         * Must be called before execute; returning this lets creation, configuration and execution
         * chain in one expression.
         */
        ImageBlurWorker configure(@NonNull Context context, @NonNull Bitmap bitmap, float radius, String bitmapId) {
            this.context = context;
            this.bitmap = bitmap;
            this.radius = radius;
            this.bitmapId = bitmapId;
            return this;
        }

        /**
         * The isCancelled check keeps a cancelled task from calling deliverImage.
         */
        protected void postResult(Bitmap bitmap) {
            if (!isCancelled()) {
                deliverImage(bitmap);
            }
        }

        public abstract void deliverImage(Bitmap bitmap);
    }

    public interface ICompleteListener {
        void onCompete(@Nullable Bitmap bitmap);
    }

}
