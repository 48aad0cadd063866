/*
 * Composable white back arrow whose click handler is a WallpaperBackAction over the same model and
 * onBack, so the button adds no back logic of its own. A fresh action object is created on every
 * recomposition.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// @Composable 返回按钮：点击后返回上一页，搜索模式下先关闭搜索
internal class WallpaperBackButton(
    private val model: WallpaperViewModel,
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = WallpaperBackAction(model, onBack)
        ) {
            Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = Color.White)
        }
    }
}
