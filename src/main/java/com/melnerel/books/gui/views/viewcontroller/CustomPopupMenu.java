/*
 * Shows a popup menu, inflated from a layout resource, below an anchor view and reports clicks on
 * the listed item ids to a listener. show builds a new PopupWindow, wires a click handler for each
 * id found in the layout, then hides the ids listed as hidden. The window is transparent, closes
 * on an outside touch and, from API 21, is raised with elevation. On API 19 and below it is
 * shifted left or up when it would run off the screen. dismiss assumes show has already run.
 */
package com.melnerel.books.gui.views.viewcontroller;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.PopupWindowCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melnerel.books.R;
import com.melnerel.books.utils.Log;

public class CustomPopupMenu {

    private static final String TAG = CustomPopupMenu.class.getSimpleName();

    private final IMenuItemClickListener listener;
    private final int layoutRes;
    private final int[] menuItemIds;
    private final int[] hiddenItemIds;

    private PopupWindow popupWindow;

    public CustomPopupMenu(@NonNull IMenuItemClickListener listener,
                           @LayoutRes int layoutRes, @NonNull int[] menuItemIds, int[] hiddenItemIds) {
        this.listener = listener;
        this.layoutRes = layoutRes;
        this.menuItemIds = menuItemIds;
        this.hiddenItemIds = hiddenItemIds;
    }

    public void show(@NonNull Context context, @NonNull ViewGroup root, @NonNull View anchor) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View popupView = inflater.inflate(layoutRes, root, false);
        final int contextPopupMenuWidth = context.getResources().getDimensionPixelSize(R.dimen.width_context_popup_menu);
        // Estimated height: one minimum touchable size per listed id, hidden ones included; with 4
        // ids and a 48 px size this is 192 px.
        final int contextPopupMenuHeight = menuItemIds.length * context.getResources().getDimensionPixelSize(R.dimen.min_size_touchable_area);

        popupWindow = new PopupWindow(popupView, contextPopupMenuWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // Called after popupWindow is assigned, because hiding items reads the popup's content
        // view and does nothing while popupWindow is null.
        setupItemClicks(popupView);

        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (Build.VERSION.SDK_INT >= 21) {
            float dp = context.getResources().getDisplayMetrics().density;
            popupWindow.setElevation(dp * 16 + 0.5f);
        }

        int xOffset = 0, yOffset = 0;
        if (Build.VERSION.SDK_INT <= 19) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            Rect anchorR = new Rect();
            anchor.getGlobalVisibleRect(anchorR);

            // If the popup would reach the right edge it is moved left by its own width; the same
            // check against the estimated height moves it up.
            if (anchorR.left + contextPopupMenuWidth >= screenWidth) {
                xOffset = -contextPopupMenuWidth;
            }
            if (anchorR.bottom + contextPopupMenuHeight >= screenHeight) {
                yOffset = -contextPopupMenuHeight;
            }
        }

        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xOffset, yOffset, Gravity.START);
    }

    public void dismiss() {
        // Throws if show has never run, since popupWindow is still null then.
        popupWindow.dismiss();
    }

    private void setupItemClicks(@NonNull View layout) {
        for (int menuItemId : menuItemIds) {
            View menuItem = layout.findViewById(menuItemId);
            if (menuItem != null) {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click only reports the id; the popup stays open until dismiss is
                        // called.
                        listener.onItemClicked(menuItemId);
                    }
                });
            } else {
                Log.e(TAG, "Cannot find menu item view! id will be ignored");
            }
        }
        hideHiddenItems();
    }

    private void hideHiddenItems() {
        if (hiddenItemIds == null || hiddenItemIds.length <= 0)
            return;
        for (int id : hiddenItemIds) {
            hideItem(id);
        }
    }

    private void hideItem(int id) {
        if (popupWindow == null)
            return;

        final View popupView = popupWindow.getContentView();
        for (int menuItemId : menuItemIds) {
            // Only ids that are also in menuItemIds are hidden; other entries of hiddenItemIds are
            // ignored.
            if (menuItemId == id) {
                final View menuItem = popupView.findViewById(id);
                menuItem.setVisibility(View.GONE);
            }
        }
    }

    public interface IMenuItemClickListener {
        void onItemClicked(int itemId);
    }
}
