/*
 * Builds the short-video feed as one StateFlow list that mixes VideoItem and AdItem entries.
 * loadMoreData appends videos in batches of four. appendVideo counts them so that after adInterval
 * videos, when an Activity is available, loadAd requests one draw-feed ad and appends it
 * asynchronously. Ads held in the feed are destroyed when the ViewModel is cleared.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import info.zalbebex.pro.ui.compose.model.AdItem
import info.zalbebex.pro.ui.compose.model.FeedItem
import info.zalbebex.pro.ui.compose.model.VideoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShortVideoViewModel : ViewModel() {
    private val _feed = MutableStateFlow<List<FeedItem>>(emptyList())
    val feed: StateFlow<List<FeedItem>> = _feed.asStateFlow()

    /**
     * Counts videos appended since the last ad request; it is reset to zero only when an ad load
     * is started.
     */
    private var adCounter = 0
    private val adInterval = 5  // 每隔5个视频插入一个广告

    init {
        // The initial batch passes no Activity, so it cannot trigger an ad load.
        loadMoreData(null)  // 初始化时加载更多数据
    }

    // 追加视频
    private fun appendVideo(activity: Activity?) {
        val videos = feed.value.filterIsInstance<VideoItem>()
        // 已有该视频链接时不再追加
        if (videos.any { it.url == "https://your_video_url.mp4" }) {
            return
        }
        _feed.update { it + VideoItem(url = "https://your_video_url.mp4") }  // 生成新视频
        adCounter++  // 增加计数器

        // 每隔 adInterval 个视频插入广告
        if (adCounter >= adInterval && activity != null) {
            adCounter = 0  // 重置计数器
            loadAd(activity)
        }
    }

    // 加载广告
    private fun loadAd(activity: Activity) {
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)  // 创建广告实例
        val slot = AdSlot.Builder()
            .setCodeId("YOUR_DRAW_AD_CODE_ID")  // 广告位ID
            .setImageAcceptedSize(1080, 0)  // 设置广告尺寸
            .setAdCount(1)
            .build()

        adNative.loadDrawFeedAd(slot, object : TTAdNative.DrawFeedAdListener {
            override fun onDrawFeedAdLoad(ads: MutableList<TTDrawFeedAd>?) {
                // Only the first returned ad is used and a null or empty list adds nothing; the ad
                // lands at the end of the feed whenever the callback arrives.
                ads?.takeIf { it.isNotEmpty() }?.let {
                    val ad = it[0]
                    ad.setCanInterruptVideoPlay(true)
                    ad.setPauseIcon(null, 60)  // 设置广告暂停图标
                    _feed.update { current -> current + AdItem(ad = ad) }  // 追加广告
                }
            }

            override fun onError(code: Int, message: String?) {
                Log.e("DrawAd", "加载广告失败: $message")
            }
        })
    }

    // 在加载更多数据时调用
    fun loadMoreData(activity: Activity?) {
        viewModelScope.launch {
            repeat(4) {  // 每次加载4个视频
                appendVideo(activity)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // 清理所有广告资源
        feed.value.filterIsInstance<AdItem>().forEach { item ->
            item.ad.destroy()  // 销毁广告
        }
    }
}
