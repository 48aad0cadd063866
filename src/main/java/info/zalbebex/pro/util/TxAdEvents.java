package info.zalbebex.pro.util;

import com.qq.e.ads.nativ.NativeUnifiedADData;

/** AdListener 的默认空实现 */
public final class TxAdEvents {

    public static boolean isAdAvailable(TxAdUtils.AdListener listener) {
        return false;
    }

    public static void onAdLoaded(TxAdUtils.AdListener listener) {
    }

    public static void onAdReceived(TxAdUtils.AdListener listener, NativeUnifiedADData ad) {
    }

    public static void onAdExposed(TxAdUtils.AdListener listener) {
    }

    public static void onAdError(TxAdUtils.AdListener listener, String error) {
    }

    public static void onAdClosed(TxAdUtils.AdListener listener) {
    }

    public static void onAdVideoMuteChanged(TxAdUtils.AdListener listener, boolean isMute) {
    }

    public static void onAdClicked(TxAdUtils.AdListener listener) {
    }

    public static void onAdSkipped(TxAdUtils.AdListener listener) {
    }

    public static void onAdTimeout(TxAdUtils.AdListener listener) {
    }

    public static void onAdDestroyed(TxAdUtils.AdListener listener) {
    }
}
