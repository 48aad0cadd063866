/*
 * Reward-ad listener that sets adWatched on its fragment once the reward is verified. Every other
 * callback except onClose passes itself, and any arguments, to a TxAdEvents method; onClose does
 * nothing.
 */
package info.zalbebex.pro.ui.fragment;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import info.zalbebex.pro.util.TxAdEvents;
import info.zalbebex.pro.util.TxAdUtils;

// 广告回调接口实现，奖励验证后更新 PanSearchFragment 的状态
class PanSearchFragment$3 implements TxAdUtils.AdListener {
    // 需要更新状态的 PanSearchFragment
    PanSearchFragment fragment;

    // 广告奖励验证成功的回调
    @Override
    public void onRewardVerified() {
        // 标记广告已观看，允许用户访问受限内容
        fragment.adWatched = true;
    }

    @Override
    public void onRewardClose(boolean completed) {
        TxAdEvents.onAdVideoMuteChanged(this, completed);
    }

    @Override
    public void onNativeAdLoaded(NativeUnifiedADData adData) {
        TxAdEvents.onAdReceived(this, adData);
    }

    @Override
    public boolean onAdFailed() {
        // The failure result is whatever TxAdEvents.isAdAvailable reports for this listener, so
        // this class makes no decision of its own here.
        return TxAdEvents.isAdAvailable(this);
    }

    @Override
    public void onADExposure() {
        TxAdEvents.onAdExposed(this);
    }

    @Override
    public void onClose() {
        
    }

    @Override
    public void onShow() {
        TxAdEvents.onAdTimeout(this);
    }

    @Override
    public void onAdClicked(String adId) {
        TxAdEvents.onAdError(this, adId);
    }

    @Override
    public void onAdDismissed() {
        TxAdEvents.onAdDestroyed(this);
    }

    @Override
    public void onLeftApplication() {
        TxAdEvents.onAdClicked(this);
    }

    @Override
    public void onSplashDismissed() {
        TxAdEvents.onAdLoaded(this);
    }
}
