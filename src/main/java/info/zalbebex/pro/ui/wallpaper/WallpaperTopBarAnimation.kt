/*
 * Swaps the top bar content with an animated transition whenever searchVisible changes.
 * AnimatedContent passes each target boolean and its own scope to a new WallpaperTopBarContent,
 * which shares this model and focusManager.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager

// @Composable 顶栏动画过渡：在普通标题和搜索输入框之间切换
internal class WallpaperTopBarAnimation(
    private val model: WallpaperViewModel,
    private val focusManager: FocusManager
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AnimatedContent(
            targetState = model.searchVisible.value,
            label = "TopBar",
            content = { isSearch -> WallpaperTopBarContent(model, focusManager).invoke(this, isSearch) }
        )
    }
}
