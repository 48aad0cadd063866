// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: the native video handler. No ad is ever loaded, so it supports none.
package com.lorradex.video;

import com.lorradex.activity.TTBaseVideoActivity;
import com.lorradex.ad.AdContext;

public class NativeVideoHandler extends VideoHandler {
    public NativeVideoHandler(TTBaseVideoActivity activity, AdContext adContext) {
        super(activity, adContext);
    }

    public static boolean isSupported(TTBaseVideoActivity activity, AdContext adContext) {
        return false;
    }
}
