package info.zalbebex.pro.ui.compose.util

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.ui.theme.MyTheme
import kotlinx.coroutines.launch

/**
 * Scrollable tab row bound to a pager: it follows the pager's page and a tap scrolls the pager to
 * the tapped page.
 */
@Composable
fun SmartPagerTabRow(
    pagerState: PagerState,
    titles: List<String>,
    containerColor: Color,
    modifier: Modifier = Modifier,
) {
    if (titles.isEmpty()) return
    val scope = rememberCoroutineScope()
    val selected = pagerState.currentPage.coerceIn(0, titles.size - 1)
    ScrollableTabRow(
        selectedTabIndex = selected,
        modifier = modifier,
        containerColor = containerColor,
        edgePadding = 8.dp,
        divider = {},
        indicator = { positions ->
            if (selected < positions.size) {
                TabRowDefaults.SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(positions[selected]),
                    color = MyTheme.colors.primary
                )
            }
        }
    ) {
        titles.forEachIndexed { index, title ->
            val isSelected = index == selected
            Tab(
                selected = isSelected,
                onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                text = {
                    Text(
                        text = title,
                        fontSize = if (isSelected) 16.sp else 14.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        color = if (isSelected) MyTheme.colors.primary else MyTheme.colors.onSurfaceVariant
                    )
                }
            )
        }
    }
}
