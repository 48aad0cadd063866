/*
 * Reads and writes the WIFI_WARN boolean in the default preferences, which stays true until set
 * otherwise.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class WifiWarnCache {
    public static boolean isWifiWarnEnabled() {
        return SPUtils.getDefault().getBoolean("WIFI_WARN", true);
    }

    public static void setWifiWarnEnabled(boolean enabled) {
        SPUtils.getDefault().putBoolean("WIFI_WARN", enabled);
    }
}
