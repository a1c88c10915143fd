package com.melnerel.books.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Display;
import android.view.WindowManager;

/**
 * Calls whose form depends on the Android version.
 */
public class CompatibilityUtils {

    /**
     * Full physical screen size in pixels, including the navigation bar where the system tells it.
     */
    @NonNull
    public static Point getScreenSize(@NonNull Context context) {
        // Stays 0×0 when no window manager is available.
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // getRealSize exists from API 17. Older versions only have getSize, which leaves out
            // system decorations such as the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    public static CharSequence getHtmlFormattedText(String html) {
        // The flag-less fromHtml is deprecated from API 24. FROM_HTML_MODE_LEGACY keeps its
        // output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
