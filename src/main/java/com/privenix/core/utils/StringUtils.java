package com.privenix.core.utils;

import androidx.core.text.HtmlCompat;

public class StringUtils {

    /**
     * Renders text that may hold HTML (tags, entities) as styled text, keeping its line breaks;
     * null gives an empty text.
     */
    public static CharSequence formatText(String text) {
        if (text == null) {
            return "";
        }
        return HtmlCompat.fromHtml(text.trim().replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
