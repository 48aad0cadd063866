/*
 * Emits one Tab per view-model category and styles the tab whose index equals the pager's current
 * page. A tap only launches an animated scroll in the given scope, so the highlight changes when
 * the pager's current page changes, not on the click itself.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import info.zalbebex.pro.ui.theme.MyTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tab栏组件
 */
@Composable
fun WallpaperTabs(
    viewModel: WallpaperViewModel,
    pagerState: PagerState,
    scope: CoroutineScope
) {
    // Tab indexes match the page indexes that WallpaperPage uses to look up categories.
    viewModel.categories.forEachIndexed { index, title ->
        val isSelected = pagerState.currentPage == index
        Tab(
            selected = isSelected,
            onClick = {
                scope.launch {
                    pagerState.animateScrollToPage(index)
                }
            },
            text = {
                Text(
                    text = title,
                    color = if (isSelected) MyTheme.colors.primary else Color.Gray,
                    fontSize = if (isSelected) 16.sp else 15.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                )
            },
        )
    }
}
