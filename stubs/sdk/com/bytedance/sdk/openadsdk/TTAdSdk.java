// Stand-in for the Pangle/CSJ ad SDK (not served): init and start succeed; the ad manager it
// hands out answers every load with "no fill".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Reports success on the main looper once init has run, failure otherwise. */
    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config != null) {
                callback.success();
            } else {
                callback.fail(4000, "init was not called");
            }
        });
    }

    public static TTAdManager getAdManager() {
        return context -> new NoFillAdNative();
    }

    /** Every load answers "no fill" through the listener's error callback, on the main looper. */
    private static final class NoFillAdNative implements TTAdNative {
        private static final int NO_FILL_CODE = 20001;
        private static final String NO_FILL_MSG = "no fill";
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
            main.post(() -> listener.onSplashLoadFail(new CSJAdError(NO_FILL_CODE, NO_FILL_MSG)));
        }

        @Override
        public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
            main.post(() -> listener.onError(NO_FILL_CODE, NO_FILL_MSG));
        }

        @Override
        public void loadDrawFeedAd(AdSlot adSlot, DrawFeedAdListener listener) {
            main.post(() -> listener.onError(NO_FILL_CODE, NO_FILL_MSG));
        }
    }
}
