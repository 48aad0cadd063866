/*
 * Keeps a Long for each key the caller chooses in the srvdaq SPUtils store, and returns 0 for keys
 * never written.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class LastRequestCache {
    public static void setLastRequestTime(String key, Long s) {
        SPUtils.getInstance("srvdaq").putLong(key, s);
    }

    public static Long getLastRequestTime(String key) {
        return SPUtils.getInstance("srvdaq").getLong(key, 0L);
    }
}
