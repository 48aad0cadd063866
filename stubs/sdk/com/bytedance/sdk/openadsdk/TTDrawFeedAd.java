// Stand-in for the Pangle/CSJ ad SDK (not served): a loaded draw-feed ad (never loaded here).
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;

public interface TTDrawFeedAd extends TTFeedAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);

    void setPauseIcon(Bitmap icon, int sizeDp);
}
