/*
 * Shows each donation badge as a RecyclerView row with its image, title and price. Rows for
 * acquired badges use the active drawable and the others use the inactive one. Clicking a row or
 * its image sends the title text and the row's layout position to the listener given to the
 * constructor.
 */
package com.melnerel.books.gui.adapters;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.donate.DonateBadge;

import java.util.ArrayList;

public class DonateBadgesAdapter extends RecyclerView.Adapter<DonateBadgesAdapter.BadgeViewHolder> {
    @NonNull
    private final ArrayList<DonateBadge> badges;
    @NonNull
    private final OnItemClickListener<String> clickListener;

    public DonateBadgesAdapter(@NonNull ArrayList<DonateBadge> badges,
                               @NonNull OnItemClickListener<String> clickListener) {
        // The caller's list is kept by reference, so badges updated in place show their new price
        // and state the next time rows are bound.
        this.badges = badges;
        this.clickListener = clickListener;
    }

    static class BadgeViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;
        final TextView priceView;

        BadgeViewHolder(@NonNull View itemView, @NonNull final OnItemClickListener<String> clickListener) {
            super(itemView);
            this.imageView = ((ImageView) itemView.findViewById(R.id.imgBadge));
            this.titleView = ((TextView) itemView.findViewById(R.id.tvTitle));
            this.priceView = ((TextView) itemView.findViewById(R.id.tvPrice));

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time through getLayoutPosition, so it reflects
                    // where the row is now rather than where it was when the holder was created.
                    clickListener.onItemClicked(titleView.getText().toString(), getLayoutPosition());
                }
            };

            itemView.setOnClickListener(listener);
            // The image gets the same listener, so a click on the image is reported just like a
            // click on the row.
            this.imageView.setOnClickListener(listener);
        }
    }

    @Override
    public BadgeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_donate_badge, viewGroup, false);
        return new BadgeViewHolder(view, this.clickListener);
    }

    @Override
    public void onBindViewHolder(BadgeViewHolder holder, int position) {
        DonateBadge badge = this.badges.get(position);
        boolean acquired = badge.isAcquired();
        @DrawableRes int imageResId = acquired ? badge.getActiveImageResId() : badge.getInactiveImageResId();

        holder.imageView.setImageResource(imageResId);
        holder.titleView.setText(badge.getTitle());
        holder.priceView.setText(badge.getPrice());
    }

    @Override
    public int getItemCount() {
        return this.badges.size();
    }
}
