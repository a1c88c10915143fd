/*
 * Lists a book's table of contents, one row per AlOneContent entry, with the title indented by its
 * level and the page number beside it. The entry at selectedIndex is shown as selected. A tap
 * reports the chapter name and the position captured at bind time to the click listener.
 */
package com.melnerel.books.gui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.engbook.forpublic.AlOneContent;
import com.melnerel.books.R;

import java.util.ArrayList;

public class ChaptersAdapter extends RecyclerView.Adapter<ChaptersAdapter.ChapterViewHolder> {

    private final ArrayList<AlOneContent> contents;
    private final OnItemClickListener<String> clickListener;
    /**
     * Fixed at construction; an index outside the list simply selects nothing.
     */
    private final int selectedIndex;

    @NonNull
    private final Context context;

    public ChaptersAdapter(
            @NonNull Context context,
            @NonNull ArrayList<AlOneContent> contents,
            @NonNull OnItemClickListener<String> clickListener,
            int selectedIndex) {
        this.context = context;
        this.contents = contents;
        this.clickListener = clickListener;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_contents, parent, false);

        return new ChapterViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {

        final AlOneContent chapter = contents.get(position);
        holder.titleView.setText(chapter.name);
        // setSelected marks only the entry at selectedIndex, and rebinding clears it on recycled
        // rows.
        holder.titleView.setSelected(position == selectedIndex);

        // Formatted with the adapter's own context, not the row's.
        holder.pageNumberView.setText(context.getString(R.string.tvPageNumber_compact, chapter.pageNum));

        holder.bindItem(chapter.name, position);
        holder.applyIndent(chapter.iType);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    static class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int position = -1;
        private String contentName = null;

        @NonNull
        private final OnItemClickListener<String> clickListener;

        private final TextView titleView;
        private final TextView pageNumberView;

        ChapterViewHolder(@NonNull View itemView, @NonNull OnItemClickListener<String> clickListener) {
            super(itemView);

            this.clickListener = clickListener;

            this.titleView = (TextView) itemView.findViewById(R.id.tvItemText);
            this.pageNumberView = (TextView) itemView.findViewById(R.id.tvItemPageNumber);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the name and position captured at bind time rather than the current adapter
            // position.
            clickListener.onItemClicked(contentName, position);
        }

        void bindItem(String contentName, int position) {
            this.position = position;
            this.contentName = contentName;
        }

        /**
         * Left padding is level times the dimension, with the level capped at 8: level 3 with a
         * 16-pixel step gives 48 pixels, level 12 gives 128. A negative level leaves the padding
         * unchanged.
         */
        void applyIndent(int level) {
            final int indentByLevel = titleView.getContext().getResources().getDimensionPixelSize(R.dimen.level_padding_contents_item);
            final int maxLevel = 8;
            level = Math.min(level, maxLevel);

            if (level >= 0) titleView.setPadding(level * indentByLevel, 0, 0, 0);
        }
    }
}
