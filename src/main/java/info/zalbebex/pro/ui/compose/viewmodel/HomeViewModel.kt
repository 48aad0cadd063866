package info.zalbebex.pro.ui.compose.viewmodel

import android.app.Activity
import android.widget.ImageView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privenix.core.utils.LogUtils
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import info.zalbebex.pro.Constants
import info.zalbebex.pro.mvp.model.entity.Banner
import info.zalbebex.pro.ui.compose.HomeUIState
import info.zalbebex.pro.util.TxAdUtils
import info.zalbebex.pro.util.cache.AppConfigCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    private val mutableUiState = MutableStateFlow(HomeUIState())
    val uiState = mutableUiState.asStateFlow()
    private var adData: NativeUnifiedADData? = null
    private var lastLoadTime: Long = 0

    init {
        // Loads the cached config once per instance, off the main thread. A null config or null
        // ads gives an empty banner list.
        viewModelScope.launch(Dispatchers.IO) {
            val appConfig = AppConfigCache.loadAppConfig()
            updateBanners(appConfig?.ads)
            // The one-shot config request of the home.
            loadConfig()
        }
    }

    /**
     * The home's native ad, asked for on every resume but not within 60 s of the last load that
     * filled; a no fill only logs, so the next resume asks again. A filled ad replaces the held one
     * and is bound into a container of its own, as the legacy HomeFragment did; the banners and
     * the config request are already done by init.
     */
    fun loadAd(activity: Activity) {
        if (System.currentTimeMillis() - lastLoadTime < 60000) {
            return
        }
        NativeUnifiedAD(activity, TxAdUtils.pickRandomId(Constants.slotKeyO), object : NativeADUnifiedListener {
            override fun onADLoaded(list: MutableList<NativeUnifiedADData>?) {
                if (list.isNullOrEmpty())
                    return
                val ad = list[0]
                lastLoadTime = System.currentTimeMillis()
                adData?.destroy()
                adData = ad
                ad.sendWinNotification(ad.ecpm)
                // Its picture view, in a container that (as in the fragment) no screen shows.
                val image = ImageView(activity)
                ad.bindAdToView(activity, NativeAdContainer(activity).apply { addView(image) }, null, listOf(image))
                ad.bindImageViews(listOf(image), 0)
            }

            override fun onNoAD(adError: AdError) {
                LogUtils.error(adError.errorCode.toString() + ";;" + adError.errorMsg)
            }
        }).loadData(1)
    }

    fun updateBanners(banner: List<Banner>?) {
        // Copies into a new list so the state never shares the caller's list.
        val banners = banner?.toMutableList() ?: emptyList<Banner>().toMutableList()
        mutableUiState.update {
            it.copy(banners = banners)
        }
    }

    fun updateIndex(index:Int) {
        mutableUiState.update {
            it.copy(index = index)
        }
    }

    override fun onCleared() {
        adData?.destroy()
        super.onCleared()
    }

}
