/*
 * Shows Product entries in a RecyclerView, each with an image that switches between active and
 * inactive artwork depending on whether the product is acquired. Optional price and "purchased"
 * views are filled only when the caller's layout contains them. onCreateViewHolder loads a suffix
 * string from resources, and onBindViewHolder appends it to the image's content description for
 * acquired products. Each bind stores the product id in the holder. The holder's click handler
 * then passes that id and the layout position to the optional OnItemClickListener.
 */
package com.melnerel.books.gui.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.donate.Product;
import com.melnerel.books.utils.Log;

import java.util.List;

public class PurchasableProductsAdapter extends RecyclerView.Adapter<PurchasableProductsAdapter.PurchasableProductViewHolder> {

    /**
     * The price and purchased views are nullable because the layout comes from the caller and may
     * lack them.
     */
    public static class PurchasableProductViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final ImageView imageView;
        @Nullable
        private final TextView priceView;
        @Nullable
        private final View purchasedView;
        /**
         * Captures the layout's own content description before any bind overwrites it. It is used
         * as the fallback for products that have no description.
         */
        private final CharSequence defaultDescription;

        /**
         * Replaced on every bind, so a click always reports the product currently shown in this
         * row rather than the one first bound.
         */
        private String productId;

        PurchasableProductViewHolder(@NonNull final View itemView,
                                     @Nullable final OnItemClickListener<String> listener) {

            super(itemView);

            imageView = itemView.findViewById(R.id.imgDonate);
            priceView = itemView.findViewById(R.id.tvPrice);
            purchasedView = itemView.findViewById(R.id.tvPurchasedTitle);
            defaultDescription = imageView.getContentDescription();

            // With a null listener, no click handlers are attached and the rows do nothing through
            // this adapter.
            if(listener != null) {
                final View.OnClickListener viewListener = (v) -> {
                    Log.v(TAG, "clk: " + imageView.getContentDescription());
                    listener.onItemClicked(productId, getLayoutPosition());
                };

                // The row and its image share one handler, so a tap on either reports the same
                // product id.
                itemView.setOnClickListener(viewListener);
                imageView.setOnClickListener(viewListener);
            }
        }
    }

    private static final String TAG = "PurchasableProductsAdapter";

    // Listener
    @Nullable
    private final OnItemClickListener<String> listener;

    // Layout parameters
    private final int layoutResId;

    // Data models
    @NonNull
    private final List<Product> products;

    /**
     * Stays empty until the first holder is created. RecyclerView creates a holder before binding
     * it, so onBindViewHolder sees the loaded text.
     */
    private String purchasedSuffix = "";

    public PurchasableProductsAdapter(@NonNull final List<Product> products,
                                      @LayoutRes final int layoutResId,
                                      @Nullable final OnItemClickListener<String> listener) {

        this.layoutResId = layoutResId;
        this.products = products;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PurchasableProductViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        // Reloaded from the parent's context on every holder creation, so the suffix follows that
        // context's resources.
        purchasedSuffix = context.getString(R.string.eboox_donate_purchased_suffix);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(layoutResId, parent, false);
        return new PurchasableProductViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(final PurchasableProductViewHolder holder, final int position) {
        final Product product = products.get(position);

        // Refreshing view status on binding (particularly the "bought" icon)
        holder.imageView.setImageResource(product.isAcquired() ? product.getActiveImageResId() : product.getInactiveImageResId());

        // Also refreshing the icon content description - including "purchased" alternative
        String description = product.getDescription() != null ? product.getDescription() : holder.defaultDescription.toString();
        // Acquired products get the suffix appended; a product that is not acquired keeps the
        // plain description.
        if(product.isAcquired()) {
            description += purchasedSuffix;
        }
        holder.imageView.setContentDescription(description);

        // The click handler reads this id, so it must be set on every bind.
        holder.productId = product.getProductId();

        // Shown only for acquired products and removed from layout otherwise, so recycled rows
        // don't keep a stale "purchased" state.
        if(holder.purchasedView != null)
            holder.purchasedView.setVisibility(product.isAcquired() ? View.VISIBLE : View.GONE);

        // Only set when the layout has a price view.
        if(holder.priceView != null)
            holder.priceView.setText(product.getPrice());

    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
