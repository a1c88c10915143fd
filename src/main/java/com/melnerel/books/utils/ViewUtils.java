/*
 * Static view and window helpers: finding an ancestor by ID, wrapping text in a colored font tag,
 * overriding window brightness, locating the leaf view nearest a touch, and measuring the visible
 * screen area. Screen measurement tries the decor view's visible display frame first. It falls
 * back to the default display metrics when no window is available. None of these methods keeps
 * state between calls.
 */
package com.melnerel.books.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ViewUtils {

    private static final String logTag = "ViewUtils";

    /**
     * Climbs through the ancestors while each is a View. Each step compares that ancestor's own
     * ID and returns the first ancestor that matches. Returns
     * null for a null child or an ID of 0.
     */
    public static View findParentWithId(final View childView, final int parentViewId) {
        View v = null;
        if (childView == null || parentViewId == 0) {
            return v;
        }
        Object o = childView.getParent();
        while (o instanceof View) {
            View parent = (View) o;
            View foundViewId = parent.getId() == parentViewId ? parent : null;
            if (foundViewId != null) {
                v = foundViewId;
                break;
            }
            o = parent.getParent();
        }
        return v;
    }

    /**
     * Format text with specified color using HTML syntax.
     *
     * @param text Text to modify with HTML markup.
     * @param color Color that text will be.
     * @return Text wrapped into appropriate HTML markup.
     */
    public static String getColoredHtmlText(@NonNull String text, @ColorInt int color) {
        // The mask drops the alpha byte before formatting, so an opaque color and its translucent
        // variants give the same tag.
        return "<font color=" + String.format("#%05X", color & 0xFFFFFF) + ">" + text + "</font>";
    }

    public static void setCustomBrightness(Window window, float value) {
        // A value of exactly 0 is raised to 0.01 before it is applied. Values above 1 are ignored,
        // while negative values pass through unchanged.
        if (value == 0.0f) {
            value = 0.01f;
        }
        if (window != null && value <= 1.0f) {
            Log.v(logTag, "setBrightness: " + value);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = value;
            window.setAttributes(layoutParams);
        }
    }

    @NonNull
    public static View getChildBeingTouched(@NonNull ViewGroup parentView, @NonNull MotionEvent motionEvent) {
        // The distance starts at a large sentinel so the first child always becomes the candidate.
        float lastChildDistanceToTouch = 100000000f;
        int indexClosestChild = 0;
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            float childCentreX = child.getX() + child.getWidth() / 2;
            float childCentreY = child.getY() + child.getHeight() / 2;
            // Compares the distance from each child's centre to the touch point. The closest child
            // wins, and a tie keeps the earlier index.
            float childToMotion = (float) Math.sqrt((motionEvent.getX() - childCentreX) * (motionEvent.getX() - childCentreX) + (motionEvent.getY() - childCentreY) * (motionEvent.getY() - childCentreY));
            if (childToMotion < lastChildDistanceToTouch) {
                lastChildDistanceToTouch = childToMotion;
                indexClosestChild = i;
            }
        }
        // With no children, index 0 gives null, and the parent itself is returned.
        View closest = parentView.getChildAt(indexClosestChild);
        if (closest == null) {
            return parentView;
        }
        // Recurses into a non-empty group, so the result is a leaf view or an empty group.
        if (closest instanceof ViewGroup) {
            ViewGroup closestGroup = (ViewGroup) closest;
            if (closestGroup.getChildCount() > 0) {
                // A copy of the event is offset by the group's position and scroll, which puts the
                // touch into the group's own coordinates. The caller's event is left untouched,
                // and the copy is recycled after use.
                MotionEvent localEvent = MotionEvent.obtain(motionEvent);
                localEvent.offsetLocation(closestGroup.getScrollX() - closest.getX(), closestGroup.getScrollY() - closest.getY());
                View touched = getChildBeingTouched(closestGroup, localEvent);
                localEvent.recycle();
                return touched;
            }
        }
        return closest;
    }

    public static void getAbsoluteLocationOnScreen(@Nullable final Activity activity, @Nullable final View view, @NonNull final int[] location) {
        // Arrays shorter than two entries are ignored, since both the x and y slots are written.
        if (view == null || location.length < 2) {
            return;
        }
        view.getLocationOnScreen(location);
        if (activity != null) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // With an activity, y is made relative to the top of the visible frame. For example, a
            // view at screen y 300 with a frame top of 75 reports 225.
            location[1] = location[1] - r.top;
        }
    }

    public static int getScreenHeightExcludingDecorations(@NonNull final Activity activity) {
        Rect rect = calculateScreenSizeExcludingDecorations(activity);
        // Returns 0 when neither the visible frame nor the display metrics could be read.
        return rect != null ? rect.height() : 0;
    }

    /**
     * @return Rect of visible screen size, that is screen size excluding decorations like "statusbar" and "navigation bar". To handle the case
     * of visibility change of these elements rect: should calculated dynamically.
     * @param activity Activity
     */
    @Nullable
    public static Rect calculateScreenSizeExcludingDecorations(@NonNull final Activity activity) {
        Rect rect = getVisibleDisplayRect(activity);
        // When there is no window, a rect anchored at 0,0 is sized from the display metrics
        // instead.
        if (rect == null) {
            DisplayMetrics dm = getDisplayMetrics(activity);
            if (dm != null) {
                rect = new Rect();
                rect.bottom = dm.heightPixels;
                rect.right = dm.widthPixels;
            }
        }
        Log.v(logTag, "screen: " + (rect == null ? "null" : (rect.left + " , " + rect.top + " , " + rect.right + " , " + rect.bottom)));
        return rect;
    }

    @Nullable
    private static DisplayMetrics getDisplayMetrics(@NonNull final Activity activity) {
        DisplayMetrics result = null;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // With no window service the result stays null.
        if (wm != null) {
            result = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(result);
            Log.v(logTag, "sw: " + result.widthPixels + "; sh: " + result.heightPixels);
        }
        return result;
    }

    @Nullable
    private static Rect getVisibleDisplayRect(@NonNull final Activity activity) {
        Rect statBarRect = null;
        // Returns null when the activity has no window yet.
        View topView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (topView != null) {
            statBarRect = new Rect();
            topView.getWindowVisibleDisplayFrame(statBarRect);
            // The system UI flags are read only for logging, and only on API 16 and later.
            Integer systemUiFlags = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                systemUiFlags = topView.getWindowSystemUiVisibility();
            }
            Log.v(logTag, "stbar: sl: " + statBarRect.left + "; st: " + statBarRect.top + "; sr: " + statBarRect.right + "; sb: " + statBarRect.bottom + "; " + systemUiFlags);
        }
        return statBarRect;
    }
}
