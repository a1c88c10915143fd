/*
 * Contract for string tests that take a nullable text and value, leaving implementations to decide
 * how nulls and empty values match.
 */
package unnamed;

import android.support.annotation.Nullable;

public interface StringMatcher {
    boolean startsWith(@Nullable String text, @Nullable String value);

    boolean equals(@Nullable String text, @Nullable String value);

    boolean endsWith(@Nullable String text, @Nullable String value);

    int lastIndexOf(@Nullable String text, @Nullable String value);
}
