/*
 * Top-bar action that reads searchVisible while composing and draws the search icon button only
 * while it is false. Clicking runs WallpaperSearchAction, which sets the flag, so the button is
 * gone once this composable runs again.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Row actions 顶部栏搜索按钮：仅在搜索框未展开时显示
internal class WallpaperSearchButton(
    private val model: WallpaperViewModel
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        if (!model.searchVisible.value) {
            IconButton(
                onClick = WallpaperSearchAction(model)
            ) {
                Icon(Icons.Default.Search, contentDescription = "发现壁纸", tint = Color.White)
            }
        }
    }
}
