/*
 * Holds reusable composable lambdas for the wallpaper screen's icons and button labels. They are
 * object properties, so each lambda is created once and the same instance can be passed into a
 * slot. The icon lambdas are tinted white, and the label lambdas take a RowScope receiver so they
 * fit button content slots.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsWallpaperScreenKt {

    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }

    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = "搜索", tint = Color.White)
    }

    /**
     * Draws nothing, for a slot that needs a composable but should stay empty.
     */
    val placeholder: @Composable () -> Unit = { }

    val retryButtonText: @Composable RowScope.() -> Unit = { Text("点击重试") }

    /**
     * Shows the back arrow rather than a close glyph, with its own content description.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = "关闭",
            tint = Color.White
        )
    }

    val downloadButtonText: @Composable RowScope.() -> Unit =
        { Text("下载", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }

    val previewButtonText: @Composable RowScope.() -> Unit =
        { Text("预览桌面效果", fontSize = 15.sp) }
}
