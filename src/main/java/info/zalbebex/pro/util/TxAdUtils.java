/*
 * Wraps the ad SDK's banner, native, reward video, splash and interstitial formats, turning SDK
 * callbacks into calls on one AdListener and posting EventBus events on native clicks and
 * interstitial exposures. Interstitials share static state: three instance slots, a click flag, a
 * show-block flag and a throttle interval. loadInterstitialAd checks that interval through
 * shouldLoadAd, and its callbacks shorten or lengthen it. Each load replaces the instance in its
 * slot, and the ad shows from onRenderSuccess, for regular and fallback ads only while no
 * blockShow has come since the last loadInterstitialAd. Ids containing '|' go through pickRandomId
 * for banner, native, reward video and standalone interstitial loads.
 */
package info.zalbebex.pro.util;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.ui.view.LoadingDialog;
import info.zalbebex.pro.util.cache.AdCache;
import info.zalbebex.pro.util.cache.AdRewardCache;
import info.zalbebex.pro.util.cache.AppConfigCache;
import info.zalbebex.pro.util.cache.LoadCache;
import info.zalbebex.pro.util.cache.SettingCache;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 腾讯广告
 */

public class TxAdUtils {

    /**
     * Interstitial state is static and shared: one slot each for the regular, fallback and
     * standalone ad, replaced by its load method.
     */
    private static UnifiedInterstitialAD fallbackInterstitialAd;
    private static UnifiedInterstitialAD interstitialAd;
    /**
     * Public so callers can read, after onSplashDismissed, how long the last splash was on screen;
     * showSplashAd resets it to -1 at the start.
     */
    public static long adShowTime = -1;
    /**
     * Minimum gap, measured from the last recorded open, before the next interstitial load,
     * starting at 300000 ms (5 minutes). Exposure and no-fill set it to 120000 ms, and a first
     * click triples it. Being static, it applies to every interstitial slot id except the
     * long-interval one.
     */
    private static long adIntervalMillis = 60 * 5 * 1000;
    /**
     * Set by blockShow and destroyInterstitials and cleared at the start of each
     * loadInterstitialAd; regular and fallback onRenderSuccess skip show() while it is true, so a
     * load still in flight can be suppressed.
     */
    private static boolean showBlocked;
    public static UnifiedInterstitialAD standaloneInterstitialAd;
    /**
     * Lets only the first click after each loadInterstitialAd reach the listener and triple the
     * interval; the next load resets it to false.
     */
    private static boolean interstitialClicked;

    /**
     * These accessors are what the regular and fallback interstitial callbacks use to read and
     * change the shared state.
     */
    static long getAdIntervalMillis() {
        return adIntervalMillis;
    }

    static void setAdIntervalMillis(long adIntervalMillis) {
        TxAdUtils.adIntervalMillis = adIntervalMillis;
    }

    static UnifiedInterstitialAD getFallbackInterstitialAd() {
        return fallbackInterstitialAd;
    }

    static UnifiedInterstitialAD getInterstitialAd() {
        return interstitialAd;
    }

    static boolean isInterstitialClicked() {
        return interstitialClicked;
    }

    static void setInterstitialClicked(boolean interstitialClicked) {
        TxAdUtils.interstitialClicked = interstitialClicked;
    }

    static boolean isShowBlocked() {
        return showBlocked;
    }

    /**
     * True only when three gates all pass: the time since LoadCache's last recorded open for this
     * id is at least the interval, the reward ad-free state is off, and SettingCache has recorded
     * no ad click today. The long-interval slot id uses a fixed 600000 ms (10 minutes), and every
     * other id uses adIntervalMillis. Example: opened 4 minutes ago with the 5-minute default
     * gives 240000 < 300000, so false.
     */
    public static boolean shouldLoadAd(String adId) {
        long mill = System.currentTimeMillis() - LoadCache.getPauseAdTime(adId);
        if (mill < (adId.equals("<TX_AD_SLOT_ID_LONG_INTERVAL>") ? 10 * 60 * 1000 : adIntervalMillis)) {
            return false;
        }
        if (AdRewardCache.isAdFree()) {
            return false; // 免广告功能
        }
        return !SettingCache.isAdClickedToday();
    }

