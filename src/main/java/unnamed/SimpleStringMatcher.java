/*
 * Matches strings while tolerating nulls, treating a null text, a null value or an empty value as
 * no match: the boolean checks return false and lastIndexOf returns -1.
 */
package unnamed;

import android.support.annotation.Nullable;

public class SimpleStringMatcher implements StringMatcher {
    @Override
    public boolean startsWith(@Nullable String text, @Nullable String value) {
        return text != null && value != null && value.length() > 0 && text.startsWith(value);
    }

    @Override
    public boolean equals(@Nullable String text, @Nullable String value) {
        return text != null && value != null && value.length() > 0 && text.equals(value);
    }

    @Override
    public boolean endsWith(@Nullable String text, @Nullable String value) {
        return text != null && value != null && value.length() > 0 && text.endsWith(value);
    }

    @Override
    public int lastIndexOf(@Nullable String text, @Nullable String value) {
        // Unlike String.lastIndexOf, an empty value gives -1 here instead of the text length.
        return text != null && value != null && value.length() != 0 ? text.lastIndexOf(value) : -1;
    }
}
