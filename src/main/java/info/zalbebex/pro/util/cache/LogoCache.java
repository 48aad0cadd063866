/*
 * Stores an integer logo value under the key logo2 in the default SPUtils store; an unset value
 * reads as 0.
 */
package info.zalbebex.pro.util.cache;

import info.zalbebex.pro.util.SPUtils;

public class LogoCache {
    public static void setLogo(int logo) {
        SPUtils.getDefault().putInt("logo2", logo);
    }

    public static int getLogo() {
        return SPUtils.getDefault().getInt("logo2", 0);
    }
}
