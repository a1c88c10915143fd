package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * String matcher ignores {@code &nbsp;} character after line ending.
 */
public class LineEndingStringMatcher extends SimpleStringMatcher {
    private static final String TAG = "ol";

    @Override
    public boolean startsWith(@Nullable String text, @Nullable String value) {
        Pair<String> pair = normalizePair(text, value);
        return super.startsWith(pair.first, pair.second);
    }

    @Override
    public boolean equals(@Nullable String text, @Nullable String value) {
        Pair<String> pair = normalizePair(text, value);
        return super.equals(pair.first, pair.second);
    }

    @Override
    public boolean endsWith(@Nullable String text, @Nullable String value) {
        Pair<String> pair = normalizePair(text, value);
        return super.endsWith(pair.first, pair.second);
    }

    @Override
    public int lastIndexOf(@Nullable String text, @Nullable String value) {
        Pair<String> pair = normalizePair(text, value);
        int index = super.lastIndexOf(pair.first, pair.second);
        if (index >= 0 && pair.first != text) {
            return toSourceIndex(text, pair.first, index);
        }
        return index;
    }

    /**
     * The stripped text lacks only no-break spaces of the source, so its characters up to index
     * are matched in order and the source position of the last one is returned.
     */
    private int toSourceIndex(@NonNull String source, @NonNull String stripped, int index) {
        int i = -1;
        for (int j = 0; j <= index; j++) {
            i++;
            while (source.charAt(i) != stripped.charAt(j)) {
                i++;
            }
        }
        return i;
    }

    @NonNull
    private Pair<String> normalizePair(@Nullable String text, @Nullable String value) {
        Pair<String> pair = new Pair<>(text, value);

        if (text == null || value == null) {
            return pair;
        }

        // A null line break means text has none, so both checks below fail and the pair is left as
        // it is.
        String lineEnding = detectLineBreak(text);
        // Despite the name, true means text has no no-break space after a line break, so value is
        // the side that gets stripped.
        if (hasTrailingNbsp(text, lineEnding)) {
            String subString = stripNbsp(value, lineEnding);
            // A new pair is built only when stripping removed something.
            if (subString.length() != value.length()) {
                pair = new Pair<>(text, subString);
            }
        } else if (hasTrailingNbsp(value, lineEnding)) { // check received value
            String subString = stripNbsp(text, lineEnding);
            if (subString.length() != text.length()) {
                pair = new Pair<>(subString, value);
            }
        }
        return pair;
    }

    /**
     * Detects line break in the {@code text} string.
     * If line break can't be found, method returns null.
     *
     * @param text is string to search line break in.
     * @return detected line break or null if can't be detected.
     */
    @Nullable
    private String detectLineBreak(@NonNull String text) {
        int indexOfNewLine = text.indexOf('\n');
        String result;
        if (indexOfNewLine >= 0) {
            result = String.valueOf('\n');
            if (indexOfNewLine + 1 < text.length()) {
                // Only "\n\r" counts as a two-character break; text with "\r\n" is given "\n".
                String maybeLineBreak = text.substring(indexOfNewLine, indexOfNewLine + 2);
                if (maybeLineBreak.charAt(1) == '\r') {
                    result = maybeLineBreak;
                }
            }
        } else if (text.indexOf('\r') >= 0) {
            result = String.valueOf('\r');
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Checks if line break is known and string has no {@code &nbsp;} characters after line breaks.
     *
     * @param lineBreak is line break
     * @return true if line break is not null and no {@code &nbsp;} follows a line break.
     */
    private boolean hasTrailingNbsp(@NonNull String text, @Nullable String lineBreak) {
        return lineBreak != null && !hasNbspAfter(text, lineBreak);
    }

    /**
     * Checks if string might have {@code &nbsp;} characters after line break.
     *
     * @param text      is string to search in.
     * @param lineBreak is line break
     * @return true if string has {@code &nbsp;} characters after line break.
     */
    private boolean hasNbspAfter(@NonNull String text, @NonNull String lineBreak) {
        return stripNbsp(text, lineBreak).length() != text.length();
    }

    /**
     * Strips {@code &nbsp;} character after line breaks.
     *
     * @param text      is string to strip from.
     * @param lineBreak string for line break.
     * @return stripped string or source string.
     */
    private String stripNbsp(@NonNull String text, String lineBreak) {
        String subString = text;
        // Repeats until nothing changes, so "\n" followed by three no-break spaces becomes just
        // "\n".
        while (true) {
            String stringToRemove = lineBreak + '\u00A0';
            String result = subString.replace(stringToRemove, lineBreak);
            if (result.length() == subString.length()) {
                break;
            } else {
                subString = result;
            }
        }
        return subString;
    }

    /**
     * Holds the text and value after normalization; either may be null.
     */
    static class Pair<T> {
        private final T first;
        private final T second;

        private Pair(@Nullable T first, @Nullable T second) {
            this.first = first;
            this.second = second;
        }
    }
}
