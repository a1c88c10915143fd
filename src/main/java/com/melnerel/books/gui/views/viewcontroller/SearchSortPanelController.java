/*
 * Runs the book list's top panel, which switches between a sort-mode spinner and a search field.
 * Tapping the search icon or label opens search: the spinner is disabled, the keyboard is opened,
 * and the sort panel slides off to the right through HideOffscreenPanelAnimator. Tapping again
 * reverses this. Typed text goes to the delegate at once and to a DelayedSearchController built on
 * the same delegate. Spinner picks are mapped to BookListSortMode values and reported only when
 * they change, and searchMode records which side of the toggle the panel is on, whether or not the
 * slide actually ran.
 */
package com.melnerel.books.gui.views.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.book.BookListSortMode;
import com.melnerel.books.gui.adapters.SortModesArrayAdapter;
import com.melnerel.books.utils.SoftwareKeyboardUtils;

public class SearchSortPanelController {

    private static final String TAG = "SearchSortPanelController";

    @NonNull
    private final ISearchSortPanelDelegate delegate;

    @NonNull
    private final DelayedSearchController delayedSearch;

    /**
     * Current mode; its ordinal is compared with spinner positions, and after construction it
     * changes only through the spinner listener.
     */
    private BookListSortMode sortMode;
    private Spinner sortModeSpinner;
    private TextView searchLabel;
    private EditText searchEdit;
    private View clearButton;

    private HideOffscreenPanelAnimator sortPanelAnimator;

    private boolean searchMode = false;

    private final SoftwareKeyboardUtils keyboardUtils = new SoftwareKeyboardUtils();


    public interface ISearchSortPanelDelegate extends DelayedSearchController.ISearchDelegate {
        /** Called when current state of the panel changes - it gets opened or closed to address search mode */
        void onPanelModeChanged(boolean searching, @NonNull String query);
        /** Called when text in the search field changes */
        void onTextChanged(@NonNull String text);
        /** Called when clear button in the search field is clicked, with the query before clearing */
        void onClearSearchQueryClicked(@NonNull String oldQuery);
        /** Called when user chooses from spinner new sort mode. */
        void onSortModeChanged(@NonNull BookListSortMode sortMode);

        /** Check is fragment implementation is in search mode. */
        boolean isSearching();
    }

    public SearchSortPanelController(@NonNull Activity activity, @NonNull View rootPanelLayout, @NonNull BookListSortMode sortMode, @NonNull ISearchSortPanelDelegate delegate) {
        this.sortMode = sortMode;
        this.delegate = delegate;

        // The delegate also serves as the ISearchDelegate the delayed search reports to.
        this.delayedSearch = new DelayedSearchController(delegate);

        initViews(activity, rootPanelLayout);
    }

