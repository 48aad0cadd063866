/*
 * Forwards CSJ splash callbacks to SplashActivity. A failed load sets Constants.debugFlag, starts
 * the native ad, sets isTouched and calls goToMain. A successful render stamps
 * Constants.lastUpdateTime, marks the ad exposed, stores it and shows it. A failed render only
 * starts the native ad.
 */
package info.zalbebex.pro.ui.activity

import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import info.zalbebex.pro.Constants

private class CsjSplashLoadListener(private val activity: SplashActivity) : TTAdNative.CSJSplashAdListener {
    override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd?) {}

    override fun onSplashLoadFail(error: CSJAdError?) {
        Constants.debugFlag = true
        activity.loadNativeSplashAd()
        activity.isTouched = true
        activity.goToMain()
    }

    override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd?) {
        Constants.lastUpdateTime = System.currentTimeMillis()
        activity.isAdExposed = true
        activity.splashAd = csjSplashAd
        activity.showSplashAd()
    }

    override fun onSplashRenderFail(csjSplashAd: CSJSplashAd?, error: CSJAdError?) {
        activity.loadNativeSplashAd()
    }
}
