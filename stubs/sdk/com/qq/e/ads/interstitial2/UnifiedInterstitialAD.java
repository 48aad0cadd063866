// Stand-in for the Tencent GDT ad SDK (not served): an interstitial that never receives an ad;
// loadAD answers "no fill" through onNoAD on the main looper, and nothing is shown.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.cfg.VideoOption;

public class UnifiedInterstitialAD extends LiteAbstractAD {
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void loadAD() {
        postToMain(() -> {
            if (!destroyed && listener != null) {
                listener.onNoAD(noFill());
            }
        });
    }

    /** Only a received ad is valid; none ever is. */
    public boolean isValid() {
        return false;
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
        destroyed = true;
    }
}
