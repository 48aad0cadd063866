/*
 * Shows the home screen as a Compose HomeScreen driven by one mutable HomeUIState, into which
 * banners from the cached app config are copied. On each resume it asks the native ad SDK for one
 * ad, at most once a minute after a successful load. It binds the first returned ad into a lazily
 * built container holding an image and a one-line caption, and forwards clicks and exposures to
 * the host when that host is an AdBaseActivity. After an ad loads it republishes the banners and,
 * while a view exists, starts a one-time remote config request guarded by a cached timestamp and a
 * VIP/login check.
 */
package info.zalbebex.pro.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope

import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.pi.IBidding
import com.qq.e.comm.util.AdError
import com.privenix.core.base.BaseFragment
import com.privenix.core.http.cases.base.UseCase
import com.privenix.core.utils.LogUtils
import com.afollestad.materialdialogs.MaterialDialog

import info.zalbebex.pro.Constants
import info.zalbebex.pro.http.api.service.ConfigService
import info.zalbebex.pro.mvp.contract.HomeContract
import info.zalbebex.pro.mvp.model.entity.Banner
import info.zalbebex.pro.ui.activity.AdBaseActivity
import info.zalbebex.pro.ui.compose.HomeScreen
import info.zalbebex.pro.ui.compose.HomeUIState
import info.zalbebex.pro.util.DialogUtil
import info.zalbebex.pro.util.TxAdUtils
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.LoadCache
import info.zalbebex.pro.util.cache.UserCache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeFragment : BaseFragment(), HomeContract.View {
    /**
     * Holds all screen state; it is always replaced through copy, so Compose sees a new value and
     * recomposes HomeScreen.
     */
    private val uiState: MutableState<HomeUIState> = mutableStateOf(HomeUIState())
    private var nativeAD: NativeUnifiedAD? = null
    private var adData: NativeUnifiedADData? = null
    /**
     * Epoch millis of the last successful ad load; the initial 0 lets the first resume pass the
     * one-minute guard.
     */
    private var lastLoadTime: Long = 0
    private var dialog: MaterialDialog? = null
    private lateinit var adImageView: ImageView
    private lateinit var adTextView: TextView

    /**
     * Built on first access, and its initializer also assigns the lateinit adImageView and
     * adTextView, so those fields must not be read before this property has been touched.
     */
    val nativeAdContainer: NativeAdContainer by lazy {
        NativeAdContainer(context).apply {
            id = View.generateViewId()
            adImageView = ImageView(this.context).apply {
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            addView(adImageView)
            adTextView = TextView(this.context).apply {
                // ARGB value with alpha 0x50 over black, giving a translucent strip behind the
                // white caption.
                setBackgroundColor(0x50000000)
                setTextColor(Color.WHITE)
                setPadding(30, 10, 30, 10)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                layoutParams = FrameLayout.LayoutParams(
                    MATCH_PARENT,
                    WRAP_CONTENT,
                    Gravity.BOTTOM
                )
            }
            addView(adTextView)
        }
    }

    override fun getContentView(): View {
        return ComposeView(requireContext()).apply {
            consumeWindowInsets = false
            setContent {
                HomeScreen(uiState = uiState.value)
            }
        }
    }

    /**
     * Registers the image as the ad's view, sends click and exposure events to the host activity
     * only when it is an AdBaseActivity, and shows the ad's description as the caption.
     */
    private fun bindAdViews(
        nativeAdData: NativeUnifiedADData,
        container: NativeAdContainer,
        adImageView: ImageView,
        adTextView: TextView
    ) {
        nativeAdData.bindAdToView(context, container, null, listOf(adImageView))
        nativeAdData.setNativeAdEventListener(object : NativeADEventListener {
            override fun onADClicked() {
                (activity as? AdBaseActivity)?.onAdClicked(Constants.slotKeyO)
            }

            override fun onADError(error: AdError) {

            }

            override fun onADExposed() {
                (activity as? AdBaseActivity)?.onShow()
            }

            override fun onADStatusChanged() {

            }

        })
        nativeAdData.bindImageViews(listOf(adImageView), 0)
        adTextView.text = nativeAdData.desc
    }

    /**
     * A null list leaves the state unchanged; a non-null list is copied, so later changes to the
     * caller's list do not reach the UI state.
     */
    override fun showBanners(list: MutableList<Banner>?) {
        if (list == null)
            return
        uiState.value =
            uiState.value.copy(
                banners = list.toMutableList()
            )
    }


    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView(container: View) {}

    override fun initData(savedInstanceState: Bundle?) {
        initViews()
        // Banners are read from the cached app config off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            showBanners(AppConfigCache.loadAppConfig().ads)
        }

    }


    fun initViews() {}

    override fun lazyLoad() {}

    /**
     * Releases the held ad and dismisses any open dialog before base teardown.
     */
    override fun onDestroy() {
        adData?.destroy()
        DialogUtil.dismiss(dialog)
        super.onDestroy()
    }


    private fun loadAd() {
        //频控
        if (System.currentTimeMillis() - lastLoadTime < 60000) {
            return
        }
        nativeAD = NativeUnifiedAD(
            context,
            TxAdUtils.pickRandomId(Constants.slotKeyO),
            object : NativeADUnifiedListener {
                override fun onADLoaded(list: MutableList<NativeUnifiedADData>?) {
                    if (list.isNullOrEmpty())
                        return
                    lastLoadTime = System.currentTimeMillis()
                    adData?.destroy()
                    // Keeps only the first ad of the batch and destroys the previous one before
                    // replacing it.
                    adData = list[0]
                    // Only an ad that implements IBidding gets a win notification, carrying its
                    // own ecpm.
                    adData.takeIf { it is IBidding }?.sendWinNotification(adData!!.ecpm)
                    // Kotlin evaluates arguments left to right, so reading nativeAdContainer first
                    // runs its lazy initializer, which assigns adImageView and adTextView before
                    // they are read.
                    bindAdViews(
                        adData!!,
                        nativeAdContainer, adImageView, adTextView
                    )
                    showBanners(AppConfigCache.loadAppConfig().ads)
                    // viewLifecycleOwner throws when the fragment has no view, so load is skipped
                    // in that case.
                    if (view != null) load()

                }

                override fun onNoAD(adError: AdError) {
                    LogUtils.error(adError.errorCode.toString() + ";;" + adError.errorMsg)
                }
            })
        // Requests a single ad; the result arrives later through the listener above.
        nativeAD!!.loadData(1)

    }

    fun load() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers
            .IO) {
            try {
                // VIP 且未登录时不请求
                if (UserCache.isVipActive() && !UserCache.isLoggedIn()) {
                    return@launch
                }
                // 已请求过则不再重复请求
                if (LoadCache.getRequestLoadTime() != 0L) {
                    return@launch
                }
                // 加载远程配置
                UseCase.get(ConfigService::class.java).load().subscribe()
                // The timestamp is stored as soon as the request is subscribed, not when it
                // completes, so later calls stop at the check above even if this request fails.
                LoadCache.setRequestLoadTime()
            } catch (e: Exception) {
                // Errors are only printed; if one is thrown before the timestamp is set, a later
                // call can try again.
                e.printStackTrace()
            }
        }
    }

    private fun onVisibilityChanged(visible: Boolean) {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hide or show in a fragment transaction is passed on as the inverse visibility flag.
        onVisibilityChanged(!hidden)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Every resume tries to load an ad, subject to the one-minute guard in loadAd.
        loadAd()
    }

}
