/*
 * Feeds a spinner from a fixed array of sort-mode labels. The closed spinner uses one layout and
 * text view, and the dropdown rows use another pair. getView and getDropDownView both go through
 * createItemView. It inflates the requested layout when no recycled view is offered and keeps a
 * ViewHolder with the label view in the view's tag. On reuse it reads the holder back from the tag
 * before setting the text. The count and labels come from the items array rather than from
 * ArrayAdapter's own list.
 */
package com.melnerel.books.gui.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class SortModesArrayAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    /**
     * Caches the label lookup so recycled views skip findViewById.
     */
    static class ViewHolder {
        private final TextView labelView;

        ViewHolder(@NonNull final View rootView, @IdRes final int textViewId) {
            this.labelView = rootView.findViewById(textViewId);
        }
    }


    private final int layoutRes;
    private final int dropDownLayoutRes;
    private final int textViewId;
    private final int dropDownTextViewId;
    @NonNull
    private final String[] items;

    public SortModesArrayAdapter(@NonNull final Context context,
                                 @LayoutRes final int layoutRes,
                                 @LayoutRes final int dropDownLayoutRes,
                                 @IdRes final int textViewId,
                                 @IdRes final int dropDownTextViewId,
                                 @NonNull final String[] items) {

        // The parent gets the main layout and text view ids, but the overrides below do the
        // rendering.
        super(context, layoutRes, textViewId);

        this.layoutRes = layoutRes;
        this.dropDownLayoutRes = dropDownLayoutRes;
        this.textViewId = textViewId;
        this.dropDownTextViewId = dropDownTextViewId;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View view, @NonNull ViewGroup parent) {
        return createItemView(items[position], view, parent, dropDownLayoutRes, dropDownTextViewId);
    }

    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        return createItemView(items[position], view, parent, layoutRes, textViewId);
    }

    @Override
    public int getCount() {
        // Overridden because the labels live in items and ArrayAdapter's own list is never filled.
        return items.length;
    }

    @NonNull
    private View createItemView(@NonNull final String content,
                                @Nullable final View recycledView,
                                @NonNull final ViewGroup parent,
                                final int layoutId,
                                final int labelViewResId) {

        final View view;
        final ViewHolder holder;

        if(recycledView == null) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(layoutId, parent, false);

            holder = new ViewHolder(view, labelViewResId);
            view.setTag(holder);
        } else {
            view = recycledView;
            // The cast relies on a recycled view carrying the ViewHolder tag it got when it was
            // inflated above.
            holder = (ViewHolder)view.getTag();
        }

        // The text is set on both the fresh path and the recycled path, so reused views show the
        // current label.
        holder.labelView.setText(content);
        return view;
    }
}
