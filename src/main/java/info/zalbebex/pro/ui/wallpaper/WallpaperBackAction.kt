/*
 * Dispatch depends only on searchVisible, so a non-empty query with search hidden is left as it is
 * and onBack runs.
 */
package info.zalbebex.pro.ui.wallpaper

import kotlin.Unit

internal class WallpaperBackAction(
    private val model: WallpaperViewModel,
    private val onBack: () -> Unit
) : () -> Unit {
    // 搜索激活：返回按钮关闭搜索模式并清空关键词；否则调用外层 onBack 退出页面
    override fun invoke() {
        if (model.searchVisible.value) {
            model.searchVisible.value = false
            model.query.value = ""
        } else {
            onBack()
        }
    }
}
