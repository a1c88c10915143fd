/*
 * Shows text-search results for the current book and leaves the decisions to SearchTextPresenter.
 * onCreate colours the screen from the user settings, gives the presenter the current book and
 * restores the last query; only then does it attach the text listeners. Typing and the keyboard's
 * search action go to the presenter. The engine's FIND message, which arrives while the activity
 * is bound between onStart and onStop, reports success or failure. The presenter answers through
 * the ISearchTextView methods, which fill the list, toggle the progress and empty labels, clear
 * the input or close the screen.
 */
package com.melnerel.books.gui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.book.TextSearchResult;
import com.melnerel.books.gui.adapters.SearchResultAdapter;
import com.melnerel.books.mvp.presenters.SearchTextPresenter;
import com.melnerel.books.mvp.views.ISearchTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text search in the open book. The engine is bound to this screen while it is started, so the
 * FIND message reaches it; RESULT_OK means a result was chosen and the reader moved to it.
 */
public class SearchTextActivity extends MvpAppCompatActivity implements ISearchTextView, EngBookListener {

    /**
     * Assigned through SearchTextActivity$$PresentersBinder, hence package-visible.
     */
    @InjectPresenter
    SearchTextPresenter presenter;

    private BookManager bookManager;

    private EditText searchEdit;
    private View searchProgress;
    private View emptyListLabel;
    private SearchResultAdapter adapter;
    /**
     * Handed to the adapter once; onSearchResultsAvailable clears and refills this same list and
     * then notifies the adapter.
     */
    private final List<TextSearchResult> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_text);

        App app = (App) getApplicationContext();
        bookManager = app.getBookManager();
        UserSettings userSettings = app.getUserSettings();

        searchEdit = (EditText) findViewById(R.id.edSearchText);
        searchProgress = findViewById(R.id.prgSearching);
        emptyListLabel = findViewById(R.id.tvNothingFound);
        RecyclerView resultsList = (RecyclerView) findViewById(R.id.rvSearchResults);

        findViewById(R.id.layoutSearchRoot).setBackgroundColor(userSettings.loadBackgroundColor());
        adapter = new SearchResultAdapter(results, userSettings.loadTextColor(),
                ContextCompat.getColor(this, R.color.highlight_search_result),
                (result, position) -> presenter.onResultItemClicked(result));
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.setAdapter(adapter);

        findViewById(R.id.imgActionBarLeftButton).setOnClickListener(v -> presenter.onBackButtonClicked());
        findViewById(R.id.imgClearSearchText).setOnClickListener(v -> presenter.onClearSearchButtonClicked());

        presenter.setBook(bookManager.getCurrentBook());
        presenter.init();
        // Runs before the TextWatcher is added, so restoring the previous query does not reach
        // onSearchTextChanged as if the user had typed it.
        searchEdit.setText(presenter.getLastSearchText());

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.onSearchTextChanged(s.toString());
            }
        });
        // Only the keyboard's search action starts a search, using the box's current text; other
        // actions return false and keep their default behaviour.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                presenter.onSearchButtonClicked(searchEdit.getText().toString());
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding the engine here routes its messages, the FIND result among them, to this screen
        // until onStop frees it.
        bookManager.bindActivity(this);
    }

    @Override
    protected void onStop() {
        bookManager.free(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A back press does not close the screen directly; the presenter decides and answers
        // through closeScreen.
        presenter.onBackButtonClicked();
    }

    @Override
    public void finish() {
        super.finish();
        // Every way out of the screen, closeScreen included, goes through this method and so ends
        // with the fade-in and slide-out animation.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left_to_right);
    }

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        // BookManager sees every message; only FIND is also passed to the presenter, as true for
        // an OK result and false for any other result.
        bookManager.engBookGetMessage(id, result);
        if (id == EngBookMyType.TAL_NOTIFY_ID.FIND) {
            presenter.onSearchComplete(result == EngBookMyType.TAL_NOTIFY_RESULT.OK);
        }
    }

    // ISearchTextView

    @Override
    public void onSearchResultsAvailable(@Nullable List<TextSearchResult> newResults) {
        results.clear();
        // A null list leaves the results empty, so the adapter shows nothing.
        if (newResults != null) {
            results.addAll(newResults);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyListLabelVisibility(boolean visible) {
        emptyListLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setIsSearchingViewMode(boolean isSearching) {
        searchProgress.setVisibility(isSearching ? View.VISIBLE : View.GONE);
    }

    @Override
    public void closeScreen(boolean resultOk) {
        setResult(resultOk ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClearSearchInput() {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
    }
}
