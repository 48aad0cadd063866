/*
 * Forwards each ad listener callback overridden here to a static TxAdEvents method, passing this
 * activity and any argument through unchanged. Subclasses get the ad handling by extending this
 * class instead of implementing TxAdUtils.AdListener themselves.
 */
package info.zalbebex.pro.ui.activity;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.util.TxAdEvents;
import info.zalbebex.pro.util.TxAdUtils;

/**
 * 广告基类, 监听回调均转交 TxAdEvents 处理
 */
public abstract class AdBaseActivity extends DiBaseActivity implements TxAdUtils.AdListener {

    @Override
    public void onRewardVerified() {
        TxAdEvents.onAdSkipped(this);
    }

    @Override
    public void onRewardClose(boolean info) {
        TxAdEvents.onAdVideoMuteChanged(this, info);
    }

    @Override
    public void onNativeAdLoaded(NativeUnifiedADData adData) {
        TxAdEvents.onAdReceived(this, adData);
    }

    @Override
    public boolean onAdFailed() {
        // The boolean handed back to the ad listener is whatever TxAdEvents.isAdAvailable reports
        // for this activity.
        return TxAdEvents.isAdAvailable(this);
    }

    @Override
    public void onADExposure() {
        TxAdEvents.onAdExposed(this);
    }

    @Override
    public void onClose() {
        TxAdEvents.onAdClosed(this);
    }

    @Override
    public void onShow() {
        TxAdEvents.onAdTimeout(this);
    }

    @Override
    public void onAdClicked(String type) {
        TxAdEvents.onAdError(this, type);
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
