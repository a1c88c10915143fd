/*
 * Lists saved Quote records in a RecyclerView, with each row showing the quoted text and, when one
 * exists, the user's comment. Holders get two callbacks. A tap on the quoted text goes to the item
 * listener, and a tap on the context-menu button goes to the menu listener, each with the tapped
 * view, the quote and the adapter position. onBindViewHolder stores the bound quote in the holder
 * through setQuote. Both handlers ignore taps until a quote has been bound.
 */
package com.melnerel.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.db.Quote;

import java.util.List;

public class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.QuoteViewHolder> {

    public static class QuoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @NonNull
        private final OnItemViewClickListener<Quote> itemClickListener;
        @NonNull
        private final OnItemViewClickListener<Quote> menuListener;
        private final TextView quotedTextView;
        private final TextView userCommentView;
        private final View menuButton;
        /**
         * Null until the first bind; both click paths check it so an unbound row reports nothing.
         */
        private Quote quote = null;

        QuoteViewHolder(@NonNull final View itemView, @NonNull final OnItemViewClickListener<Quote> itemClickListener, @NonNull final OnItemViewClickListener<Quote> menuListener) {
            super(itemView);

            this.itemClickListener = itemClickListener;

            quotedTextView = itemView.findViewById(R.id.tvQuotedText);
            userCommentView = itemView.findViewById(R.id.tvQuoteUserComment);
            menuButton = itemView.findViewById(R.id.layoutQuoteContextMenuButton);
            this.menuListener = menuListener;

            // Only the quoted text, not the whole row, triggers the item callback; the menu button
            // has its own handler below.
            quotedTextView.setOnClickListener(this);
            menuButton.setOnClickListener(v -> {
                if(quote != null)
                    this.menuListener.onItemViewClicked(v, quote, getAdapterPosition());
            });
        }

        @Override
        public void onClick(final View v) {
            if(quote != null)
                itemClickListener.onItemViewClicked(v, quote, getAdapterPosition());
        }

        void setQuote(final Quote quote) {
            this.quote = quote;
        }
    }


    private final List<Quote> quotes;
    private final OnItemViewClickListener<Quote> clickListener;
    private final OnItemViewClickListener<Quote> contextMenuListener;

    public QuotesAdapter(@NonNull final List<Quote> quotes,
                         @NonNull final OnItemViewClickListener<Quote> clickListener,
                         @NonNull final OnItemViewClickListener<Quote> contextMenuListener) {

        this.contextMenuListener = contextMenuListener;
        this.quotes = quotes;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public QuoteViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.list_item_quote, parent, false);
        return new QuoteViewHolder(itemView, clickListener, contextMenuListener);
    }

    @Override
    public void onBindViewHolder(final QuoteViewHolder holder, final int position) {
        final Quote quote = quotes.get(position);

        holder.quotedTextView.setText(quote.getSelectedText());

        // A null comment becomes "", which has length 0, so the comment view is set to GONE.
        // Otherwise a recycled row would show an earlier quote's comment.
        String comment = quote.getUserComment() != null ? quote.getUserComment() : "";
        holder.userCommentView.setText(comment);
        int commentVisibility = comment.length() > 0 ? View.VISIBLE : View.GONE;
        holder.userCommentView.setVisibility(commentVisibility);

        // The handlers report whatever quote was stored here last, so this keeps clicks in step
        // with the displayed text.
        holder.setQuote(quote);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }
}
