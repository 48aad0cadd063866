// Stand-in for the Tencent GDT ad SDK (not served): a banner view that stays empty; loadAD
// answers "no fill" through onNoAD on the main looper.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onNoAD(new AdError(LiteAbstractAD.NO_FILL_CODE, LiteAbstractAD.NO_FILL_MSG));
            }
        });
    }

    /** Only a banner that received an ad is valid; none ever does. */
    public boolean isValid() {
        return false;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
