package com.melnerel.books.gui.views;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.melnerel.books.utils.Log;

public class ViewUtils {

    public static View findParentWithId(View theView, int parentId) {
        // A null view or a zero id yields null without walking the tree.
        if (theView == null || parentId == 0) return null;
        ViewParent theParent = theView.getParent();
        View parentView = null;
        while (theParent != null && theParent instanceof View) {
            // Each ancestor's own id is compared, so only an ancestor can match.
            parentView = ((View) theParent).getId() == parentId ? (View) theParent : null;
            if (parentView != null) {
                break;
            }
            theParent = theParent.getParent();
        }
        return parentView;
    }

    public static String getColoredHtmlText(@NonNull String htmlText, int color) {
        // Only the RGB bits are kept; alpha is dropped, e.g. 0x80FF0000 becomes "#FF0000".
        String hexStringColor = String.format("#%06X", 0xFFFFFF & color);
        return "<font color=" + hexStringColor + ">" + htmlText + "</font>";
    }

    /**
     * Manually set application brightness
     *
     * @param window
     * @param value  0..1
     */
    public static void setCustomBrightness(Window window, float value) {
        // Zero is raised to 0.01 so the window is never set fully dark; values above 1 are
        // ignored.
        value = value == 0 ? 0.01f : value;
        if (window != null && value <= 1) {
            Log.v("ViewUtils", "setBrightness: " + value);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = value;
            window.setAttributes(lp);
        }
    }

    /**
     * Find and return child which should be hit with some click
     */
    public static View getChildBeingTouched(@NonNull ViewGroup parent, @NonNull MotionEvent motionEvent) {
        // A group with no children returns the group itself.
        View childBeingTouched = parent;
        int cindex = 0;
        // bigger distance of view from some point, the bigger number will be here
        float minDistance = 100000000;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // searching for most closest view from the point where was hit
            View child = parent.getChildAt(i);
            // Distance is measured to each child's centre, so the nearest child wins even if the
            // touch lies outside it.
            float cx = (float) child.getX() + child.getWidth() / 2;
            float cy = child.getY() + child.getHeight() / 2;
            float distance = (float) Math.sqrt((motionEvent.getX() - cx) * (motionEvent.getX() - cx) + (motionEvent.getY() - cy) * (motionEvent.getY() - cy));

            if (distance < minDistance) {
                minDistance = distance;
                cindex = i;
            }
        }
        View closestChild = parent.getChildAt(cindex);
        if (closestChild != null) {
            childBeingTouched = closestChild;
            // recursive searching for most closest view in each child view branch
            if (childBeingTouched instanceof ViewGroup && ((ViewGroup) childBeingTouched).getChildCount() > 0) {
                // Descends into the nearest child until reaching a leaf or an empty group.
                MotionEvent localEvent = MotionEvent.obtain(motionEvent);
                localEvent.offsetLocation(childBeingTouched.getScrollX() - childBeingTouched.getX(), childBeingTouched.getScrollY() - childBeingTouched.getY());
                childBeingTouched = getChildBeingTouched((ViewGroup) childBeingTouched, localEvent);
                localEvent.recycle();
            }
        }

        return childBeingTouched;
    }
}
