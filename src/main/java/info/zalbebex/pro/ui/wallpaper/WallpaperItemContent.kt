/*
 * Item slot content taking an index and a WallpaperItem; it renders a WallpaperCard whose click
 * hands that item and the shared nullable selection state to selectWallpaper.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class WallpaperItemContent(
    private val state: MutableState<WallpaperItem?>
) : @Composable (Int, WallpaperItem) -> Unit {
    @Composable
    override fun invoke(index: Int, item: WallpaperItem) {
        // 点击回调按壁纸项缓存
        val itemClickAction = remember(item) { WallpaperSelectAction(item, state) }
        WallpaperCard(item = item, onClick = itemClickAction)
    }
}
