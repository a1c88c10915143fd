/*
 * Saves, loads and downscales bitmaps on disk. saveBitmapToFile either writes on the calling
 * thread and checks the result, or passes the bitmap to a background task. Both paths end in
 * writeBitmapToFile, which creates parent directories, flattens JPEG output onto white and logs
 * failures instead of throwing. getDownscaledBitmapFromFile first reads only the image bounds,
 * picks a power-of-two sample size with calculateInSampleSize, and then decodes at that reduced
 * size.
 */
package com.melnerel.books.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    @Nullable
    public File saveBitmapToFile(@NonNull Bitmap bitmap, @NonNull File file, @NonNull Bitmap.CompressFormat format,
                                 int quality, boolean runAsync) {

        // In async mode the file is returned without waiting for the write, so it may not exist
        // yet, and any failure is only logged.
        if (runAsync) {
            Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);
            new SaveBitmapTask(file, bitmapCopy, format, quality).execute();
        } else {
            writeBitmapToFile(bitmap, file, format, quality);
            // writeBitmapToFile swallows its errors, so existence and readability are the only
            // failure signal here; null means no readable file.
            if (!file.exists() || !file.canRead())
                file = null;
        }

        return file;
    }

    @Nullable
    public Bitmap getBitmapFromFile(@NonNull File file) {
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    public Bitmap getDownscaledBitmapFromFile(@NonNull File file, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        // A missing or unreadable file yields null.
        if (file.exists() && file.canRead()) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // The second pass reuses the same options, now with the sample size set.
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }
        return bitmap;
    }

    /**
     * Doubles the sample size while half the image divided by it still meets both limits. For a
     * 4000x3000 image with limits of 1000x1000, the halves are 2000x1500: size 1 passes and
     * becomes 2, then 1000>=1000 but 750<1000, so the result is 2 and the image decodes at
     * 2000x1500. An image within both limits gives 1.
     */
    private int calculateInSampleSize(@NonNull BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested maxHeight and maxWidth.
            while ((halfHeight / inSampleSize) >= maxHeight
                    && (halfWidth / inSampleSize) >= maxWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @WorkerThread
    private void writeBitmapToFile(@NonNull Bitmap bitmap, @NonNull File file, @NonNull Bitmap.CompressFormat format, int quality) {
        FileOutputStream fos = null;
        try {
            // create subdirs if necessary
            File parentDir = file.getParentFile();
            // Missing parent directories are created first; the mkdirs result is only logged, so a
            // failure shows up as an exception when the stream opens.
            if (!parentDir.exists()) {
                boolean created = parentDir.mkdirs();
                Log.v(TAG, "Created parent? " + created);
            }
            // write bitmap
            fos = new FileOutputStream(file);
            // JPEG has no alpha, so transparent pixels are first drawn over white; other formats
            // are written as they are.
            final Bitmap bitmapToSave = (format == Bitmap.CompressFormat.JPEG) ? drawOnWhiteBackground(bitmap) : bitmap;
            bitmapToSave.compress(format, quality, fos);
            Log.v(TAG, "Bitmap saved to " + file.getPath());
        } catch (Exception e) {
            Log.e(TAG, "Failed to save bitmap to file:" + file.getPath(), e);
        } finally {
            // Closing happens in finally, so the stream is released even after a failed compress.
            try { // close if opened
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                Log.e(TAG, "Failed to close stream", ioe);
            }
        }
    }

    @NonNull
    private Bitmap drawOnWhiteBackground(@NonNull Bitmap initialBitmap) {
        // Fills a same-size ARGB_8888 bitmap with white and draws the original at the origin, so
        // transparent areas come out white.
        Bitmap bmpWithBackground = Bitmap.createBitmap(initialBitmap.getWidth(),
                initialBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithBackground);
        Paint p = new Paint();
        p.setColor(Color.WHITE); // background color
        canvas.drawRect(0, 0, initialBitmap.getWidth(), initialBitmap.getHeight(), p);
        canvas.drawBitmap(initialBitmap, 0f, 0f, p);
        return bmpWithBackground;
    }

    /**
     * Non-static inner task that runs writeBitmapToFile off the main thread using the outer
     * instance; it returns nothing to the caller.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        private final Bitmap bitmap;
        private final File file;
        private final Bitmap.CompressFormat format;
        private final int quality;

        private SaveBitmapTask(@NonNull File file, @NonNull Bitmap bitmap, @NonNull Bitmap.CompressFormat format, int quality) {
            this.file = file;
            this.bitmap = bitmap;
            this.format = format;
            this.quality = quality;
        }

        @Override
        protected Void doInBackground(Void... params) {
            writeBitmapToFile(bitmap, file, format, quality);
            return null;
        }
    }
}