    /**
     * 关闭所有插屏广告
     */
    public static void closeInterstitials() {
        // Closes each live instance but keeps the fields and leaves showBlocked as it is, unlike
        // destroyInterstitials.
        if (interstitialAd != null) {
            interstitialAd.close();
        }
        if (fallbackInterstitialAd != null) {
            fallbackInterstitialAd.close();
        }
        if (standaloneInterstitialAd != null) {
            standaloneInterstitialAd.close();
        }
    }

    /**
     * 销毁所有插屏广告
     */
    public static void destroyInterstitials() {
        // Each slot is closed, then destroyed, then nulled, so render and no-fill callbacks that
        // read the field afterward find nothing to show or report.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (fallbackInterstitialAd != null) {
            fallbackInterstitialAd.close();
            fallbackInterstitialAd.destroy();
            fallbackInterstitialAd = null;
        }
        if (standaloneInterstitialAd != null) {
            standaloneInterstitialAd.close();
            standaloneInterstitialAd.destroy();
            standaloneInterstitialAd = null;
        }
        blockShow();
    }

    /**
     * Stays in effect until the next loadInterstitialAd clears it; standalone interstitials never
     * check it.
     */
    public static void blockShow() {
        showBlocked = true;
    }

    /**
     * An id like "a|b|c" splits into three parts and a fresh Random picks one uniformly; an id
     * without '|' comes back unchanged. String.split drops trailing empty strings, so "a|" yields
     * only "a".
     */
    public static String pickRandomId(String adId) {
        if (adId.contains("|")) {
            String[] adIdArray = adId.split("\\|");
            adId = adIdArray[new Random().nextInt(adIdArray.length)];
        }
        return adId;
    }

    /**
     * Returns early when the activity is finishing or destroyed. The banner view is added at full
     * display width before loading. The container is hidden on no-fill and made visible on
     * receive, both through post so the change runs on the container's UI queue.
     */
    public static void loadBanner(Activity activity, final String adId, final ViewGroup container, final AdListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        UnifiedBannerView bannerView = new UnifiedBannerView(activity, pickRandomId(adId), new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.log(adError.getErrorMsg());
                if (container != null) {
                    container.post(() -> hide(container));
                }
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onADReceive() {
                // The SDK's receive event is what the listener sees as exposure; the SDK's own
                // exposure callback below does nothing.
                if (listener != null) {
                    listener.onADExposure();
                }
                if (container != null) {
                    container.post(() -> show(container));
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.onAdClicked(adId);
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            private void hide(ViewGroup container) {
                container.setVisibility(View.GONE);
            }

            private void show(ViewGroup container) {
                container.setVisibility(View.VISIBLE);
            }
        });
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        float height = point.x / 6.4f; // banner宽高比为6.4:1
        // For a 1080-pixel-wide display: 1080 / 6.4 = 168.75, rounded to 169 pixels high.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(point.x, Math.round(height));
        container.addView(bannerView, params);
        bannerView.loadAD();
    }

    /**
     * Requests one ad and hands the first one to the listener through onNativeAdLoaded, which is
     * responsible for displaying it. If the activity has ended or no listener was given, the ad is
     * destroyed instead and no event listener is attached.
     */
    public static void loadNativeAd(Activity activity, final String adId, AdListener listener) {
        NativeUnifiedAD adManager = new NativeUnifiedAD(activity, pickRandomId(adId), new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError adError) {
                if (listener != null) {
                    listener.onAdFailed();
                }
                LogUtils.log("错误回调 error code :" + adError.getErrorCode() + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // A null or empty result goes through onNoAD, so the listener gets the same
                // onAdFailed signal as a real no-fill.
                if (ads == null || ads.size() <= 0) {
                    onNoAD(new AdError(20, "no ad"));
                    return;
                }
                NativeUnifiedADData nativeADData = ads.get(0);
                if (activity.isDestroyed() || activity.isFinishing()) {
                    if (nativeADData != null) {
                        nativeADData.destroy();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onNativeAdLoaded(nativeADData);
                } else {
                    if (nativeADData != null) {
                        nativeADData.destroy();
                    }
                    return;
                }
                // Attached only after onNativeAdLoaded; listener is non-null here because the null
                // case returned above.
                nativeADData.setNativeAdEventListener(new NativeADEventListener() {

                    @Override
                    public void onADStatusChanged() {

                    }

                    @Override
                    public void onADClicked() {
                        // Each click notifies the listener and posts three EventBus events: a
                        // banner click, a generic click, and the updated count from
                        // AdCache.recordAdClick under AD_CLICK_COUNT.
                        listener.onAdClicked(adId);
                        EventBus.getDefault().post("", "BANNER_AD_CLICK");
                        // A clicked pop-up ad may be closed now; the task screen counts the clicks.
                        EventBus.getDefault().post("", "CLICK_AD");
                        EventBus.getDefault().post(AdCache.recordAdClick(), "AD_CLICK_COUNT");
                        LogUtils.log("onADClicked");
                    }

                    @Override
                    public void onADError(AdError adError) {
                        LogUtils.log("错误回调 error code :" + adError.getErrorCode());
                        onNoAD(new AdError(20, "no ad"));
                    }

                    @Override
                    public void onADExposed() {
                    }
                });
            }
        });
        adManager.loadData(1);
    }

    /**
     * Shows the dialog, loads, and plays the video as soon as it loads; the dialog hides on load
     * or on error. The one-element array lets the listener reach the RewardVideoAD being built
     * with it, since ads[0] is set only once the constructor returns. listener is called without a
     * null check in onReward, in onADClose, and in onError when failure is null, so callers must
     * pass one.
     */
    public static void loadRewardVideo(final AppCompatActivity activity,
                                       String adId,
                                       final LoadingDialog loadingDialog,
                                       final AdListener listener,
                                       Runnable failure) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        RewardVideoAD[] ads = new RewardVideoAD[1];

        ads[0] = new RewardVideoAD(activity, pickRandomId(adId), new RewardVideoADListener() {

            // Set by onReward and passed to onRewardClose, so the caller can tell a rewarded video
            // from one closed early.
            boolean rewarded = false;

            @Override
            public void onADLoad() {
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
                AppConfigCache.saveLoadTxAdVideo(false);
                RewardVideoAD ad = ads[0];
                if (ad != null) {
                    // Reports a win at the ad's own eCPM before showing it.
                    ad.sendWinNotification(ad.getECPM());
                    // 在获取到广告后展示
                    ad.showAD();
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward(Map<String, Object> arg0) {
                rewarded = true;
                listener.onRewardVerified();
            }

            @Override
            public void onADClick() {
            }

            // With a failure Runnable, only it runs. Without one, listener.onAdFailed decides, and
            // a false result, the default, shows a fixed error toast.
            @Override
            public void onError(AdError error) {
                if (loadingDialog != null) {
                    loadingDialog.hide();
                }
                LiteAbstractAD ad = ads[0];
                if (ad != null) {
                    // Reports a loss to the SDK before any failure callback.
                    ad.sendLossNotification(0, 2, "");
                }
                if (failure == null) {
                    if (!listener.onAdFailed()) {
                        ToastComponent.showError("视频拉取失败, 请稍后重试");
                    }
                } else {
                    failure.run();
                }
            }

            @Override
            public void onADClose() {
                listener.onRewardClose(rewarded);
            }
        });
        // 调用loadAd方法，开始加载
        ads[0].loadAD();
    }

    /**
     * Uses the fixed splash slot from Constants, without pickRandomId, and shows straight into
     * container. Resetting adShowTime first keeps the exposure and dismissal callbacks measuring
     * only this splash.
     */
    public static void showSplashAd(final AppCompatActivity activity,
                                    TextView skipView,
                                    ViewGroup container,
                                    final AdListener listener,
                                    Runnable failure) {
        adShowTime = -1;
        new SplashAD(activity, Constants.splashSlotId, new SplashADListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
            }

            @Override
            public void onADClicked() {
                LogUtils.log("SplashADClicked");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
                adShowTime = System.currentTimeMillis();
                listener.onADExposure();
                LogUtils.log("SplashADExposure");
            }

            @Override
            public void onADPresent() {
                LogUtils.log("SplashADPresent");
            }

            @Override
            public void onADDismissed() {
                LogUtils.log("SplashADDismissed");
                // Turns the stored start time into elapsed milliseconds; exposure at 1000 and
                // dismissal at 4500 leaves 3500.
                adShowTime = System.currentTimeMillis() - adShowTime;
                listener.onSplashDismissed();
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.log(
                        String.format(
                                "LoadSplashADFail, eCode=%d, errorMsg=%s",
                                adError.getErrorCode(),
                                adError.getErrorMsg()));
                // A failure Runnable replaces the listener callback; with neither, a no-fill is
                // only logged.
                if (failure == null) {
                    if (listener == null) {
                        return;
                    }
                    listener.onAdFailed();
                } else {
                    failure.run();
                }
            }

        }, 3500).showAd(container);
    }

    /**
     * One listener type serves every format, and each format calls only a subset, so every method
     * has an empty default. The onAdFailed result is read only by reward video: true means handled,
     * so no toast is shown.
     */
    public interface AdListener {

        default void onADExposure() { }

        default void onShow() { }

        default boolean onAdFailed() { return false; }

        default void onAdDismissed() { }

        default void onSplashDismissed() { }

        default void onAdClicked(String id) { }

        default void onLeftApplication() { }

        default void onRewardVerified() { }

        default void onRewardClose(boolean rewarded) { }

        default void onClose() { }

        default void onNativeAdLoaded(NativeUnifiedADData data) { }
    }

    /**
     * The throttle check comes first and returns before touching any state. Then the click flag
     * resets, every open interstitial, the standalone one included, is closed, and the block is
     * lifted, so only this load's render may show. Example: a call 90 s after an open, with the
     * interval at 120000 ms, returns at once.
     */
    public static void loadInterstitialAd(AppCompatActivity activity, final String adId, final AdListener listener) {
        if (!shouldLoadAd(adId)) {
            return;
        }
        LogUtils.log("loadUnifiedInterstitialAD");
        interstitialClicked = false;
        closeInterstitials();
        showBlocked = false;
        
        // That one slot id uses the fallback instance, other ids the regular one; each call builds
        // its instance anew, using adId as given, without pickRandomId.
        if (!adId.equals("<TX_AD_SLOT_ID_REUSED>")) {
            // Destroys the previous regular instance before the field is replaced.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = new UnifiedInterstitialAD(
                    activity,
                    adId,
                    new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                            LogUtils.log("onADReceive");
                        }

                        @Override
                        public void onVideoCached() {
                            LogUtils.log("onVideoCached");
                        }

                        @Override
                        public void onRenderSuccess() {
                            // Reads the current field rather than the instance that rendered, so
                            // after destroyInterstitials, when the field is null, nothing is
                            // shown.
                            if (getInterstitialAd() != null
                                    && getInterstitialAd().isValid()
                                    && !isShowBlocked()) {
                                getInterstitialAd().sendWinNotification(getInterstitialAd().getECPM());
                                getInterstitialAd().show();
                            }
                        }

                        @Override
                        public void onRenderFail() {
                            if (listener == null) {
                                return;
                            }
                            listener.onAdFailed();
                        }

                        @Override
                        public void onADExposure() {
                            // Any exposure sets the interval to 120000 ms (2 minutes), replacing
                            // the 5-minute start value or an earlier tripled one.
                            setAdIntervalMillis(1000 * 60 * 2);
                            EventBus.getDefault().post("", "SHOW_InterstitialAD");
                            LogUtils.log("onADExposure");
                        }

                        @Override
                        public void onADClicked() {
                            // Only the first click per load reaches the listener; it triples the
                            // interval, e.g. 120000 ms after an exposure becomes 360000 ms (6
                            // minutes).
                            if (listener != null && !isInterstitialClicked()) {
                                listener.onAdClicked(adId);
                                setAdIntervalMillis(getAdIntervalMillis() * 3);
                                setInterstitialClicked(true);
                            }
                            LogUtils.log("onADClicked");
                        }

                        @Override
                        public void onADLeftApplication() {
                            if (listener != null) {
                                listener.onLeftApplication();
                            }
                            LogUtils.log("onADLeftApplication");
                        }

                        @Override
                        public void onADOpened() {
                            // Records the open time for this id, which shouldLoadAd measures the
                            // interval from.
                            LoadCache.setPauseAdTime(adId);
                            LogUtils.log("onADOpened");
                            if (listener != null) {
                                listener.onShow();
                            }
                        }

                        @Override
                        public void onADClosed() {
                            if (listener != null) {
                                listener.onClose();
                            }
                            LogUtils.log("onADClosed");
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // No-fill also sets 120000 ms, but the gate still counts from the last
                            // recorded open, not from this failure.
                            setAdIntervalMillis(1000 * 60 * 2);
                            if (getInterstitialAd() != null) {
                                getInterstitialAd().sendLossNotification(0, 2, "");
                            }
                            LogUtils.log(
                                    String.format(
                                            "loadUnifiedInterstitialAD Fail, eCode=%d, errorMsg=%s",
                                            adError.getErrorCode(),
                                            adError.getErrorMsg()));
                            if (listener != null) {
                                listener.onAdFailed();
                            }
                        }
                    });
            // Autoplay is muted, the detail page is off and muted, and the policy is ALWAYS; all
            // of it is set before loadAD.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayMuted(true);
            builder.setDetailPageMuted(true);
            builder.setEnableDetailPage(false);
            builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
            interstitialAd.setVideoOption(builder.build());
            interstitialAd.loadAD();
        } else {
            // Built anew on every call, as the regular instance is, so its callbacks reach this
            // call's activity and listener.
            if (fallbackInterstitialAd != null) {
                fallbackInterstitialAd.destroy();
                fallbackInterstitialAd = null;
            }
            if (fallbackInterstitialAd == null) {
                // These callbacks mirror the regular instance's but read
                // getFallbackInterstitialAd, sharing adIntervalMillis, interstitialClicked and
                // showBlocked with it.
                fallbackInterstitialAd = new UnifiedInterstitialAD(
                        activity,
                        adId,
                        new UnifiedInterstitialADListener() {
                            @Override
                            public void onADReceive() {
                                LogUtils.log("onADReceive");
                            }

                            @Override
                            public void onVideoCached() {
                                LogUtils.log("onVideoCached");
                            }

                            @Override
                            public void onRenderSuccess() {
                                if (getFallbackInterstitialAd() != null
                                        && getFallbackInterstitialAd().isValid()
                                        && !isShowBlocked()) {
                                    getFallbackInterstitialAd().sendWinNotification(getFallbackInterstitialAd().getECPM());
                                    getFallbackInterstitialAd().show();
                                }
                            }

                            @Override
                            public void onADExposure() {
                                setAdIntervalMillis(1000 * 60 * 2);
                                EventBus.getDefault().post("", "SHOW_InterstitialAD");
                                LogUtils.log("onADExposure");
                            }

                            @Override
                            public void onADClicked() {
                                if (listener != null && !isInterstitialClicked()) {
                                    listener.onAdClicked(adId);
                                    setAdIntervalMillis(getAdIntervalMillis() * 3);
                                    setInterstitialClicked(true);
                                }
                                LogUtils.log("onADClicked");
                            }

                            @Override
                            public void onADLeftApplication() {
                                if (listener != null) {
                                    listener.onLeftApplication();
                                }
                                LogUtils.log("onADLeftApplication");
                            }

                            @Override
                            public void onADOpened() {
                                LoadCache.setPauseAdTime(adId);
                                LogUtils.log("onADOpened");
                                if (listener != null) {
                                    listener.onShow();
                                }
                            }

                            @Override
                            public void onADClosed() {
                                if (listener != null) {
                                    listener.onClose();
                                }
                                LogUtils.log("onADClosed");
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                setAdIntervalMillis(1000 * 60 * 2);
                                if (getFallbackInterstitialAd() != null) {
                                    getFallbackInterstitialAd().sendLossNotification(0, 2, "");
                                }
                                LogUtils.log(
                                        String.format(
                                                "loadUnifiedInterstitialAD Fail, eCode=%d, errorMsg=%s",
                                                adError.getErrorCode(),
                                                adError.getErrorMsg()));
                                if (listener != null) {
                                    listener.onAdFailed();
                                }
                            }

                            @Override
                            public void onRenderFail() {
                                if (listener == null) {
                                    return;
                                }
                                listener.onAdFailed();
                            }
                        });
            }
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayMuted(true);
            builder.setDetailPageMuted(true);
            builder.setEnableDetailPage(false);
            builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
            fallbackInterstitialAd.setVideoOption(builder.build());
            fallbackInterstitialAd.loadAD();
        }
    }

    /**
     * Ignores the throttle, ad-free and click-today gates and showBlocked; an empty id is the only
     * reason to skip. The previous standalone instance is closed and destroyed, and the id goes
     * through pickRandomId. Every click and every open reach the listener, which gets no close or
     * failure call, and the shared interval and click flag stay untouched.
     */
    public static void loadStandaloneInterstitial(Activity activity, final String adId, final AdListener listener) {
        if (EmptyUtil.isEmpty(adId)) {
            return;
        }
        if (standaloneInterstitialAd != null) {
            standaloneInterstitialAd.close();
            standaloneInterstitialAd.destroy();
        }
        standaloneInterstitialAd = new UnifiedInterstitialAD(
                activity,
                pickRandomId(adId),
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        LogUtils.log("onADReceive");
                    }

                    @Override
                    public void onVideoCached() {
                        LogUtils.log("onVideoCached");
                    }

                    @Override
                    public void onRenderSuccess() {
                        // Reads the static field, so a newer loadStandaloneInterstitial or a
                        // destroyInterstitials in between changes which instance, if any, is
                        // shown.
                        if (standaloneInterstitialAd != null
                                && standaloneInterstitialAd.isValid()) {
                            standaloneInterstitialAd.sendWinNotification(standaloneInterstitialAd.getECPM());
                            standaloneInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onRenderFail() {
                    }

                    @Override
                    public void onADExposure() {
                        LogUtils.log("onADExposure");
                    }

                    @Override
                    public void onADClicked() {
                        LogUtils.log("onADClicked");
                        if (listener != null) {
                            listener.onAdClicked(adId);
                        }
                    }

                    @Override
                    public void onADLeftApplication() {
                        LogUtils.log("onADLeftApplication");
                    }

                    @Override
                    public void onADOpened() {
                        LogUtils.log("onADOpened");
                        if (listener != null) {
                            listener.onShow();
                        }
                    }

                    @Override
                    public void onADClosed() {
                        LogUtils.log("onADClosed");
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if (standaloneInterstitialAd != null) {
                            standaloneInterstitialAd.sendLossNotification(0, 2, "");
                        }
                        LogUtils.log(
                                String.format(
                                        "loadUnifiedInterstitialAD Fail, eCode=%d, errorMsg=%s",
                                        adError.getErrorCode(),
                                        adError.getErrorMsg()));
                    }
                });
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayMuted(true);
        builder.setDetailPageMuted(true);
        builder.setEnableDetailPage(false);
        builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
        standaloneInterstitialAd.setVideoOption(builder.build());
        standaloneInterstitialAd.loadAD();
    }

    /**
     * Only the first child is checked for a banner, which is destroyed if still valid; all
     * children are then removed either way, leaving the container empty for the next loadBanner.
     */
    public static void destroyBanner(ViewGroup container) {
        if (container == null || container.getChildCount() == 0) return;
        if (container.getChildAt(0) instanceof UnifiedBannerView) {
            UnifiedBannerView bannerView = (UnifiedBannerView) container.getChildAt(0);
            if (bannerView != null && bannerView.isValid()) {
                bannerView.destroy();
            }
        }
        container.removeAllViews();
    }
}
