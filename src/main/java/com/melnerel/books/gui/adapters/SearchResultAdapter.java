/*
 * Shows text-search hits in a RecyclerView, with each row giving a context snippet and its page
 * number. The snippet marks the match with a character of code 22 before it and code 23 after it.
 * onBindViewHolder strips both markers and puts a background color span over the text between
 * them. The text color is set once per holder at creation, and the highlight color is applied at
 * each bind. A tap on a row passes the holder's current result and adapter position to the
 * listener.
 */
package com.melnerel.books.gui.adapters;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.book.TextSearchResult;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final TextView pageNumberView;
        /**
         * Replaced on each bind; the row's click handler reads it when tapped.
         */
        public TextSearchResult result;

        SearchResultViewHolder(@NonNull View itemView, @NonNull final OnItemClickListener<TextSearchResult> listener) {
            super(itemView);

            this.textView = itemView.findViewById(android.R.id.text1);
            this.pageNumberView = itemView.findViewById(R.id.tvPageNumber);

            // The whole row is clickable, and it reports whatever result was bound last.
            itemView.setOnClickListener(v -> {
                listener.onItemClicked(result, getAdapterPosition());
            });
        }

        void setTextColor(@ColorInt int color) {
            textView.setTextColor(color);
            pageNumberView.setTextColor(color);
        }

        public void setResult(TextSearchResult result) {
            this.result = result;
        }
    }

    @NonNull
    private final List<TextSearchResult> results;
    private int textColor;
    private int highlightColor;
    @NonNull
    private final OnItemClickListener<TextSearchResult> listener;

    public SearchResultAdapter(@NonNull List<TextSearchResult> results,
                               @ColorInt int textColor,
                               @ColorInt int highlightColor,
                               @NonNull final OnItemClickListener<TextSearchResult> listener) {

        this.results = results;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.listener = listener;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_search_text_result, parent, false);
        SearchResultViewHolder viewHolder = new SearchResultViewHolder(itemView, listener);
        // The text color doesn't vary per item, so it is applied once here and not on every bind.
        viewHolder.setTextColor(textColor);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        final TextSearchResult result = results.get(position);
        holder.setResult(result);
        final String context = result.context;

        int highlightPos1 = context.indexOf(22);
        int highlightPos2 = context.indexOf(23);
        // Example: for context "ab", code 22, "cd", code 23, "e", pos1 = 2 and pos2 = 5, so length
        // = 5 - 2 - 1 = 2. Stripping the markers gives "abcde", and the span covers indices 2 to
        // 4, which is "cd". The code-23 marker must come after the code-22 marker for the
        // substrings below to be valid.
        int highlightLength = highlightPos2 - highlightPos1 - 1;

        // If either marker is missing, the snippet is shown unchanged and with no highlight.
        if(highlightPos1 >= 0 && highlightPos2 >= 0) {
            // Both markers are removed, so the match starts at highlightPos1 in the new string and
            // ends highlightLength characters later.
            final String withoutMarkers = context.substring(0, highlightPos1) + context.substring(highlightPos1 + 1, highlightPos2) + context.substring(highlightPos2 + 1);
            final Spannable highlightedString = new SpannableString(withoutMarkers);
            highlightedString.setSpan(new BackgroundColorSpan(highlightColor), highlightPos1, highlightPos1 + highlightLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textView.setText(highlightedString);
        } else {
            holder.textView.setText(context);
        }

        // The page number goes through a formatted string resource, using the view's own context.
        holder.pageNumberView.setText(holder.pageNumberView.getContext().getString(R.string.tvPageNumber_search_results, result.getPageNumber()));
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
