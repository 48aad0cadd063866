package info.zalbebex.pro.util;

/**
 * Clean-up of search keywords.
 */
public final class SearchKeyUtils {

    private SearchKeyUtils() {
    }

    /**
     * Trims the keyword and turns runs of white space (full-width spaces included) into one
     * space; null gives "".
     */
    public static String format(String keyword) {
        if (keyword == null) {
            return "";
        }
        return keyword.replace('\u3000', ' ').trim().replaceAll("\\s+", " ");
    }
}
