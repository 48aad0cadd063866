/*
 * Click handler bound to one WallpaperItem and the shared selection state, forwarding both to
 * selectWallpaper.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.runtime.MutableState

internal class WallpaperSelectAction(
    private val item: WallpaperItem,
    private val state: MutableState<WallpaperItem?>
) : () -> Unit {
    // 选择壁纸：将当前点击的壁纸项标记为选中状态
    override fun invoke() {
        selectWallpaper(state, item)
    }
}
