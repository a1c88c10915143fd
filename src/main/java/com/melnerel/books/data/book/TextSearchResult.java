/*
 * Wraps one engine search hit with a page number and the text position where its context snippet
 * begins. The constructor copies the hit's context and range and then derives both values once.
 */
package com.melnerel.books.data.book;

import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlOneSearchResult;

public class TextSearchResult extends AlOneSearchResult {
    private int pageNumber = 0;
    private int contextStartPos  = 0;

    public static final char CHAR_MATCH_START = (char) 0x16;
    public static final char CHAR_MATCH_END = (char) 0x17;

    TextSearchResult(@NonNull final AlOneSearchResult searchResult) {
        copyFromResult(searchResult);
        computePositions();
    }

    private void copyFromResult(@NonNull final AlOneSearchResult searchResult) {
        this.context = searchResult.context;
        this.pos_start = searchResult.pos_start;
        this.pos_end = searchResult.pos_end;
    }

    private void computePositions() {
        final int COLUMN_LENGTH = 500;
        // Pages are fixed 1-based blocks of 500 positions: pos_start 1234 gives 1234 / 500 = 2,
        // plus 1, which is page 3.
        pageNumber = pos_start / COLUMN_LENGTH + 1;
        // The index of the match-start marker in the context shows how far before the hit the
        // snippet begins; a marker at index 40 with pos_start 1234 gives 1194. Without the marker,
        // the hit start is used.
        int startIndex = context.indexOf(CHAR_MATCH_START);
        if (startIndex >= 0) {
            contextStartPos = pos_start - startIndex;
        } else {
            contextStartPos = pos_start;
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getContextStartPos() {
        return contextStartPos;
    }
}
