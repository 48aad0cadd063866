package info.zalbebex.pro.ui.compose.model

import com.bytedance.sdk.openadsdk.TTDrawFeedAd

/** One entry of the short-video feed: a video or a draw-feed ad. */
sealed class FeedItem

data class VideoItem(val url: String) : FeedItem()

data class AdItem(val ad: TTDrawFeedAd) : FeedItem()
