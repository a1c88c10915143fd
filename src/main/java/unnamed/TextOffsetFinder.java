/*
 * Cuts characters one at a time from the end of text, and returns the matcher's lastIndexOf for
 * the first cut that matcher.endsWith accepts against target, or -1 if none does. A five-character
 * text, for example, tries prefixes of length 5 down to 1.
 */
package unnamed;

import android.support.annotation.NonNull;

class TextOffsetFinder {
    private final StringMatcher matcher;

    TextOffsetFinder(@NonNull StringMatcher matcher) {
        this.matcher = matcher;
    }

    int findOverlapOffset(@NonNull String target, @NonNull String text) {
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < text.length(); i++) {
            String substr = builder.substring(0, builder.length() - i);
            if (matcher.endsWith(target, substr)) {
                return matcher.lastIndexOf(target, substr);
            }
        }

        return -1;
    }
}
