package info.zalbebex.pro.init

import android.app.Dialog
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.qq.e.ads.nativ.NativeUnifiedADData
import info.zalbebex.pro.Constants
import info.zalbebex.pro.ui.compose.GlobalAdManager
import info.zalbebex.pro.util.AnimeRewardFloatManager
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.TxAdUtils
import info.zalbebex.pro.util.cache.AdCache
import info.zalbebex.pro.util.cache.AdRewardCache

/**
 * Base of the app's screens: [BaseActivity] plus what the screens share — the IView defaults, a
 * MaterialDialog slot, the resume and fallback ads, and the float that offers ad-free time for
 * watching a reward video.
 */
abstract class DiBaseActivity : BaseActivity() {

    /** A dialog a screen keeps open; the screen dismisses it when it is destroyed. */
    protected var materialDialog: MaterialDialog? = null

    private val rewardFloat = AnimeRewardFloatManager()

    fun baseDialog(): Dialog? = materialDialog

    open fun showToast(string: String) {
        ToastComponent.showInfo(string)
    }

    open fun startActivity2(intent: Intent) {
        startActivity(intent)
    }

    fun applyToolbarNavIconTint(toolbar: Toolbar, color: Int) {
        toolbar.navigationIcon?.setTint(color)
    }

    /** Full-screen ad when the app comes back to the front; without a fill the fallback ad runs. */
    fun loadInterstitialFullAd(slotId: String) {
        TxAdUtils.loadInterstitialAd(this, slotId, object : TxAdUtils.AdListener {
            override fun onAdFailed(): Boolean {
                loadFallbackAd()
                return true
            }
        })
    }

    /** A native ad shown in the global ad dialog of [BaseActivity]. */
    fun loadFallbackAd() {
        GlobalAdManager.adLoading.value = true
        TxAdUtils.loadNativeAd(this, Constants.fallbackAdSlotId, object : TxAdUtils.AdListener {
            override fun onNativeAdLoaded(data: NativeUnifiedADData) {
                GlobalAdManager.adLoading.value = false
                GlobalAdManager.nativeAd.value = data
                GlobalAdManager.adShowing.value = true
            }

            override fun onAdFailed(): Boolean {
                GlobalAdManager.adLoading.value = false
                return true
            }
        })
    }

    /** Offers the reward float to users who see ads, at most once per [REWARD_FLOAT_GAP]. */
    fun checkAndShowAdRewardDialog() {
        if (AdRewardCache.isAdFree() || !AdCache.shouldShowRewardFloat(REWARD_FLOAT_GAP)) return
        AdCache.recordRewardFloatTime()
        rewardFloat.show(this) { onWatchReward() }
    }

    /** Plays a reward video; once it has been watched to the end the ad-free time grows. */
    fun onWatchReward() {
        dismissRewardFloat()
        showRewardAd(Constants.REWARD_VIDEO_AD_ID) { rewarded ->
            if (rewarded) AdRewardCache.grantAdFreeTime()
        }
    }

    /** Plays a reward video of [slotId]; [onResult] learns whether it earned the reward. */
    fun showRewardAd(slotId: String, onResult: (Boolean) -> Unit) {
        TxAdUtils.loadRewardVideo(this, slotId, null, object : TxAdUtils.AdListener {
            override fun onRewardClose(rewarded: Boolean) {
                onResult(rewarded)
            }

            override fun onAdFailed(): Boolean {
                onResult(false)
                return true
            }
        }, null)
    }

    fun dismissRewardFloat() {
        rewardFloat.remove()
    }

    companion object {
        private const val REWARD_FLOAT_GAP = 30 * 60 * 1000L
    }
}
