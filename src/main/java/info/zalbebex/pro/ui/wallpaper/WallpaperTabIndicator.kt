package info.zalbebex.pro.ui.wallpaper

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import info.zalbebex.pro.ui.theme.MyTheme

internal class WallpaperTabIndicator(
    private val pagerState: PagerState
) : @Composable (List<TabPosition>) -> Unit {
    @Composable
    override fun invoke(tabPositions: List<TabPosition>) {
        // When currentPage is not below the tab count, for example currentPage = 3 with 3 tabs, no indicator is
        // drawn, so the lookup below stays in range.
        if (pagerState.currentPage < tabPositions.size) {
            TabRowDefaults.SecondaryIndicator(
                modifier = with(TabRowDefaults) {
                    // currentPage is read again here. The guard above holds only if it returns the same
                    // value both times.
                    Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage])
                }.padding(horizontal = 24.dp)
                    .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)),
                height = 3.dp,
                color = MyTheme.colors.primary
            )
        }
    }
}
