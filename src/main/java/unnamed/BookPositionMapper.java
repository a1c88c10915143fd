/*
 * Maps a character position in the book held by oldBook to the matching position in newBook, and
 * searches for text in the new book. toNewPosition finds the paragraph holding the old position,
 * jumps to the start of the paragraph with the same source in the new book, and keeps the same
 * offset into it. alignPositions then compares up to 50 characters at both positions through the
 * StringMatcher and shifts the result until the texts line up. loadBookSizes supplies the size
 * limits used by the end clamps and by searchText.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.obrovex.engbookv1.bookobj.AlBookEng;
import com.obrovex.engbookv1.forpublic.AlBookProperties;
import com.melnerel.books.utils.Log;

public class BookPositionMapper {
    private static final String TAG = "ow";

    final StringMatcher textMatcher;
    private final AlBookEng oldBook;
    private final com.obrovex.engbook.bookobj.AlBookEng newBook;

    /**
     * Zero means unknown: the clamps then skip the book-size limit, and searchText stops at once,
     * so findText returns -1.
     */
    private int oldBookSize = 0;
    private int newBookSize = 0;

    public BookPositionMapper(@NonNull AlBookEng oldBook,
                              @NonNull com.obrovex.engbook.bookobj.AlBookEng newBook,
                              @NonNull StringMatcher textMatcher) {
        this.oldBook = oldBook;
        this.newBook = newBook;
        this.textMatcher = textMatcher;
    }

    public int toNewPosition(int oldPosition) {
        ParagraphRef oldP = getParagraphInfo(oldPosition);
        int startSource = newBook.getParagraphStart4ParagraphSource(oldP.getSource());
        // For example, old position 1200 lies in a paragraph starting at 1000, and the new
        // paragraph with the same source starts at 1500, giving 1500 - 1000 + 1200 = 1700.
        int newPosition = startSource - oldP.getStart() + oldPosition;

        return alignPositions(oldPosition, newPosition);
    }

    public void loadBookSizes() {
        // Each size is read only while it is still zero, so a null properties result is retried on
        // the next call.
        if (oldBookSize == 0) {
            AlBookProperties properties = oldBook.getBookProperties(false);
            if (properties != null) {
                oldBookSize = properties.size;
            }
        }

        if (newBookSize == 0) {
            com.obrovex.engbook.forpublic.AlBookProperties properties = newBook.getBookProperties(false);
            if (properties != null) {
                newBookSize = properties.size;
            }
        }
    }

    public int findText(@NonNull String text, int startPos, int range) {
        int result = -1;
        // Searches only for positive startPos and range: first up to 50 positions backward from
        // startPos, then up to 50 forward, and returns the first hit or -1.
        if (startPos > 0 && range > 0) {
            result = searchText(text, startPos, startPos + range, -50);
            if (result < 0) {
                result = searchText(text, startPos, startPos + range, 50);
            }
        }
        return result;
    }

    private int searchText(@NonNull String text, int startPos, int endPos, int range) {
        // The sign of range gives the direction and its magnitude the number of positions tried.
        int i, res = -1, abs = Math.abs(range), add = (range > 0 ? 1 : -1);
        String temp;

        for (i = 0; i < abs; i++) {
            int p = add * i + startPos;
            // Stops at the book end, past endPos or below zero.
            if ((newBookSize <= p) || (p > endPos) || (p < 0)) break;

            temp = newBook.getTextBorderedByRange(p, endPos);
            if ((temp == null) || (temp.length() == 0)) break;
            // The slice always runs from the candidate position to endPos, so a backward step
            // widens it and a forward step narrows it.
            if (textMatcher.startsWith(text, temp)) {
                res = p;
                break;
            }
        }

        return res;
    }

    /**
     * Tries end positions from position + size up to 49 beyond it, returning the first whose slice
     * equals start or satisfies endsWith. For example, position 100 and size 20 try ends 120 to
     * 169.
     */
    int findTextEnd(@NonNull String start, int position, int size) {
        int end = position + size;
        int diff = 50;
        for (int i = 0; i < diff; i++) {
            int candidate = end + i;
            String text = newBook.getTextBorderedByRange(position, candidate);
            if (textMatcher.equals(start, text) || textMatcher.endsWith(text, start)) {
                return candidate;
            }
        }
        return -1;
    }

    @NonNull
    private ParagraphRef getParagraphInfo(int position) {
        int num = oldBook.getParagraphNum4Position(position);
        int source = oldBook.getParagraphSource4ParagraphNum(num);
        int start = oldBook.getParagraphStart4ParagraphNum(num);
        return new ParagraphRef(num, source, start);
    }

    private int alignPositions(int oldStart, int newStart) {
        String oldText;
        String newText;

        // clampStart gives the end of the old book's window, so both windows are 50 characters,
        // cut at the book size when it is known.
        int oldEnd = clampStart(oldStart);
        int newEnd = clampEnd(newStart);

        int result = newStart;

        oldText = oldBook.getTextBorderedByRange(oldStart, oldEnd);
        newText = newBook.getTextBorderedByRange(newStart, newEnd);

        // If either side has no text, the unadjusted estimate is returned.
        if (oldText == null || oldText.length() <= 0 || newText == null || newText.length() <= 0) {
            Log.e(TAG, "empty: t1 = " + oldText + "; t2 = " + newText);
            return result;
        }

        // No adjustment is made when either text starts with the other by the matcher.
        if (!textMatcher.startsWith(oldText, newText) && !textMatcher.startsWith(newText, oldText)) {
            TextOffsetFinder offsetFinder = new TextOffsetFinder(textMatcher);

            int offset;
            // The offset from findOverlapOffset(newText, oldText) moves the result forward.
            // Failing that, the offset with the arguments swapped moves it back, but only when
            // newStart is larger than the offset.
            if ((offset = offsetFinder.findOverlapOffset(newText, oldText)) > 0) {
                result = newStart + offset;
            } else if ((offset = offsetFinder.findOverlapOffset(oldText, newText)) > 0) {
                if (newStart > offset) {
                    result = newStart - offset;
                }
            }

            // The new window is fetched again at the shifted position to check whether the shift
            // made the texts match.
            newEnd = clampEnd(result);
            newText = newBook.getTextBorderedByRange(result, newEnd);
            if (newText == null || newText.length() <= 0) {
                Log.e(TAG, "empty: " + newText);
            } else if (!textMatcher.startsWith(oldText, newText) && !textMatcher.startsWith(newText, oldText)) {
                int i;
                // As a last step, the slice is narrowed from both ends by i characters until
                // oldText starts it. The scan stops once the slice is 5 characters or shorter, so
                // it cannot run into an empty range.
                for (i = 0; i < 50; i++) {
                    String temp = newBook.getTextBorderedByRange(result + i, newEnd - i);

                    if (temp == null || temp.length() <= 5) {
                        Log.e(TAG, "break: [+" + i + "]: " + temp);
                        break;
                    }

                    if (textMatcher.startsWith(oldText, temp)) {
                        result += i;
                        break;
                    }
                }
            }
        }

        return result;
    }

    private int clampEnd(int start) {
        int end = start + 50;
        if (newBookSize > 0) {
            end = Math.min(end, newBookSize);
        }
        return end;
    }

    private int clampStart(int oldStart) {
        int end = oldStart + 50;
        if (oldBookSize > 0) {
            end = Math.min(end, oldBookSize);
        }
        return end;
    }
}