    private void initViews(@NonNull Activity activity, @NonNull View rootPanelLayout) {
        final BookListSortMode[] sortModes;
        final View sortPanelLayout = rootPanelLayout.findViewById(R.id.layoutSortPanel);
        clearButton = rootPanelLayout.findViewById(R.id.imgClearText);

        sortModeSpinner = rootPanelLayout.findViewById(R.id.spnSortMode);
        searchLabel = rootPanelLayout.findViewById(R.id.tvSearch);
        searchEdit = rootPanelLayout.findViewById(R.id.edSearch);

        final Context context = rootPanelLayout.getContext();
        final String[] sortModesNames = context.getResources().getStringArray(R.array.sort_modes);
        final SortModesArrayAdapter sortModesAdapter = new SortModesArrayAdapter(context, R.layout.list_item_sort_mode, R.layout.list_item_sort_mode_dropdown,
                R.id.tvItemText, R.id.tvItemText, sortModesNames);

        sortModeSpinner.setAdapter(sortModesAdapter);
        // A spinner starts at position 0, so only another mode needs selecting here.
        if (sortMode.ordinal() > 0) {
            sortModeSpinner.setSelection(sortMode.ordinal());
        }

        // Panel and parent sizes are left unknown and read from the views at the first slide; 400
        // is the duration in milliseconds.
        sortPanelAnimator = new HideOffscreenPanelAnimator(sortPanelLayout,
                HideOffscreenPanelAnimator.HideDirection.RIGHT,
                400);

        updateClearButton();

        final View.OnClickListener openCloseSearchListener = v -> {
            // One listener serves both the icon and the label, toggled by searchMode rather than
            // by the panel's animation state.
            if (searchMode) {
                hideSearchControls(activity);
            } else {
                openSearch(activity);
            }
        };

        rootPanelLayout.findViewById(R.id.imgSearch).setOnClickListener(openCloseSearchListener);
        searchLabel.setOnClickListener(openCloseSearchListener);

        sortModes = BookListSortMode.values();
        sortModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are matched to enum ordinals, so the sort_modes array must list modes
                // in BookListSortMode order; a position outside the enum is ignored.
                if (position < sortModes.length && position >= 0) {
                    // A pick of the mode already held, such as the initial selection callback,
                    // does not notify the delegate.
                    if (sortMode.ordinal() != position) {
                        sortMode = sortModes[position];
                        delegate.onSortModeChanged(sortModes[position]);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key submits the current text to the delayed search only when the
                // delegate is not already searching; the keyboard is closed either way, and
                // returning true consumes the action.
                if (!delegate.isSearching()) {
                    delayedSearch.onSearchTextChanged(v.getText().toString(), true);
                }
                closeKeyboard(null);
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including the programmatic one from clearSearch, runs through this
                // watcher.
                if (s != null) {
                    updateClearButton();
                    final String query = s.toString();
                    delegate.onTextChanged(query);
                    delayedSearch.onSearchTextChanged(query);
                }
            }
        });
        clearButton.setOnClickListener(v -> {
            // The delegate sees the query as it was, before clearSearch empties the field.
            delegate.onClearSearchQueryClicked(searchEdit.getText().toString());
            clearSearch(true);
        });
    }

    private void updateClearButton() {
        final boolean shouldShow = searchEdit.getText() != null && searchEdit.getText().length() > 0;
        // INVISIBLE keeps the button's space in the layout, and disabling it blocks clicks while
        // it is hidden.
        clearButton.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
        clearButton.setEnabled(shouldShow);
    }

    private void openSearch(Activity activity) {
        // Disable spinner to make sure it doesn't intercept user action
        sortModeSpinner.setEnabled(false);
        // Force edit text to grab focus, to manually open keyboard
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        keyboardUtils.openKeyboard(searchEdit, activity);
        searchLabel.setVisibility(View.GONE);
        // The slide and the mode notification happen only from a resting revealed panel; opening
        // while the panel is still moving changes the controls without notifying.
        if (sortPanelAnimator.getState() == HideOffscreenPanelAnimator.PanelState.STATE_IDLE_REVEALED) {
            sortPanelAnimator.hidePanel();
            delegate.onPanelModeChanged(true, searchEdit.getText().toString());
        }
        searchEdit.setVisibility(View.VISIBLE);
        searchMode = true;
    }

    public void hideSearchControls(@Nullable Activity activity) {
        // Enable spinner back
        sortModeSpinner.setEnabled(true);
        closeKeyboard(activity);
        searchLabel.setVisibility(View.VISIBLE);
        // Reveal and notification happen from the hidden state and while hiding, so a panel still
        // hiding is brought back too.
        if (sortPanelAnimator.getState() == HideOffscreenPanelAnimator.PanelState.STATE_IDLE_HIDDEN
                || sortPanelAnimator.getState() == HideOffscreenPanelAnimator.PanelState.STATE_MOVING_HIDING) {
            sortPanelAnimator.revealPanel();
            delegate.onPanelModeChanged(false, searchEdit.getText().toString());
        }
        searchMode = false;
    }

    public boolean isInSearchMode() {
        return searchMode;
    }

    public void clearSearch(boolean notifySearch) {
        if (notifySearch) {
            // setText runs the text watcher synchronously, so the flag on the delayed search
            // covers exactly that one change and is switched back off right after.
            delayedSearch.setImmediateSearch(true);
            searchEdit.setText("");
            delayedSearch.setImmediateSearch(false);
        } else {
            // The watcher still runs here and still forwards the empty text, only without the flag
            // set.
            searchEdit.setText("");
        }

    }

    public void closeKeyboard(@Nullable Activity activity) {
        // The activity may be null, as in the search-key handler.
        keyboardUtils.closeKeyboard(searchEdit, activity);
    }
}
