/*
 * Holds app-wide Compose state for one native ad: whether it shows, its data, and whether it is
 * loading. The getters return the MutableState objects themselves, so callers can write them
 * directly.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.qq.e.ads.nativ.NativeUnifiedADData

/**
 * 全局广告管理对象
 *
 * 统一管理广告显示和状态
 */
object GlobalAdManager {

    // 广告显示状态
    private val _adShowing = mutableStateOf(false)
    val adShowing: MutableState<Boolean> get() = _adShowing

    // 广告数据
    private val _nativeAd = mutableStateOf<NativeUnifiedADData?>(null)
    val nativeAd: MutableState<NativeUnifiedADData?> get() = _nativeAd

    // 广告加载状态
    private val _adLoading = mutableStateOf(false)
    val adLoading: MutableState<Boolean> get() = _adLoading

    /**
     * 清除广告数据
     */
    fun clearAd() {
        // destroy runs before the reference is cleared, so it still reaches the old ad; adLoading
        // is left as it is.
        _nativeAd.value?.destroy()
        _nativeAd.value = null
        _adShowing.value = false
    }
}
