/*
 * Text view that shows the reader's position in the current book as coloured HTML: as current and
 * total page numbers, as a percentage, or as nothing. Each click advances to the next mode before
 * any listener set through setOnClickListener runs. setBook and the colour setters only store
 * values. The text is rebuilt by setDisplayMode, which switchMode and onPagesRendered call.
 * updatePageInfoForTempPosition shows a percentage for a position without storing it.
 */
package com.melnerel.books.gui.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.melnerel.books.data.book.Book;
import com.melnerel.books.gui.views.reader.IBookViewerControl;
import com.melnerel.books.utils.CompatibilityUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.ViewUtils;

import java.util.Locale;

public class PageInfoView extends AppCompatTextView implements IBookViewerControl {

    private static final String TAG = PageInfoView.class.getSimpleName();
    /**
     * Starts as the first constant, CURRENT_AND_TOTAL_PAGES.
     */
    private PageInfoDisplayMode displayMode = PageInfoDisplayMode.values()[0];
    @Nullable
    private Book book;
    private int currentPageColor = Color.BLACK;
    private int secondaryColor = Color.BLACK;
    /**
     * Set by setBook when the book has more than 199 pages; it enables one decimal for small
     * percentages.
     */
    private boolean hasManyPages = false;
    private OnClickListener userClickListener;

    public PageInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDisplay();
    }

    public PageInfoView(Context context) {
        this(context, (AttributeSet) null);
    }

    public PageInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stores the caller's listener instead of installing it, so the internal listener from
        // initDisplay stays in place and calls this one after switching mode.
        userClickListener = listener;
    }


    private void initDisplay() {
        // Called from the constructor while there is no book, so this only sets the mode and no
        // text.
        setDisplayMode(displayMode);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode();
                if (userClickListener != null) {
                    userClickListener.onClick(v);
                }
            }
        });
    }




    /**
     * Uses one decimal only for a book with many pages below 10 percent, so 4.27 gives "4.3 %"
     * there and "4 %" otherwise. The default locale decides the decimal separator, and the whole
     * string takes the current-page colour.
     */
    private String getPercentText(float percent) {
        String text;

        String fmt;
        if (book != null && hasManyPages && percent < 10) {
            fmt = "%.1f %%";
        } else {
            fmt = "%.0f %%";
        }
        text = String.format(Locale.getDefault(),
                fmt,
                percent);
        text = ViewUtils.getColoredHtmlText(text, currentPageColor);
        return text;
    }

    public void setDisplayMode(@NonNull PageInfoDisplayMode mode) {
        this.displayMode = mode;

        // Without a book, the mode is stored and the text is left as it was. With one, the text is
        // replaced, and it becomes empty in NONE mode or for a book of size 0.
        if (book != null) {
            String text = "";
            switch (mode) {
                case CURRENT_AND_TOTAL_PAGES:
                    String pagesText = ViewUtils.getColoredHtmlText(String.valueOf(book.getDocumentPageNumber()), currentPageColor);
                    // The current page takes the current-page colour, and the " / total" part
                    // takes the secondary colour.
                    pagesText += ViewUtils.getColoredHtmlText(" / " + book.getDocumentPagesCount(), secondaryColor);
                    text = pagesText;
                    break;
                case PERCENT_OF_READ_POSITION:
                    if (book.getSize() > 0) {
                        float readProgressInPercent = book.getReadPercentage();
                        text = getPercentText(readProgressInPercent);
                        Log.v(TAG, "Percent: " + readProgressInPercent + "; readPosition: " + book.getReadPosition());
                    } else {
                        text = "";
                    }
                    break;
                case NONE:
                    break;
            }
            CharSequence textToSet = CompatibilityUtils.getHtmlFormattedText(text);
            setText(textToSet);
        }
    }

    public void switchMode() {
        PageInfoDisplayMode newMode = PageInfoDisplayMode.getNextMode(displayMode);
        setDisplayMode(newMode);
    }

    public PageInfoDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setCurrentPageColor(int currentPageColor) {
        this.currentPageColor = currentPageColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    @Nullable
    public Book getBook() {
        return book;
    }

    /**
     * Shows the percentage a position would have without changing the book; for example, 250 in a
     * book of size 1000 gives 25 %. Only the percentage mode reacts, and a missing book or size 0
     * leaves the text unchanged. The float cast comes before the multiplication, so large
     * positions do not overflow int.
     */
    public void updatePageInfoForTempPosition(int tempPosition) {
        switch (displayMode) {
            case PERCENT_OF_READ_POSITION:
                if (book != null)
                if (book.getSize() > 0) {
                    float percent = (float) tempPosition * 100 / book.getSize();
                    CharSequence textToSet = CompatibilityUtils.getHtmlFormattedText(getPercentText(percent));
                    setText(textToSet);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void free() {
        // The internal click listener remains, so clicks still switch modes afterwards.
        book = null;
        userClickListener = null;
    }

    @Override
    public void setBook(@Nullable Book book) {
        // The text is not refreshed here; it changes on the next setDisplayMode or
        // onPagesRendered.
        this.book = book;
        hasManyPages = false;
        if (book != null) {
            if (book.getDocumentPagesCount() > 199) {
                hasManyPages = true;
            }
        }
    }

    @Override
    public void onPagesRendered() {
        setDisplayMode(displayMode);
    }

    public enum PageInfoDisplayMode {
        CURRENT_AND_TOTAL_PAGES,
        PERCENT_OF_READ_POSITION,
        NONE;

        public static PageInfoDisplayMode getNextMode(PageInfoDisplayMode currentMode) {
            PageInfoDisplayMode[] modes = PageInfoDisplayMode.values();
            // Wraps around, so NONE is followed by CURRENT_AND_TOTAL_PAGES.
            return modes[(currentMode.ordinal() + 1) % modes.length];
        }
    }
}
