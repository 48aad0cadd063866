package info.zalbebex.pro.util.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.ui.view.LoadingDialog;
import info.zalbebex.pro.util.TxAdUtils;

import java.lang.ref.WeakReference;

/**
 * Second ad source of the screens (splash, native, reward video), loaded through the GDT SDK via
 * TxAdUtils. A load that gets no ad calls the listener's onAdFailed, so the caller's fallback runs.
 */
public class AdHelper {

    /** Container that last got an ad from this helper, emptied by destroy(). */
    private static WeakReference<ViewGroup> lastContainer = new WeakReference<>(null);

    /**
     * Splash ad into container; skipView is the countdown the splash shows.
     */
    public static void showAd(AppCompatActivity activity, TextView skipView, ViewGroup container,
                              TxAdUtils.AdListener listener) {
        lastContainer = new WeakReference<>(container);
        TxAdUtils.showSplashAd(activity, skipView, container, listener, null);
    }

    /**
     * Native ad for slotId; the listener gets the ad data to bind into container.
     */
    public static void loadNativeAd(Activity activity, String slotId, ViewGroup container,
                                    TxAdUtils.AdListener listener) {
        lastContainer = new WeakReference<>(container);
        TxAdUtils.loadNativeAd(activity, slotId, listener);
    }

    /**
     * Reward video; the listener hears of the reward (onRewardVerified) and the close.
     */
    public static void showRewardVideoAd(AppCompatActivity activity, LoadingDialog loadingDialog,
                                         TxAdUtils.AdListener listener) {
        TxAdUtils.loadRewardVideo(activity, Constants.REWARD_VIDEO_AD_ID, loadingDialog, listener, null);
    }

    /**
     * Removes the ad views this helper put into a container that is still alive.
     */
    public static void destroy() {
        ViewGroup container = lastContainer.get();
        if (container != null) {
            container.removeAllViews();
        }
        lastContainer = new WeakReference<>(null);
    }
}
