/*
 * Base adapter that turns a list of BookInfo into book rows and leaves download display to
 * subclasses through the two-argument bind hook. A full bind fills title, authors, read progress
 * and cover, then calls the hook, then applies the selection checkbox. The helpers
 * showDownloadProgress, showBookItem and resetItemView set the three row states the hooks choose
 * from. The edit mode, compact mode and selected ids are read only while binding, so changes take
 * effect on rows bound afterwards. BookItemViewHolder keeps the book and position from the last
 * bind and forwards clicks to the listeners passed in.
 */
package com.melnerel.books.gui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BookListAdapterCommon extends RecyclerView.Adapter<BookListAdapterCommon.BookItemViewHolder> {
    /**
     * Held by reference, not copied, so addAll also changes the caller's list.
     */
    protected final List<BookInfo> books;
    @NonNull
    final OnItemViewClickListener<BookInfo> cancelDownloadListener;
    private final boolean authorsVisible;

    final OnItemViewClickListener<BookInfo> itemClickListener;
    @Nullable
    final OnItemViewClickListener<BookInfo> contextMenuListener;
    @Nullable
    final OnItemViewClickListener<BookInfo> longClickListener;

    /**
     * Filled and pruned by subclasses; read by their bind hooks.
     */
    protected final List<BookInfo> downloadingBooks = new ArrayList<>();
    /**
     * Maps book id to a percentage from 0 to 100, written only through setBookDownloadProgress.
     */
    final LongSparseArray<Integer> bookDownloadsProgress = new LongSparseArray<>();

    private static final String TAG = BookListAdapterCommon.class.getSimpleName();

    private boolean compactMode;
    boolean editMode = false;
    /**
     * Ids of checked books, restored onto checkboxes whenever a row is bound.
     */
    private final HashSet<Long> selectedBookIds = new HashSet<>();

    BookListAdapterCommon(
            @NonNull List<BookInfo> books,
            @NonNull OnItemViewClickListener<BookInfo> itemClickListener,
            @Nullable OnItemViewClickListener<BookInfo> contextMenuListener,
            @Nullable OnItemViewClickListener<BookInfo> longClickListener,
            @NonNull OnItemViewClickListener<BookInfo> cancelDownloadListener,
            boolean compactMode,
            boolean authorsVisible
    )
    {
        this.books = books;
        this.cancelDownloadListener = cancelDownloadListener;
        this.authorsVisible = authorsVisible;
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.longClickListener = longClickListener;
        this.compactMode = compactMode;
    }

    @NonNull
    @Override
    public BookItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen when the holder is created, so holders inflated before
        // setCompactMode keep the old layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                compactMode ? R.layout.list_item_book_compact : R.layout.list_item_book,
                parent,
                false);

        return new BookItemViewHolder(itemView, itemClickListener, contextMenuListener, longClickListener, cancelDownloadListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BookItemViewHolder holder, int position, List<Object> payloads)
    {
        // The default super implementation forwards to the two-argument bind, so a full bind
        // always runs; a non-empty payload then re-applies the selection.
        super.onBindViewHolder(holder, position, payloads);

        if (payloads != null && !payloads.isEmpty()) {
            BookInfo bookInfo = books.get(position);
            bindSelection(holder, bookInfo);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BookItemViewHolder holder, int position) {

        BookInfo bookInfo = books.get(position);

        if (bookInfo != null) {
            String title = bookInfo.getBookTitleWithoutFileExtension();
            holder.titleView.setText(title);

            String authors = bookInfo.getAuthorsInfo();
            holder.authorsView.setText(authors);
            final Integer readProgress = bookInfo.getReadProgressInPercent();
            // Read progress shows only when a percentage exists and the read position is not
            // negative.
            if (readProgress != null && bookInfo.getReadPosition() >= 0) {
                holder.readProgressLayout.setVisibility(View.VISIBLE);
                holder.readProgressBar.setProgress(readProgress);
            } else {
                holder.readProgressLayout.setVisibility(View.GONE);
            }

            // When authors are not meant to be visible, the view keeps whatever visibility the
            // layout or an earlier bind gave it.
            if (authorsVisible) {
                holder.authorsView.setVisibility(authors.length() > 0 ? View.VISIBLE : View.GONE);
            }

            // Stored before the hook so the holder's listeners report this book and position.
            holder.bind(bookInfo, position, editMode);

            loadCover(holder.coverView, bookInfo);

            // The hook runs before bindSelection because the row states it sets also change the
            // checkbox's visibility.
            onBindViewHolder(holder, bookInfo);

            bindSelection(holder, bookInfo);
        }

    }

    /**
     * Default hook with no download display: hides the downloadable flag and puts the row in its
     * plain state.
     */
    protected void onBindViewHolder(@NonNull BookItemViewHolder holder, @NonNull BookInfo bookInfo) {

        if (holder.downloadableFlag != null)
            holder.downloadableFlag.setVisibility(View.GONE);

        resetItemView(holder);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per mode keeps RecyclerView from reusing a holder inflated with the other
        // layout after a mode switch.
        return compactMode ? -2 : -1;
    }

    public abstract int getPositionByDownloadId(long id);

    public int getPositionByServerId(long id) {
        // Linear scan by server id; RecyclerView.NO_POSITION (-1) is returned when nothing
        // matches.
        int position = RecyclerView.NO_POSITION;

        if (getItemCount() > 0) {
            for (int i = 0; i < getItemCount(); i++)
                if (books.get(i).getServerId() == id) {
                    position = i;
                    break;
                }
        }

        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the two ids joined as text, for example id 12 and server id 7 give
        // the hash of "127".
        return (String.valueOf(books.get(position).getId()) + String.valueOf(books.get(position).getServerId())).hashCode();
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    @NonNull
    public LongSparseArray<Integer> getBookDownloadsProgressInfo() {
        return bookDownloadsProgress;
    }

    /**
     * Sets download progress for book by {@code bookId} locally
     * @param bookId id of the book to set
     * @param progress value between 0 and 100
     */
    public void setBookDownloadProgress(long bookId, int progress) {
        Log.v(TAG, "setBookDownloadProgress: id = " + bookId + "; progress = " + progress);
        // Out-of-range values remove the entry, so passing -1 ends tracking for that book.
        if (progress < 0 || progress > 100)
            bookDownloadsProgress.remove(bookId);
        else
            bookDownloadsProgress.put(bookId, progress);
    }

    protected boolean isBookBeingDownloaded(long bookId) {
        // Books with no entry report false.
        Integer bookProgress = getBookDownloadsProgressInfo().get(bookId);
        return bookProgress != null && bookProgress >= 0 && bookProgress <= 100;
    }

    @NonNull
    public abstract Set<Integer> updateBookDownloadsProgress(@NonNull List<BookInfo> books);

    public void setEditModeEnabled(boolean enabled) {
        editMode = enabled;
    }

    public void setBooksSelected(@Nullable Set<Long> selectedBookIds) {
        // The set is replaced, not merged, and a null argument leaves nothing selected; rows pick
        // this up on their next bind.
        this.selectedBookIds.clear();
        if (selectedBookIds != null)
            this.selectedBookIds.addAll(selectedBookIds);
    }

    private void loadCover(@NonNull ImageView coverView, @NonNull BookInfo bookInfo) {
        Context context = coverView.getContext();
        if (context != null) {

            RequestCreator imgRequest;
            String id;
            // The local cover file wins over the URL, and the bundled default drawable, chosen by
            // the PDF flag, is used when neither is set.
            if (bookInfo.getCoverPage() != null) {
                imgRequest = Picasso.with(context).load(bookInfo.getCoverPage());
                id = bookInfo.getCoverPage().getPath();
            }
            else if (bookInfo.getCoverPageUrl() != null) {
                imgRequest = Picasso.with(context).load(bookInfo.getCoverPageUrl());
                id = bookInfo.getCoverPageUrl();
            }
            else {
                boolean forPdf = bookInfo.isForPdfApp();
                int defCoverPage = forPdf ? R.drawable.cover_page_default_pdf : R.drawable.cover_page_default;
                imgRequest = Picasso.with(context).load(defCoverPage);
                id = forPdf ? "R.drawable.cover_page_default_pdf" : "R.drawable.cover_page_default";
            }

            // The view's tag holds the id of the last image requested into it, so a recycled view
            // showing the same cover skips a new request.
            boolean loadImage = coverView.getTag() == null
                    || !(coverView.getTag() instanceof String)
                    || !((String) coverView.getTag()).equals(id);

            if (loadImage) {
                // The error drawable is added for every source except the case where only a URL is
                // available.
                if (!(bookInfo.getCoverPage() == null && bookInfo.getCoverPageUrl() != null))
                    imgRequest.error(R.drawable.ic_engine_err);

                imgRequest.into(coverView);
                coverView.setTag(id);
            }
        }
    }

    private void bindSelection(@NonNull BookItemViewHolder holder, @NonNull BookInfo bookInfo ) {
        // Books without a persistent id leave the checkbox as it was.
        if (bookInfo.hasPersistentId())
            holder.checkBox.setChecked(selectedBookIds.contains(bookInfo.getId()));
    }

    public int getPositionByBookId(long id) {
        int position = RecyclerView.NO_POSITION;

        if (getItemCount() > 0) {
            for (int i = 0; i < getItemCount(); i++)
                if (books.get(i).getId() == id) {
                    position = i;
                    break;
                }
        }

        return position;
    }

    /**
     * Download state: the cover is half transparent and the context menu button is hidden but
     * keeps its space.
     */
    void showDownloadProgress(@NonNull BookItemViewHolder holder, int percent) {
        holder.setCoverAlpha(0.5f);

        if (holder.downloadProgressText != null) {
            Context ctx = holder.downloadProgressText.getContext();
            if (ctx != null) {
                holder.downloadProgressText.setText(ctx.getString(R.string.tvDownloadProgress, percent));
            }
        }

        if (holder.downloadProgressBar != null) {
            holder.downloadProgressBar.setProgress(percent);
        }

        holder.contextMenuButton.setVisibility(View.INVISIBLE);
        if (holder.downloadIcon != null) holder.downloadIcon.setVisibility(View.GONE);
        if (holder.downloadingLayout != null) holder.downloadingLayout.setVisibility(View.VISIBLE);
        if (holder.downloadProgressBar != null) holder.downloadProgressBar.setVisibility(View.VISIBLE);

        // In edit mode a downloading row is dimmed to 0.2, its checkbox hidden and its cancel
        // button made invisible, so it can't be selected or cancelled there.
        holder.itemLayout.setAlpha(editMode ? .2f : 1f);
        holder.checkBox.setVisibility(View.GONE);
        if (holder.cancelDownloadButton != null) holder.cancelDownloadButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Normal state for a downloadable book; leftover progress from a recycled holder is cleared,
     * and the download icon shows only for books without a persistent id.
     */
    void showBookItem(@NonNull BookItemViewHolder holder, @NonNull BookInfo bookInfo) {
        holder.itemLayout.setAlpha(1f);
        holder.setCoverAlpha(1f);

        if (holder.downloadProgressBar != null)
            holder.downloadProgressBar.setProgress(0);

        if (holder.downloadProgressText != null)
            holder.downloadProgressText.setText("");

        if (holder.downloadIcon != null)
            holder.downloadIcon.setVisibility(bookInfo.hasPersistentId() ? View.GONE : View.VISIBLE);

        holder.contextMenuButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (holder.downloadingLayout != null) holder.downloadingLayout.setVisibility(View.GONE);
        if (holder.downloadProgressBar != null) holder.downloadProgressBar.setVisibility(View.GONE);
        if (holder.cancelDownloadButton != null) holder.cancelDownloadButton.setVisibility(View.GONE);
    }

    /**
     * State for rows with no download display; every download view is hidden.
     */
    void resetItemView(@NonNull BookItemViewHolder holder) {
        holder.itemLayout.setAlpha(1f);
        holder.setCoverAlpha(1f);

        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.contextMenuButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);

        if (holder.downloadIcon != null) holder.downloadIcon.setVisibility(View.GONE);
        if (holder.downloadingLayout != null) holder.downloadingLayout.setVisibility(View.GONE);
        if (holder.downloadProgressBar != null) holder.downloadProgressBar.setVisibility(View.GONE);
        if (holder.cancelDownloadButton != null) holder.cancelDownloadButton.setVisibility(View.GONE);
    }

    /**
     * Appends to the shared list and logs every book in it, not only the new ones; no change is
     * notified here.
     */
    public void addAll(@NonNull List<BookInfo> books) {
        this.books.addAll(books);
        for (BookInfo info : this.books) {
            Log.v(TAG, "bookInfo: " + info.toString());
        }
    }

    public static class BookItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set by bind and read by the listeners; until the first bind the position is -1 and the
         * book null.
         */
        private int position = -1;
        private BookInfo bookInfo = null;
        private boolean editMode = false;

        @NonNull
        private final OnItemViewClickListener<BookInfo> clickListener;

        final View itemLayout;
        /**
         * Nullable views are not present in every layout, so each use checks for null.
         */
        @Nullable
        final View downloadingLayout;
        @Nullable
        final View downloadIcon;
        private final TextView titleView;
        private final TextView authorsView;
        @Nullable
        private final TextView downloadProgressText;
        @NonNull
        private final ImageView coverView;
        @NonNull
        final ImageView contextMenuButton;
        @Nullable
        private final ImageView cancelDownloadButton;
        @Nullable
        final ImageView downloadableFlag;
        @Nullable
        private final ProgressBar downloadProgressBar;
        @NonNull
        final CheckBox checkBox;
        @NonNull
        final View readProgressLayout;
        @NonNull
        private final ProgressBar readProgressBar;

        BookItemViewHolder(
                @NonNull View itemView,
                @NonNull OnItemViewClickListener<BookInfo> clickListener,
                @Nullable OnItemViewClickListener<BookInfo> contextMenuListener,
                @Nullable OnItemViewClickListener<BookInfo> longClickListener,
                @NonNull OnItemViewClickListener<BookInfo> cancelDownloadListener
        ) {
            super(itemView);

            this.clickListener = clickListener;

            itemLayout = itemView.findViewById(R.id.layoutBookItem);
            downloadingLayout = itemView.findViewById(R.id.layoutDownloadingProcess);
            downloadIcon = itemView.findViewById(R.id.imgDownload);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            authorsView = (TextView) itemView.findViewById(R.id.tvAuthors);
            downloadProgressText = (TextView) itemView.findViewById(R.id.tvDownloadProgress);
            coverView = (ImageView) itemView.findViewById(R.id.imgBookCover);
            contextMenuButton = (ImageView) itemView.findViewById(R.id.imgBookContextMenu);
            cancelDownloadButton = (ImageView) itemView.findViewById(R.id.imgCancelDownload);
            downloadableFlag = (ImageView) itemView.findViewById(R.id.imgDownloadableBookFlag);
            downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.prgDownloadProgress);
            checkBox = (CheckBox) itemView.findViewById(R.id.chkMarkBookItem);
            readProgressLayout = itemView.findViewById(R.id.layoutReadProgress);
            readProgressBar = (ProgressBar) itemView.findViewById(R.id.prgReadProgress);

            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // In edit mode a long press toggles the checkbox like a click, then goes to the
            // context menu listener; without one the press is left unconsumed.
            itemView.setOnLongClickListener(v -> {
                if (v != checkBox && editMode
                        && checkBox.getVisibility() == View.VISIBLE)
                    checkBox.setChecked(!checkBox.isChecked());

                if (contextMenuListener != null) {
                    contextMenuListener.onItemViewClicked(v, bookInfo, position);
                    return true;
                } else {
                    return false;
                }
            });

            // The context menu button forwards taps to the long-click listener, and only after a
            // book is bound.
            if (longClickListener != null) {
                contextMenuButton.setOnClickListener(v -> {
                    if (bookInfo != null)
                        longClickListener.onItemViewClicked(v, bookInfo, position);
                });
            }

            // Debug builds only: a long press on the context menu button shows the book's file
            // path.
            if (App.DEBUG) {
                contextMenuButton.setOnLongClickListener(v -> {

                    if (bookInfo != null && App.DEBUG) {
                        Toast.makeText(v.getContext(), "Filepath: " + bookInfo.getFilePath(), Toast.LENGTH_SHORT).show();
                    }

                    return true;
                });
            }

            if (cancelDownloadButton != null) {
                cancelDownloadButton.setOnClickListener(v -> {
                    if (bookInfo != null)
                        cancelDownloadListener.onItemViewClicked(v, bookInfo, position);

                });
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks before the first bind are ignored.
            if (bookInfo != null) {
                // A tap on the checkbox already toggles it, so only taps elsewhere on the row
                // toggle it here.
                if (view != checkBox && editMode && checkBox.getVisibility() == View.VISIBLE)
                    checkBox.setChecked(!checkBox.isChecked());

                clickListener.onItemViewClicked(view, bookInfo, position);
            }
        }

        void bind(BookInfo bookInfo, int position, boolean editMode) {
            this.position = position;
            this.bookInfo = bookInfo;
            this.editMode = editMode;
        }

        void setCoverAlpha(float alpha) {
            // Values outside 0 to 1 are ignored and the cover keeps its current alpha.
            if (alpha < 0f || alpha > 1f)
                return;
            coverView.setAlpha(alpha);
        }
    }

}
