package info.zalbebex.pro.init

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.qq.e.ads.nativ.NativeUnifiedADData
import info.zalbebex.pro.Constants
import info.zalbebex.pro.ui.compose.AdRewardDialogActions
import info.zalbebex.pro.ui.compose.AdRewardDialogBridge
import info.zalbebex.pro.ui.compose.AdRewardState
import info.zalbebex.pro.ui.compose.GlobalAdManager
import info.zalbebex.pro.ui.fragment.AdDialogFragment
import info.zalbebex.pro.util.AnimeRewardFloatManager
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.TxAdUtils
import info.zalbebex.pro.util.cache.AdCache
import info.zalbebex.pro.util.cache.AdRewardCache

/**
 * Base of the app's screens: [BaseActivity] plus what the screens share — the IView defaults, a
 * MaterialDialog slot, the resume and fallback ads, and the dialog and float that offer ad-free time for
 * watching a reward video.
 */
abstract class DiBaseActivity : BaseActivity() {

    /** A dialog a screen keeps open; the screen dismisses it when it is destroyed. */
    protected var materialDialog: MaterialDialog? = null

    private val rewardFloat = AnimeRewardFloatManager()

    fun baseDialog(): Dialog? = materialDialog

    /** The saved state of onCreate, handed to [restoreState]. */
    private var createdState: Bundle? = null

    // The second lifecycle form (AnimeDetailActivity): the content view comes from
    // createContentView, initView runs before initData, initListener and restoreState after it.
    override fun provideContentView(): View? = createContentView()

    protected open fun createContentView(): View? = null

    override fun initViews(savedInstanceState: Bundle?) {
        createdState = savedInstanceState
        initView(savedInstanceState)
    }

    protected open fun initView(savedInstanceState: Bundle?): Int = 0

    override fun afterCreate() {
        initListener()
        restoreState(createdState)
    }

    protected open fun initListener() {}

    protected open fun restoreState(savedInstanceState: Bundle?) {}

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

    /**
     * To users who see ads: the dialog that offers ad-free time for a reward video, at most once
     * per [REWARD_FLOAT_GAP]. Closing it skips the ad; within the skip's cooldown the dialog comes
     * back locked, so only the video closes it. A skip brings the native ad pop-up, or, without a
     * fill, the reward float.
     */
    fun checkAndShowAdRewardDialog() {
        if (AdRewardCache.isAdFree()) return
        val locked = !AdRewardCache.canSkipAd()
        if (!locked && !AdCache.shouldShowRewardFloat(REWARD_FLOAT_GAP)) return
        AdCache.recordRewardFloatTime()
        var dialog: AdRewardDialogBridge.DialogController? = null
        dialog = AdRewardDialogBridge.showDialog(this, AdRewardState("免广告福利", "观看一段视频广告，即可获得免广告时间"), object : AdRewardDialogActions {
            override fun onWatchAd() {
                dialog?.dismissIfShowing()
                onWatchReward()
            }

            override fun onClose() {
                dialog?.dismissIfShowing()
                AdRewardCache.skipAd()
                showAdOffer()
            }

            override fun onBackBlocked() {
                showToast("观看广告后即可继续")
            }
        }, locked)
    }

    private fun showAdOffer() {
        TxAdUtils.loadNativeAd(this, Constants.nativeAdSlotId, object : TxAdUtils.AdListener {
            override fun onNativeAdLoaded(data: NativeUnifiedADData) {
                AdDialogFragment.newInstance().showAd(data, this@DiBaseActivity)
            }

            override fun onAdFailed(): Boolean {
                if (!isFinishing) rewardFloat.show(this@DiBaseActivity) { onWatchReward() }
                return true
            }
        })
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
