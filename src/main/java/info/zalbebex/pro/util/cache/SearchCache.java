/*
 * Keeps search-history strings and per-key search timestamps in the search SPUtils store.
 * clearHistory, getHistory and saveHistory all derive the same key from sourceName: "ANIME" maps
 * to HISTORY_NEW, and any other source maps to HISTORY_NEW_ plus its name, so VIP gives
 * HISTORY_NEW_VIP. A null sourceName throws when equals is called on it.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchCache {//搜索缓存

    public static void setSearchTime(String o)
    {
        SPUtils.getInstance("search").putLong("SEARCH_TIME"+o, System.currentTimeMillis());
    }

    public static long getSearchTime(String o)
    {
        return SPUtils.getInstance("search").getLong("SEARCH_TIME"+o, 0L);
    }

    public static void clearHistory(String sourceName) {
        String filename = "HISTORY_NEW";
        if(!sourceName.equals("ANIME")) {
            filename += "_" + sourceName;
        }
        SPUtils.getInstance("search").remove(filename);
    }

    public static List<String> getHistory(String sourceName) {
        String filename = "HISTORY_NEW";
        if(!sourceName.equals("ANIME")) {
            filename += "_" + sourceName;
        }

        String string = SPUtils.getInstance("search").getString(filename);
        if (EmptyUtil.isEmpty(string))
            return Collections.emptyList();

        // The limit of 10 caps the result at ten items. With twelve stored entries, the tenth item
        // holds the last three, still joined by "@#@". The returned list is fixed-size.
        return Arrays.asList(string.split("@#@", 10));
    }

    /**
     * The string is stored exactly as given, so callers must join entries with "@#@" for
     * getHistory to split them.
     */
    public static void saveHistory(String history, String sourceName) {
        String filename = "HISTORY_NEW";
        if(!sourceName.equals("ANIME")) {
            filename += "_" + sourceName;
        }
        SPUtils.getInstance("search").putString(filename, history);
    }
}
