/*
 * Static hooks for a detail view and a native ad's data; neither method reads or changes its
 * arguments.
 */
package app.anime.ads;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import info.zalbebex.pro.mvp.contract.AnimeDetailContract;

public final class AnimeDetailAdHelper {
    // 空实现
    public static void resetAds(AnimeDetailContract.View view) {
    }

    // 空实现
    public static void bindNativeAd(AnimeDetailContract.View view, NativeUnifiedADData adData) {
    }
}
