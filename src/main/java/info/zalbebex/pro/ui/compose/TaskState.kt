/*
 * Immutable state for a task screen: total score, hint texts, a banner flag and video-ad counters,
 * with a reward default of 50 for lifetime VIPs, otherwise 30.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.util.cache.UserCache

data class TaskState(
    val totalScore: Int = 0,
    val adTaskHint: String = "随机获取积分",
    val videoAdHint: String = "观看结束后可获取50积分",
    private val wxPublicName: String = "示例号",
    val isBannerVisible: Boolean = false,
    val videoWatchedCount: Int = 0,
    val videoMaxCount: Int = 5,
    val videoRewardScore: Int = if (UserCache.isLifetimeVip()) 50 else 30,
    val videoCooldownSeconds: Int = 0,
) {
    /**
     * Read-only public access to the private name field.
     */
    val wxPublicNameValue: String
        get() = wxPublicName
}
