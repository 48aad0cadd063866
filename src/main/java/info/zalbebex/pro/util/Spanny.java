/*
 * Extends SpannableStringBuilder with constructors and append methods that attach spans to exactly
 * the text they add, returning this so calls can be chained.
 */
package info.zalbebex.pro.util;

import android.text.SpannableStringBuilder;

public class Spanny extends SpannableStringBuilder {
    /**
     * Exclusive-exclusive flags stop text inserted at either edge of a span from being covered by
     * it.
     */
    private int spanFlags = SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny(CharSequence text, Object span) {
        super(text);
        applySpan(span, 0, text.length());
    }

    /**
     * Each span object is applied over the whole text; a call with a single span argument resolves
     * to the other constructor.
     */
    public Spanny(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans) {
            applySpan(span, 0, length());
        }
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny() {
        super("");
    }

    private void applySpan(Object span, int start, int end) {
        setSpan(span, start, end, spanFlags);
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanny appendWithSpan(CharSequence text, Object span) {
        append(text);
        // The range covers just the appended text: appending "cd" to "ab" spans 2 to 4.
        applySpan(span, length() - text.length(), length());
        return this;
    }

    public Spanny appendWithSpans(CharSequence text, Object... spans) {
        append(text);
        for (Object span : spans) {
            applySpan(span, length() - text.length(), length());
        }
        return this;
    }

    public interface GetSpan {}
}
