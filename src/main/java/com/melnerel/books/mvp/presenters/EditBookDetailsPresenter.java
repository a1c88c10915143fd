/*
 * Holds a book's edited title and authors text while a dialog is open and refreshes the action
 * buttons on each change. On OK it writes any changed values back to the BookInfo. init must run
 * before the other methods, and it also records the starting authors text that onOkClicked
 * compares against. If the title or authors changed, the book stops using info from its file and
 * is passed to the view's applyChanges. The dialog closes either way.
 */
package com.melnerel.books.mvp.presenters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.mvp.views.IEditBookDetailsMvpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Handles edit of book details.
 */
@InjectViewState
public class EditBookDetailsPresenter extends MvpPresenter<IEditBookDetailsMvpView> {
    @Nullable
    private BookInfo bookInfo;
    @NonNull
    private String originalAuthors = "";
    @NonNull
    private String title = "";
    @NonNull
    private String authors = "";

    public void init(@NonNull BookInfo bookInfo, @NonNull String title, @NonNull String authors) {
        this.bookInfo = bookInfo;
        this.title = title;
        this.authors = authors;
        this.originalAuthors = authors;
    }

    public void onDialogCreate() {
        getViewState().fillBookDetailsFields(title, authors);
        getViewState().updateActionButtons(title, authors);
    }

    public void onOkClicked(@NonNull String newTitle, @NonNull String newAuthors) {
        title = newTitle;
        authors = newAuthors;

        boolean modified = false;
        // The title is compared without trimming against the book's current title, so a change in
        // spaces alone counts as a modification.
        if (bookInfo != null &&
                !TextUtils.equals(newTitle, bookInfo.getTitle())) {
            bookInfo.setTitle(title);
            modified = true;
        }

        // The authors are compared after trimming, so a change in surrounding whitespace alone
        // does not rebuild the list. For example, "A, B" and " A, B " count as the same.
        if (!originalAuthors.trim().equals(newAuthors.trim())) {
            // Splits on commas, trims each name and drops the empty ones. For example, "Ann, ,
            // Bob," becomes [Ann, Bob].
            String[] data = authors.split(",");
            // The list is copied into an ArrayList because Arrays.asList has a fixed size and
            // removing through its iterator would throw.
            List<String> list = new ArrayList<>(Arrays.asList(data));
            for (int i = 0; i < list.size(); i++) {
                list.set(i, list.get(i).trim());
            }
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                String author = it.next();
                if (TextUtils.isEmpty(author)) {
                    it.remove();
                }
            }
            bookInfo.setAuthors(list);
            modified = true;
        }

        if (modified) {
            bookInfo.setUseBookInfoFromFile(false);
            getViewState().applyChanges(bookInfo);
        }

        getViewState().closeScreen();
    }

    public void onCancelClicked() {
        getViewState().closeScreen();
    }

    /**
     * Keeps the latest title so that a later authors change refreshes the buttons with both
     * current values.
     */
    public void onChangeTitle(@NonNull String title) {
        this.title = title;
        getViewState().updateActionButtons(title, authors);
    }

    public void onChangeAuthors(@NonNull String authors) {
        this.authors = authors;
        getViewState().updateActionButtons(title, authors);
    }

    @Nullable
    public BookInfo getBook() {
        return bookInfo;
    }
}
