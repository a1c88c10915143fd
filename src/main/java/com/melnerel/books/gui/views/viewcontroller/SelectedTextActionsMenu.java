/*
 * Shows a floating popup of actions for selected text: copy, share, a quote check box and, when
 * App.DEBUG is set and its label is non-empty, a custom action, each forwarding to the callback.
 * Screen size and all offsets are read once in the constructor. Each show inflates a new layout
 * and PopupWindow, estimates the menu width from the item count, and places the menu above, below
 * or centred on the selection bounds. dismiss and setQuoteItemChecked use the window and check box
 * from the latest show, so show must run first.
 */
package com.melnerel.books.gui.views.viewcontroller;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.utils.CompatibilityUtils;

public class SelectedTextActionsMenu {

    @NonNull
    private final ITextActionsCallback callback;
    private PopupWindow popupWindow;

    public interface ITextActionsCallback {
        void onCopyTextClicked();
        void onShareTextClicked();
        void onCustomActionClicked();
        void onQuoteClicked(boolean isChecked);
    }

    private CheckBox quoteCheckBox;
    private final int offsetVertical;
    private final int offsetHorizontal;
    private final int screenWidth;
    private final int screenHeight;
    private final int offsetRightTop;
    private final int offsetLeftTop;
    private final int offsetRightBottom;
    private final int offsetLeftBottom;
    private final int menuHeight;
    /**
     * Not final: bindItems sets it from how many items are shown.
     */
    private int menuWidth;

    public SelectedTextActionsMenu(@NonNull Context context, @NonNull ITextActionsCallback textActionsCallback) {
        this.callback = textActionsCallback;

        Point screenSize = CompatibilityUtils.getScreenSize(context);
        screenHeight = screenSize.y;
        screenWidth = screenSize.x;

        offsetVertical = context.getResources().getDimensionPixelSize(R.dimen.offset_vertical_selected_text_menu_window);
        offsetHorizontal = context.getResources().getDimensionPixelSize(R.dimen.offset_horizontal_selected_text_menu_window);
        offsetLeftTop = context.getResources().getDimensionPixelSize(R.dimen.offset_left_selected_text_menu_top_window);
        offsetRightTop = context.getResources().getDimensionPixelSize(R.dimen.offset_right_selected_text_menu_top_window);
        offsetLeftBottom = context.getResources().getDimensionPixelSize(R.dimen.offset_left_selected_text_menu_bottom_window);
        offsetRightBottom = context.getResources().getDimensionPixelSize(R.dimen.offset_right_selected_text_menu_bottom_window);
        menuHeight = context.getResources().getDimensionPixelSize(R.dimen.height_selected_text_actions_menu_window);
    }

    public void show(@NonNull Context context, @NonNull ViewGroup pageContainer, @NonNull Rect bounds, boolean quoteItemChecked) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_selected_text_actions, pageContainer, false);

        popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bindItems(v);

        // The check box reacts to clicks, not to state changes, so setting it here does not call
        // onQuoteClicked.
        setQuoteItemChecked(quoteItemChecked);

        final Point position = computePosition(bounds);
        // With TOP | START gravity the computed point places the popup's top-start corner.
        popupWindow.showAtLocation(pageContainer, Gravity.TOP | Gravity.START, position.x, position.y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setQuoteItemChecked(boolean checked) {
        quoteCheckBox.setChecked(checked);
    }

    private void bindItems(@NonNull View rootView) {
        final TextView copyTextView = rootView.findViewById(R.id.tvCopy);
        copyTextView.setOnClickListener(v -> callback.onCopyTextClicked());
        final TextView shareTextView = rootView.findViewById(R.id.tvShare);
        shareTextView.setOnClickListener(v -> callback.onShareTextClicked());
        quoteCheckBox = rootView.findViewById(R.id.chkAddQuote);


        // Items are taken as square, each menuHeight wide: three items give 3 * menuHeight, and
        // four when the custom action is shown.
        int itemsCount = 3;
        if (App.DEBUG) {
            if (rootView.getContext() != null) {
                final String customActionText = rootView.getContext().getString(R.string.tvCustomAction);
                if (customActionText.length() > 0) {
                    final TextView customActionTextView = rootView.findViewById(R.id.tvCustomAction);
                    customActionTextView.setOnClickListener(v -> callback.onCustomActionClicked());

                    customActionTextView.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.vDivider).setVisibility(View.VISIBLE);

                    itemsCount = 4;
                }
            }
        }

        // A CheckBox has already toggled when its click listener runs, so the new state is
        // reported.
        quoteCheckBox.setOnClickListener(v -> callback.onQuoteClicked(quoteCheckBox.isChecked()));

        menuWidth = itemsCount * Math.round(menuHeight);
    }

    @NonNull
    private Point computePosition(@NonNull Rect touchBounds) {
        int positionX = touchBounds.left; /*Gravity.START*/
        // First choice is above the selection, starting at its left edge, with an offsetVertical
        // gap.
        int positionY = touchBounds.top - menuHeight - offsetVertical; /*Gravity.TOP*/
        int selectedPositionYGravity;

        // Example with a 1080 x 1920 screen, menuHeight 100, offsetVertical 20 and menuWidth 300:
        // bounds top 50 gives 50 - 100 - 20 = -70, so the menu moves below. Bounds bottom 120 then
        // gives y = 140, and x starts at the bounds' right edge.
        if (positionY < 0) {
            positionY = touchBounds.bottom + offsetVertical; /*Gravity.BOTTOM*/
            selectedPositionYGravity = Gravity.BOTTOM;
            positionX = touchBounds.right; /*Gravity.START*/

            // If below would also run past the screen bottom, the menu is centred: y = (1920 - 50)
            // / 2 = 935 and x = (1080 - 300) / 2 = 390.
            if (positionY > screenHeight - menuHeight) {
                positionY = (screenHeight - (menuHeight / 2)) / 2; /*Gravity.CENTER_VERTICAL*/

                selectedPositionYGravity = Gravity.CENTER;


                positionX = (screenWidth - menuWidth) / 2; /*Gravity.CENTER_HORIZONTAL*/
            }
        } else {
            selectedPositionYGravity = Gravity.TOP;
        }

        boolean alignedLeft = true;
        // A menu that would cross the right edge is moved to end at its start point, so x = 900
        // becomes 600 and counts as right-aligned.
        if (positionX > screenWidth - menuWidth) {
            positionX = positionX - menuWidth;
            alignedLeft = false;
        }

        // Centred menus get no edge offset; the others add the left or right offset for their top
        // or bottom placement.
        if (selectedPositionYGravity != Gravity.CENTER) {
            switch (selectedPositionYGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    positionX += alignedLeft ? offsetLeftTop : offsetRightTop;
                    break;
                case Gravity.BOTTOM:
                    positionX += alignedLeft ? offsetLeftBottom : offsetRightBottom;
                    break;
            }
        }

        // A negative x is replaced by the fixed horizontal margin rather than clamped to 0.
        if (positionX < 0) positionX = offsetHorizontal;

        return new Point(positionX, positionY);
    }
}
