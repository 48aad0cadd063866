/*
 * Persists one integer display setting, SHOW_TYPE, in the IMAGE_CONFIG SPUtils store; reading it
 * before any write gives 0.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class ImageCache {
    public static void setShowType(int o)
    {
        SPUtils.getInstance("IMAGE_CONFIG").putInt("SHOW_TYPE", o);
    }

    public static int getShowType()
    {
        return SPUtils.getInstance("IMAGE_CONFIG").getInt("SHOW_TYPE", 0);
    }
}
