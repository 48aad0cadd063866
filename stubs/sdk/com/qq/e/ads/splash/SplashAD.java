// Stand-in for the Tencent GDT ad SDK (not served): a splash that never loads; showAd answers
// "no fill" through onNoAD on the main looper and adds nothing to the container.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.LiteAbstractAD;

public class SplashAD extends LiteAbstractAD {
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        postToMain(() -> {
            if (listener != null) {
                listener.onNoAD(noFill());
            }
        });
    }
}
