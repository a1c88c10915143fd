/*
 * Presents Product entries as a single-choice list. Each row may show an image, a radio button
 * labelled with the description, a price, and a background that is colored when the row is
 * selected. The selection is held only as selectedPosition. checkListener reads the checked radio
 * button's tag to learn its row, stores it, and calls notifyItemChanged for the new row and the
 * previous one. onBindViewHolder then redraws each row's checked state and background from
 * selectedPosition. getSelectedProductId maps the stored position back to a product id.
 */
package com.melnerel.books.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.donate.Product;

import java.util.List;

public class SelectablePurchasableProductsAdapter extends RecyclerView.Adapter<SelectablePurchasableProductsAdapter.SelectableProductViewHolder> {


    /**
     * Every view is nullable, so the same holder fits any caller layout, even one that lacks some
     * of them.
     */
    static class SelectableProductViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        private final View backgroundView;
        @Nullable
        private final ImageView imageView;
        @Nullable
        private final TextView priceView;
        @Nullable
        private final RadioButton radioButton;

        public SelectableProductViewHolder(final View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.layoutSelectedIndicatingBackground);
            imageView = itemView.findViewById(R.id.imgDonate);
            priceView = itemView.findViewById(R.id.tvPrice);
            radioButton = itemView.findViewById(R.id.rbPurchase);
        }
    }

    private static final String TAG = "SelectablePurchasableProductsAdapter";

    @NonNull
    private final Context context;

    // Data models
    private final List<Product> products;

    // Layout parameters
    @LayoutRes
    private final int layoutRes;

    /**
     * -1 means nothing is selected; the four-argument constructor can start with a given row.
     */
    private int selectedPosition = -1;

    /**
     * Only checks are handled; unchecked events are ignored. Example: with row 1 selected,
     * checking row 3 stores 3 and rebinds rows 3 and 1. The rebind then leaves only row 3 checked
     * and highlighted.
     */
    private final CompoundButton.OnCheckedChangeListener checkListener = (checkedView, isChecked) -> {
        if(isChecked) {
            final int oldPosition = selectedPosition;
            Object tag = checkedView.getTag();

            if(tag != null && tag instanceof Integer) {
                selectedPosition = (Integer)tag;

                if(selectedPosition >= 0)
                    notifyItemChanged(selectedPosition);

                // Rebinding the old row unchecks its radio button and clears its highlight.
                if(oldPosition >= 0)
                    notifyItemChanged(oldPosition);
            }
        }
    };

    public SelectablePurchasableProductsAdapter(@NonNull final Context context,
                                                @NonNull final List<Product> products,
                                                @LayoutRes final int layoutRes) {

        this.context = context;
        this.layoutRes = layoutRes;
        this.products = products;
    }

    /**
     * The initial position is not range-checked here; getSelectedProductId returns null for any
     * value outside the list.
     */
    public SelectablePurchasableProductsAdapter(@NonNull final Context context,
                                                @NonNull final List<Product> products,
                                                @LayoutRes final int layoutRes,
                                                int selectedPosition) {

        this.context = context;
        this.layoutRes = layoutRes;
        this.products = products;
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public SelectableProductViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(layoutRes, parent, false);
        return new SelectableProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SelectableProductViewHolder holder, final int position) {
        final Product product = products.get(position);

        if(holder.imageView != null) {
            // Always shows the active image, whatever the product's acquired state.
            holder.imageView.setImageResource(product.getActiveImageResId());
            holder.imageView.setContentDescription(product.getDescription());
        }

        // The selection state is derived from selectedPosition on every bind, not kept in the
        // recycled views.
        final boolean isSelected = position == this.selectedPosition;

        if(holder.radioButton != null) {
            // Tag is set so the listener reads this row's position.
            holder.radioButton.setTag(position);
            holder.radioButton.setText(product.getDescription());
            holder.radioButton.setOnCheckedChangeListener(null);
            holder.radioButton.setChecked(isSelected);
            // Attached after setChecked so that binding does not fire the listener.
            holder.radioButton.setOnCheckedChangeListener(checkListener);
        }

        if(holder.backgroundView != null) {
            // The selected row gets the dark blue color resource, and every other row is
            // transparent.
            final int backgroundColor = isSelected ? ContextCompat.getColor(context, R.color.blue_dark_butterfly_bush) : Color.TRANSPARENT;
            holder.backgroundView.setBackgroundColor(backgroundColor);
        }

        if(holder.priceView != null)
            holder.priceView.setText(product.getPrice());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Nullable
    public String getSelectedProductId() {
        // The bounds check covers both -1 and positions past the end, such as an initial value
        // larger than the list.
        if(selectedPosition >= 0 && selectedPosition < products.size()) {
            return products.get(selectedPosition).getProductId();
        }

        return null;
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
}
