package info.zalbebex.pro.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Pangle (CSJ) ad helpers. The app runs its ads on GDT; CSJ stays switched off.
 */
public final class CsjUtils {

    private CsjUtils() {
    }

    /**
     * Whether CSJ is the ad network in use (SDK start, resume interstitials); GDT otherwise.
     */
    public static boolean isCsjEnabled() {
        return false;
    }

    /**
     * Notes the time a CSJ feed ad reached the screen ("AD" preferences, CsjAdShowTime).
     */
    public static void recordAdShow(TTFeedAd ad) {
        if (ad != null) {
            SPUtils.getInstance("AD").putLong("CsjAdShowTime", System.currentTimeMillis());
        }
    }

    /**
     * Notes a shown splash ad; true when there was an ad to show.
     */
    public static boolean isShown(CSJSplashAd ad) {
        if (ad == null) {
            return false;
        }
        SPUtils.getInstance("AD").putLong("CsjAdShowTime", System.currentTimeMillis());
        return true;
    }

    /**
     * Loads one feed ad for codeId into container. onLoaded gets the ad once it is in the
     * container; a load error or an empty answer calls onFail with the slot instead.
     */
    public static void loadFeedAd(Activity activity, String codeId, ViewGroup container,
                                  Function1<AdSlot, Unit> onFail, Function1<TTFeedAd, Unit> onLoaded) {
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(container.getWidth() > 0 ? container.getWidth() : ScreenUtils.getScreenWidth(), 0)
                .setAdCount(1)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                onFail.invoke(slot);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (ads == null || ads.isEmpty() || activity.isFinishing()) {
                    onFail.invoke(slot);
                    return;
                }
                TTFeedAd ad = ads.get(0);
                View adView = ad.getAdView();
                container.removeAllViews();
                if (adView != null) {
                    container.addView(adView);
                }
                onLoaded.invoke(ad);
            }
        });
    }
}
