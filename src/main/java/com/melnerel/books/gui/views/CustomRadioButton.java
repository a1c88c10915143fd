/*
 * Abstract base for radio-style layouts that keep their own checked flag and allow one checked
 * button among the CustomRadioButton children of a parent. Subclasses inflate their views in init
 * and redraw in updateCheckedMode, calling uncheckOtherSiblings when checked. setChecked and
 * setEnabled both trigger that redraw. Clicks always go through internalClickListener, which
 * checks an unchecked button and then forwards to the client listener.
 */
package com.melnerel.books.gui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class CustomRadioButton extends RelativeLayout {
    protected boolean checked;
    protected View.OnClickListener clickListener;
    /**
     * A click on an already checked button is swallowed; the client listener only hears clicks
     * that change the state to checked.
     */
    protected View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!checked) {
                setChecked(true);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        }
    };

    public CustomRadioButton(Context context) {
        this(context, null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void init(@NonNull Context context, @Nullable AttributeSet attrs);

    protected abstract void updateCheckedMode();

    /**
     * Siblings are cleared through setChecked(false), whose redraw takes the unchecked branch, so
     * the calls do not recurse back here. Only direct children of the same parent are inspected.
     */
    protected void uncheckOtherSiblings() {
        ViewGroup parentViewGroup = (ViewGroup) getParent();
        if (parentViewGroup != null) {
            for (int i = 0; i < parentViewGroup.getChildCount(); i++) {
                View child = parentViewGroup.getChildAt(i);
                if (child instanceof CustomRadioButton) {
                    CustomRadioButton animatedRadioButton = (CustomRadioButton) child;
                    if (animatedRadioButton.isChecked() && animatedRadioButton != this) {
                        animatedRadioButton.setChecked(false);
                    }
                }
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * There is no equality check: setting the current value again still redraws and, for a checked
     * button, re-runs sibling unchecking.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateCheckedMode();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
        // The client listener is stored separately, and the view's real listener is always the
        // internal one.
        super.setOnClickListener(internalClickListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateCheckedMode();
    }
}
