/*
 * Forwards ad callbacks to the fragment and to TxAdEvents. A verified reward sets the fragment's
 * adUnlocked flag, which the fragment checks before opening a link for a non-VIP user. All other
 * callbacks pass this listener, plus any data they receive, to a TxAdEvents method, and onClose
 * does nothing.
 */
package info.zalbebex.pro.ui.fragment;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import info.zalbebex.pro.util.TxAdEvents;
import info.zalbebex.pro.util.TxAdUtils;

class DiskSearchAdListener implements TxAdUtils.AdListener {
    /**
     * Must be assigned before onRewardVerified runs, since that callback writes through it without
     * a null check.
     */
    DiskSearchFragment fragment;
    @Override
    public void onRewardVerified() {
        fragment.adUnlocked = true;
    }

    @Override
    public void onNativeAdLoaded(NativeUnifiedADData adData) {
        TxAdEvents.onAdReceived(this, adData);
    }

    @Override
    public boolean onAdFailed() {
        // The boolean from TxAdEvents.isAdAvailable is handed straight back to whoever reported
        // the failure.
        return TxAdEvents.isAdAvailable(this);
    }

    @Override
    public void onSplashDismissed() {
        TxAdEvents.onAdTimeout(this);
    }

    @Override
    public void onLeftApplication() {
        TxAdEvents.onAdClicked(this);
    }

    @Override
    public void onAdClicked(String url) {
        TxAdEvents.onAdError(this, url);
    }

    @Override
    public void onRewardClose(boolean isComplete) {
        TxAdEvents.onAdVideoMuteChanged(this, isComplete);
    }

    @Override
    public void onADExposure() {
        TxAdEvents.onAdExposed(this);
    }

    @Override
    public void onShow() {
        TxAdEvents.onAdTimeout(this);
    }

    @Override
    public void onAdDismissed() {
        TxAdEvents.onAdDestroyed(this);
    }

    @Override
    public void onClose() { }
}
