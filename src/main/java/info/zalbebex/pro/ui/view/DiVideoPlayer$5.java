/*
 * Adapts TxAdUtils.AdListener callbacks for a DiVideoPlayer by forwarding most of them to static
 * TxAdEvents methods, with this listener as the source. The mapping is fixed per callback, for
 * example onShow calls TxAdEvents.onAdTimeout and onLeftApplication calls onAdClicked, so read
 * each body rather than its name. Only onRewardVerified touches the player.
 */
package info.zalbebex.pro.ui.view;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdEvents;
import info.zalbebex.pro.util.TxAdUtils;

class DiVideoPlayer$5 implements TxAdUtils.AdListener {

   /**
    * Player whose showVipTip flag is cleared once a reward is verified.
    */
   final DiVideoPlayer player;

   DiVideoPlayer$5(DiVideoPlayer player) {
      this.player = player;
   }

   @Override
   public void onADExposure() {
      TxAdEvents.onAdExposed(this);
   }

   @Override
   public void onAdClicked(String message) {
      TxAdEvents.onAdError(this, message);
   }

   @Override
   public void onAdDismissed() {
      TxAdEvents.onAdDestroyed(this);
   }

   @Override
   public boolean onAdFailed() {
      // The failure callback's boolean is whatever TxAdEvents.isAdAvailable reports for this
      // listener.
      return TxAdEvents.isAdAvailable(this);
   }

   @Override
   public void onClose() {
      TxAdEvents.onAdClosed(this);
   }

   @Override
   public void onLeftApplication() {
      TxAdEvents.onAdClicked(this);
   }

   @Override
   public void onNativeAdLoaded(NativeUnifiedADData data) {
      TxAdEvents.onAdReceived(this, data);
   }

   @Override
   public void onRewardClose(boolean flag) {
      TxAdEvents.onAdVideoMuteChanged(this, flag);
   }

   @Override
   public void onRewardVerified() {
      // The flag is cleared before the success toast is shown.
      this.player.showVipTip = false;
      ToastComponent.showSuccess("\u89E3\u9501\u6210\u529F! \u518D\u6B21\u70B9\u51FB\u5373\u53EF\u4E0B\u8F7D");
   }

   @Override
   public void onShow() {
      TxAdEvents.onAdTimeout(this);
   }

   @Override
   public void onSplashDismissed() {
      TxAdEvents.onAdLoaded(this);
   }
}
