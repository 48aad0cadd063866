// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: plays a video ad of one kind in the ad screen.
package com.lorradex.video;

import com.lorradex.activity.TTBaseVideoActivity;
import com.lorradex.ad.AdContext;

public abstract class VideoHandler {
    protected final TTBaseVideoActivity activity;
    protected final AdContext adContext;

    protected VideoHandler(TTBaseVideoActivity activity, AdContext adContext) {
        this.activity = activity;
        this.adContext = adContext;
    }
}
