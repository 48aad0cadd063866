/*
 * Records wall-clock timestamps in milliseconds in the LOAD SPUtils store: one request-load time,
 * plus one pause-ad time per type. Unset values read as 0.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class LoadCache {
    public static long getRequestLoadTime() {
        return SPUtils.getInstance("LOAD").getLong("REQUEST_LOAD_TIME", 0L);
    }

    public static void setRequestLoadTime() {
        SPUtils.getInstance("LOAD").putLong("REQUEST_LOAD_TIME", System.currentTimeMillis());
    }

    /**
     * The type is appended with no separator, so type "A" reads and writes the key
     * "PAUSE_AD_TIMEA".
     */
    public static long getPauseAdTime(String type) {
        return SPUtils.getInstance("LOAD").getLong("PAUSE_AD_TIME"  +type, 0L);
    }

    public static void setPauseAdTime(String type) {
        SPUtils.getInstance("LOAD").putLong("PAUSE_AD_TIME" + type, System.currentTimeMillis());
    }
}
