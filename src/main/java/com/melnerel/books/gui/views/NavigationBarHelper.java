/*
 * Keeps an activity window's system bars hidden or shown by editing the decor view's system UI
 * visibility flags from KitKat on, and the window flags on older releases. hideNavigationBar
 * records the hidden state in navigationBarHidden, and the show methods clear it. The listener
 * installed by onCreate and the focus callback read that flag and hide the bars again when needed.
 * onActivityWindowFocusChanged must receive the activity's focus changes, and onDestroy removes
 * the listener. The helper also pads a view by the size difference between the screen and the
 * app's display area, and looks up the status bar height.
 */
package com.melnerel.books.gui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnerel.books.utils.CompatibilityUtils;
import com.melnerel.books.utils.Log;

public class NavigationBarHelper {

    /**
     * True from KitKat on, the same threshold the methods below use for the flag-based path.
     */
    public static final boolean CAN_NAVIGATION_BAR_OVERLAY_CONTENT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private static final String TAG = NavigationBarHelper.class.getSimpleName();
    /**
     * Shared by every method: set by hideNavigationBar, cleared by both show methods, and read to
     * decide whether to hide the bars again.
     */
    private boolean navigationBarHidden = false;

    public void onCreate(@NonNull final Activity activity) {
        final Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // When a visibility change arrives without the hide-navigation bit while the bars
            // should be hidden, all hiding flags are applied again.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (navigationBarHidden && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            hideNavigationBar(window);
                        }
                    }
                }
            });
        } else {
            // Before KitKat only the title bar is removed here; requestFeature has to run before
            // the activity's content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public void onActivityWindowFocusChanged(@NonNull Activity activity, boolean hasFocus) {
        final Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && navigationBarHidden && hasFocus) {
            hideNavigationBar(window);
        }
    }

    public void onDestroy(@NonNull Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Removes the listener so the decor view no longer calls back into this helper.
            decorView.setOnSystemUiVisibilityChangeListener(null);
        }
    }

    public void hideNavigationBar(Window window) {
        navigationBarHidden = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starts from the current flags so unrelated bits survive. Inside this branch the API
            // level is at least KitKat, so every version check below passes and all five flags are
            // set: content laid out under both bars, both bars hidden, and sticky immersive mode.
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            uiOptions |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0;
            uiOptions |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            // Before KitKat only the status bar is hidden, through the window fullscreen flag; the
            // navigation bar stays.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * overlaying clears all hiding flags so the bar is shown normally. Otherwise the layout stays
     * fullscreen-stable and the status bar stays hidden, while the navigation bar hide flags are cleared.
     */
    public void showNavigationBar(Window window, boolean overlaying) {
        // Cleared first so the listener and the focus callback stop hiding the bars again.
        navigationBarHidden = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            if (overlaying) {
                uiOptions &= ~(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0);
                uiOptions &= ~(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0);
                uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                uiOptions &= ~(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0);
            } else {
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            // Before KitKat the status bar returns and the window is laid out in the screen.
            // Without overlaying, the window may also extend beyond the screen; with overlaying,
            // that permission is removed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int layoutFlags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            if (!overlaying) {
                layoutFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            window.addFlags(layoutFlags);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNavigationBarOverlayed(Window window) {
        navigationBarHidden = false;
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The sticky immersive constant exists only from KitKat, so it is cleared only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Adds the size difference between CompatibilityUtils.getScreenSize and the default display's
     * metrics to the view's right and bottom padding. For example, a 1920 px tall screen with 1794
     * px of content adds 126 px at the bottom. Nothing changes before KitKat, without a window
     * manager, or when neither size differs; each call adds the difference again.
     */
    public void addViewContentOffsetsForOverlappingNavigationBar(@NonNull Context context, @NonNull View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Point realScreenSize = CompatibilityUtils.getScreenSize(context);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();

                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);

                Log.v(TAG, "real screen size: width = " + realScreenSize.x + ";  height = " + realScreenSize.y);
                Log.v(TAG, "contents size: width = " + dm.widthPixels + ";  height = " + dm.heightPixels);

                int heightDiff = realScreenSize.y - dm.heightPixels;
                int widthDiff = realScreenSize.x - dm.widthPixels;
                if (heightDiff > 0 || widthDiff > 0) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                            view.getPaddingRight() + widthDiff,
                            view.getPaddingBottom() + heightDiff);
                }
            }
        }
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when that resource is
     * not found.
     */
    public int getStatusBarHeight(@NonNull Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
