/*
 * Shows the current book's quotes in a list provided by the base section fragment. Tapping a quote
 * jumps to its position in the book, and a long press opens a popup to share or delete it.
 * loadBook joins the book description and every quote into one export text, attaches it to the
 * export button, and hides the button when there are no quotes. It runs after the view is created
 * and again after each deletion, so the export text always matches the quotes that remain. The
 * popup is kept in a field so only one is open at a time, and it is closed in onStop.
 */
package com.melnerel.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.gui.adapters.OnItemViewClickListener;
import com.melnerel.books.gui.adapters.QuotesAdapter;
import com.melnerel.books.gui.views.viewcontroller.CustomPopupMenu;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.util.List;

public class QuoteListFragment extends BookNavigationSectionFragment {
    private static final String TAG = "QuoteListFragment";

    private CustomPopupMenu popupMenu;
    private View exportQuotesView;


    /**
     * Sets the quotes section type in the constructor, so it is in place before any lifecycle
     * callback runs.
     */
    public QuoteListFragment() {
        this.sectionType = SectionType.ST_QUOTES;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.createView(inflater, container, R.layout.fragment_quotes_list);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must be found before loadBook, which reads exportQuotesView without a null check.
        this.exportQuotesView = view.findViewById(R.id.vExportQuotesList);

        // Replaces the base class's empty-list text with the quotes-specific message.
        this.tvNoNavigationItems.setText(R.string.tvNoQuotes);

        this.loadBook();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The field is null if no menu was ever opened.
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
        }
    }

    /**
     * Needs exportQuotesView to be set already. The button shows only when a context exists, a
     * book is loaded and it has at least one quote. The text is the description, three line
     * breaks, then each quote followed by a blank line. For example, description "D" with quotes
     * "a" and "b" gives "D\n\n\na\n\nb\n\n".
     */
    private void loadBook() {
        if (this.getContext() != null && currentBook != null && currentBook.getQuotes().size() > 0) {

            // Captured here so the share statistics use the book info from this load.
            BookInfo storedBook = currentBook.getBookInfo();
            StringBuilder quotesText = new StringBuilder(currentBook.getBookInfo().getDescription());
            quotesText.append("\n\n\n");
            for (Quote quoteItem : currentBook.getQuotes()) {
                quotesText.append(quoteItem.getSelectedText());
                quotesText.append("\n\n");
            }

            // The text is frozen into this listener, so loadBook must run again whenever the
            // quotes change.
            exportQuotesView.setOnClickListener(view -> {
                if (view.getContext() != null) {
                    InterAppUtils interAppUtils = new InterAppUtils();
                    interAppUtils.shareText(view.getContext(), quotesText.toString(), null);

                    StatisticsHelper statsHelper = new StatisticsHelper();
                    statsHelper.logShareAllQuotesAction(storedBook);
                }
            });

            exportQuotesView.setVisibility(View.VISIBLE);
        } else {
            exportQuotesView.setVisibility(View.GONE);
        }
    }

    /**
     * position is the adapter index of the pressed row, and it is later used to remove that row
     * from the list.
     */
    private void showQuoteContextMenu(@NonNull View contextView, @NonNull Quote quote, int position) {
        // Closes any earlier menu first, so two popups never stack.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        if (this.getContext() != null) {
            CustomPopupMenu.IMenuItemClickListener menuListener = (int itemId) -> {
                if (this.getContext() != null && currentBook != null) {
                    // Reads the field, which holds this menu because it is assigned before show is
                    // called.
                    popupMenu.dismiss();
                    switch (itemId) {
                        case R.id.menu_item_share:
                            String quoteText = quote.getSelectedText();

                            InterAppUtils interAppUtils = new InterAppUtils();
                            interAppUtils.shareText(getContext(), quoteText, getString(R.string.tvShare));

                            if(this.currentBook != null) {
                                StatisticsHelper statisticsHelper = new StatisticsHelper();
                                statisticsHelper.logTextShareAction(this.currentBook.getBookInfo(), quoteText, true);
                            }
                            break;
                        case R.id.menu_item_delete:
                            // The id is copied before the dialog opens, so confirming removes
                            // exactly the quote that was pressed.
                            long quoteId = quote.getId();
                            new AlertDialog.Builder(this.getContext())
                                    .setMessage(this.getString(R.string.msg_remove_quote_confirmation))
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.btnDelete, (dialog, which) -> bookManager.removeQuote(this.currentBook, quoteId, result -> {
                                        // The list is refreshed only when the removal returns a
                                        // non-null result. Otherwise the row stays in place.
                                        if (result != null) {
                                            // Animates only the removed row, using the position
                                            // captured when the menu opened.
                                            rvNavigationItems.getAdapter().notifyItemRemoved(position);
                                            updateNoItemsScreenVisibility();
                                            onObservableItemsCountChanged();

                                            if(this.currentBook != null) {
                                                StatisticsHelper statisticsHelper = new StatisticsHelper();
                                                statisticsHelper.logQuoteAction("Удаление цитаты", this.currentBook.getBookInfo(), null);
                                            }

                                            // Rebuilds the export text. If the last quote was
                                            // removed, this hides the export button.
                                            this.loadBook();
                                        }
                                    })).setNegativeButton(R.string.btnCancel, null).show();
                            break;
                    }
                }
            };

            // The int array names the two item ids that the menu reports to menuListener.
            popupMenu = new CustomPopupMenu(menuListener, R.layout.layout_context_menu_quote_actions, new int[]{
                    R.id.menu_item_share,
                    R.id.menu_item_delete
            }, null);

            // Anchored to the recycler view and to the pressed item view.
            popupMenu.show(this.getContext(), rvNavigationItems, contextView);
        }
    }

    /**
     * Returns null when no book is loaded.
     */
    @Override
    protected RecyclerView.Adapter<?> getItemsAdapter() {
        RecyclerView.Adapter<?> adapter = null;

        if (this.currentBook != null) {
            List<Quote> quotes = this.currentBook.getQuotes();

            //define on click listener
            OnItemViewClickListener onClickListener = (View itemView, Object item, int pos) -> {
                Log.v(TAG, "Clicked quote item: " + item);
                // Jumps to the quote's stored position in the book, not to its index in the list.
                navigateToPosition(quotes.get(pos).getPosition());
            };

            //define listener that opens the quote context menu
            OnItemViewClickListener onLongClickedListener = (itemView, item, pos) ->
                    this.showQuoteContextMenu(itemView, (Quote) item, pos);

            // The adapter and the click listener share the same list, so pos indexes exactly what
            // the adapter shows.
            adapter = new QuotesAdapter(quotes, onClickListener, onLongClickedListener);
        }


        return adapter;
    }
}
