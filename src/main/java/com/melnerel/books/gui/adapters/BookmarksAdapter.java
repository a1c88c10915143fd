/*
 * Lists bookmarks, each row showing a chapter name and a formatted page number. Row taps and taps
 * on the delete area go to two separate listeners, each given the bookmark stored at the last bind
 * and the row's current adapter position.
 */
package com.melnerel.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.db.Bookmark;

import java.util.List;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.BookmarkViewHolder> {

    private final OnItemClickListener<Bookmark> deleteListener;
    private final List<Bookmark> bookmarks;
    private final OnItemClickListener<Bookmark> clickListener;

    public BookmarksAdapter(
            @NonNull List<Bookmark> bookmarks,
            @NonNull OnItemClickListener<Bookmark> clickListener,
            @NonNull OnItemClickListener<Bookmark> deleteListener) {
        this.deleteListener = deleteListener;
        this.bookmarks = bookmarks;
        this.clickListener = clickListener;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain the page number, chapter name and delete views that the holder
        // looks up.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_bookmark, parent, false);

        return new BookmarkViewHolder(itemView, clickListener, deleteListener);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {

        Bookmark bookmark = bookmarks.get(position);

        holder.chapterNameView.setText(bookmark.getChapterName());

        // The page number is formatted through a string resource, using the context of the row's
        // own view.
        holder.pageNumberView.setText(holder.pageNumberView
                .getContext()
                .getResources()
                .getString(R.string.tvPageNumber, bookmark.getPageNumber()));

        // Bound after the text is set; both listeners read the bookmark stored here.
        holder.bind(bookmark);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public static class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Bookmark bookmark = null;

        @NonNull
        private final OnItemClickListener<Bookmark> clickListener;

        private final TextView pageNumberView;
        private final TextView chapterNameView;
        private final View deleteButton;
        @NonNull
        private final OnItemClickListener<Bookmark> deleteListener;


        BookmarkViewHolder(
                @NonNull View itemView,
                @NonNull OnItemClickListener<Bookmark> clickListener,
                @NonNull OnItemClickListener<Bookmark> deleteListener
        )
        {
            super(itemView);
            this.clickListener = clickListener;
            this.pageNumberView = (TextView) itemView.findViewById(R.id.tvPageNumber);
            this.chapterNameView = (TextView) itemView.findViewById(R.id.tvChapterName);

            this.deleteButton = itemView.findViewById(R.id.layoutDeleteBookmark);

            this.deleteListener = deleteListener;

            itemView.setOnClickListener(this);
            // The position is read at tap time, so it follows moves since the bind; it can be
            // NO_POSITION (-1) while the row is being removed.
            deleteButton.setOnClickListener(v -> this.deleteListener.onItemClicked(bookmark, getAdapterPosition()));
        }

        @Override
        public void onClick(View view) {
            // A tap before the first bind passes a null bookmark.
            clickListener.onItemClicked(bookmark, getAdapterPosition());
        }

        void bind(Bookmark bookmark) {
            this.bookmark = bookmark;
        }
    }
}
