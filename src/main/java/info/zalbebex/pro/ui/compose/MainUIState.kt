/*
 * Holds the main screen's update-notice visibility and text, plus TV-mode and UI-readiness flags;
 * the defaults describe a hidden notice.
 */
package info.zalbebex.pro.ui.compose

// Compose 状态管理模型
// 用于描述主界面应该展示什么、以及处于哪种模式
data class MainUIState(
    val isUpdateVisible: Boolean = false,
    val updateText: String = "动漫更新通知服务未开启",
    val isTvMode: Boolean = false,
    val isUiFullyReady: Boolean = false
) {
    /**
     * 返回更新提示文本
     */
    fun getUpdateMessage(): String {
        // Returns the stored text unchanged, even when isUpdateVisible is false.
        return updateText
    }
}
