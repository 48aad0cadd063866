/*
 * Builds a StringJoiner; delimiter ", ", prefix "[" and suffix "]" over a and b give [a, b].
 */
package app.text.joiner;

import java.util.StringJoiner;

public final class StringJoiners {
    public static StringJoiner create(CharSequence delimiter,
                                      CharSequence prefix,
                                      CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
