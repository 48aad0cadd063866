package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.mvp.model.entity.Banner
import info.zalbebex.pro.ui.compose.util.BannerCarousel
import info.zalbebex.pro.ui.compose.util.SmartPagerTabRow
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Home tab: search bar, shortcut row, banners and one pager page per home source. Taps report an
 * action key (search, schedule, ranking, skit, resource, task, ai, web) through onAction; each page
 * is drawn by pageContent(name, isCurrentPage, headerPadding, nestedScroll).
 */
@Composable
fun HomeScreen(
    uiState: HomeUIState = HomeUIState(),
    tabs: List<String> = uiState.tabs,
    onTabChange: (Int) -> Unit = {},
    onAction: (String) -> Unit = {},
    bannerAction: (Banner) -> Unit = {},
    pageContent: @Composable (String, Boolean, () -> PaddingValues, NestedScrollConnection?) -> Unit = { _, _, _, _ -> },
) {
    val pagerState = rememberPagerState(
        initialPage = uiState.index.coerceIn(0, (tabs.size - 1).coerceAtLeast(0)),
        pageCount = { tabs.size }
    )
    LaunchedEffect(pagerState.currentPage) {
        onTabChange(pagerState.currentPage)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MyTheme.colors.background)
            .statusBarsPadding()
    ) {
        // Search bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 8.dp)
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(MyTheme.colors.surface)
                .clickable { onAction("search") }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Search, contentDescription = "搜索", tint = MyTheme.colors.hintText)
            Text(text = "搜索", color = MyTheme.colors.hintText, fontSize = 14.sp, modifier = Modifier.padding(start = 6.dp))
        }

        // Shortcuts
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            listOf(
                "时间表" to "schedule",
                "排行榜" to "ranking",
                "短剧" to "skit",
                "资源" to "resource",
                "任务" to "task",
                "AI" to "ai",
                "官网" to "web",
            ).forEach { (label, key) ->
                Text(
                    text = label,
                    color = MyTheme.colors.onSurface,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(MyTheme.colors.surface)
                        .clickable { onAction(key) }
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }

        if (uiState.banners.isNotEmpty()) {
            BannerCarousel(
                dataList = uiState.banners,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 8.dp)
                    .aspectRatio(2.4f)
                    .clip(RoundedCornerShape(8.dp))
            ) { banner ->
                Box(Modifier.fillMaxSize().clickable { bannerAction(banner) }) {
                    ZalbebexImage(model = banner.img, url = banner.title, modifier = Modifier.fillMaxSize())
                }
            }
        }

        SmartPagerTabRow(pagerState = pagerState, titles = tabs, containerColor = Color.Transparent)

        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().weight(1f),
            key = { tabs[it] }
        ) { page ->
            pageContent(tabs[page], pagerState.currentPage == page, { PaddingValues(0.dp) }, null)
        }
    }
}
