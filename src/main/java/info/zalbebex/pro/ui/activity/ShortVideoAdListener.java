/*
 * Receives reward-video ad callbacks for one short-video download started from the download
 * dialog. Most callbacks pass the event on to TxAdEvents with this listener as the source. A
 * verified reward instead saves the video whose URL the owning ShortVideoDownloadActions holds.
 */
package info.zalbebex.pro.ui.activity;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdEvents;
import info.zalbebex.pro.util.TxAdUtils;

class ShortVideoAdListener implements TxAdUtils.AdListener {

    final ShortVideoDownloadActions actions;

    ShortVideoAdListener(ShortVideoDownloadActions actions) {
        this.actions = actions;
    }

    @Override
    public void onADExposure() {
        TxAdEvents.onAdExposed(this);
    }

    @Override
    public void onRewardVerified() {
        // Only a verified reward leads to the save, so closing the ad without it saves nothing.
        ShortVideoHomeActivity.showAd(actions.activity, actions.url);
    }

    @Override
    public void onRewardClose(boolean b) {
        TxAdEvents.onAdVideoMuteChanged(this, b);
    }

    @Override
    public void onClose() {
        TxAdEvents.onAdClosed(this);
    }

    @Override
    public void onNativeAdLoaded(NativeUnifiedADData nativeUnifiedADData) {
        TxAdEvents.onAdReceived(this, nativeUnifiedADData);
    }

    @Override
    public void onShow() {
        TxAdEvents.onAdTimeout(this);
    }

    @Override
    public void onAdClicked(String ecpm) {
        TxAdEvents.onAdError(this, ecpm);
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

    @Override
    public boolean onAdFailed() {
        // Shows an error toast, then returns whatever TxAdEvents.isAdAvailable reports for this
        // listener.
        ToastComponent.showError("加载失败, 请重试");
        return TxAdEvents.isAdAvailable(this);
    }
}
