/*
 * Small platform helpers: a connectivity check, a main-thread test, and posting runnables to the
 * main looper through one lazily created Handler that both posting methods share.
 */
package com.melnerel.books.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class SystemUtils {
    /**
     * Created on first use and then reused. It is bound to the main looper, so posted work runs on
     * the UI thread.
     */
    private Handler mainHandler;

    public boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any non-null active network info counts as connected; its state is not inspected.
        return activeNetwork != null;
    }

    /**
     * @return true if this method is called in main(UI) thread
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public void executeInMainThread(@NonNull Runnable function) {
        // When already on the main thread, the runnable runs synchronously and skips the queue.
        if (isMainThread()) {
            function.run();
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(function);
    }

    public void executeInMainThreadDelayed(@NonNull Runnable function, long delay) {
        // This method always posts, even from the main thread, so the runnable runs no earlier
        // than delay milliseconds later.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(function, delay);
    }
}
