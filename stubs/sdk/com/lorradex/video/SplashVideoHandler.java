// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: the splash video handler. No ad is ever loaded, so it supports none.
package com.lorradex.video;

import com.lorradex.activity.TTBaseVideoActivity;
import com.lorradex.ad.AdContext;

public class SplashVideoHandler extends VideoHandler {
    public SplashVideoHandler(TTBaseVideoActivity activity, AdContext adContext) {
        super(activity, adContext);
    }

    public static boolean isSupported(AdContext adContext) {
        return false;
    }

    /** The ad type this handler serves; -1 as it serves none. */
    public static int getType(AdContext adContext) {
        return -1;
    }
}
