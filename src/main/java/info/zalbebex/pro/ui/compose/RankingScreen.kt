/*
 * Shows a five-tab ranking screen whose pages are filled from per-tab state held in a view model
 * flow. Each page looks up its tab key in that state map, asks the view model to fetch once when
 * the list is empty and idle, and shows the resulting wrapper items in a grid. Item wrappers
 * become ranking rows that open a detail page, and footer wrappers become a tap target that shows
 * a warning toast and opens the pay page. The tab row and the pager share one pager state, and the
 * top bar collapses through a nested-scroll behavior tied to the scaffold.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.ExperimentalMaterial3Api
import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.mvp.model.entity.Ranking
import info.zalbebex.pro.ui.activity.ScoreRankingActivity
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.compose.util.SmartPagerTabRow
import info.zalbebex.pro.ui.compose.viewmodel.RankingItemWrapper
import info.zalbebex.pro.ui.compose.viewmodel.RankingTabState
import info.zalbebex.pro.ui.compose.viewmodel.RankingViewModel
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper

/**
 * Hosts the app bar, the tab row and a pager of ranking grids; back navigation is delegated to the
 * caller through onBackClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RankingScreen(
    model: RankingViewModel = viewModel(),
    onBackClick: () -> Unit
) {
    // The 600dp width threshold picks the grid column count: an 800dp-wide screen gets 2 columns,
    // while a 411dp phone gets 1.
    val isWideScreen = LocalConfiguration.current.screenWidthDp >= 600
    val columns = if (isWideScreen) 2 else 1
    val context = LocalContext.current
    // Each pair holds the visible tab title first and the key second; the key indexes tabStates,
    // is passed to fetchData and decides the count label in RankingItemCell.
    val tabs = listOf(
        "播放" to "PLAY",
        "收藏" to "COLLECTION",
        "国漫" to "GUOMAN",
        "剧场" to "JUCHANG",
        "番组" to "FANZUJIHUA",
    )
    // The page count comes from the tab list, so adding a pair adds a page and a tab together.
    val pagerState = rememberPagerState { tabs.size }
    val coroutineScope = rememberCoroutineScope()
    // A map from tab key to that tab's list, loading and error state; each new emission recomposes
    // the pages.
    val tabStates by model.tabStates.collectAsState()

    // Attached to the scaffold's nested scroll below, so scrolling a grid hides or reveals the top
    // bar.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MyTheme.colors.background)
                    .statusBarsPadding()
            ) {
                TopAppBar(
                    title = { rankingTopBarTitle() },
                    navigationIcon = {
                        IconButton(onClick = onBackClick) {
                            BackIcon()
                        }
                    },
                    actions = {
                        IconButton(onClick = {
                            context.startActivity(Intent(context, ScoreRankingActivity::class.java).putExtra("current", 2))
                        }) {
                            rankingActionIcon()
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        scrolledContainerColor = Color.Transparent
                    ),
                    scrollBehavior = scrollBehavior
                )

                // Shares pagerState with the HorizontalPager, so tapping a tab and swiping a page
                // stay in sync.
                SmartPagerTabRow(
                    pagerState = pagerState,
                    titles = tabs.map { it.first },
                    containerColor = Color.Transparent
                )
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                val tabKey = tabs[page].second
                // A tab with no entry yet is drawn from a default RankingTabState until the view
                // model publishes one.
                val state = tabStates[tabKey] ?: RankingTabState()

                // Keyed on the tab key, this effect runs when a page enters composition. It
                // fetches only when the list is empty and nothing is loading, so returning to an
                // already loaded tab does not refetch it.
                LaunchedEffect(tabKey) {
                    if (state.dataList.isEmpty() && !state.isLoading) {
                        model.fetchData(tabKey)
                    }
                }

                // The loading flag drives both the refresh and load-more indicators. With hasMore
                // fixed to false the grid never pages, so only a pull-to-refresh calls fetchData
                // again.
                SmartLazyGrid(
                    items = state.dataList,
                    isRefreshing = state.isLoading,
                    isLoadingMore = state.isLoading,
                    isError = state.isError,
                    hasMore = false,
                    onRefresh = { model.fetchData(tabKey) },
                    columns = StaggeredGridCells.Fixed(columns),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp),
                    itemContent = { _, item ->
                        when (item) {
                            is RankingItemWrapper.Item -> {
                                RankingItemCell(item.ranking, tabKey) {
                                    // Opens the detail page for this entry using its title and
                                    // url.
                                    UIHelper.openAnimeDetail(context as Activity, item.ranking.title, item.ranking.url)
                                }
                            }
                            is RankingItemWrapper.Footer -> {
                                RankingFooterCell {
                                    // Shows the warning toast first and then opens the pay page.
                                    ToastComponent.showWarn("抱歉, 该功能暂为会员功能, 请激活后使用!")
                                    UIHelper.openPayPage(context)
                                }
                            }
                            else -> {}
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws one ranking row: a fixed-size cover slot on the left, then the title, an optional status
 * and an optional count whose label depends on the tab key passed as type.
 */
@Composable
fun RankingItemCell(item: Ranking, type: String, onClick: () -> Unit) {
    // The cover slot keeps its 60dp width even without a cover; this flag only drops the image and
    // the text column's 5dp start padding.
    val hasCover = !item.cover.isNullOrEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 5.dp)
                .width(60.dp)
                .height(79.2.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            if (hasCover) {
                ZalbebexImage(
                    model = item.cover,
                    url = item.title,
                    modifier = Modifier.fillMaxSize(),
                    scale = ContentScale.Crop
                )
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = if (hasCover) 5.dp else 0.dp)
                .padding(top = 3.dp)
        ) {
            // The title is limited to two lines and ends in an ellipsis when longer.
            Text(
                text = item.title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                lineHeight = 22.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            Spacer(modifier = Modifier.height(5.dp))

            // The status line is skipped when it is null or empty, so it takes no space.
            if (!item.status.isNullOrEmpty()) {
                Text(
                    text = item.status,
                    color = Color(0xFF666666),
                    fontSize = 12.sp
                )
            }

            // Zero or negative counts show no line. For a count of 1200, "PLAY" gives "1200 次播放",
            // "COLLECTION" gives "1200 人收藏", and each other tab key uses the "人喜欢" suffix.
            if (item.count > 0) {
                val countText = when (type) {
                    "PLAY" -> "${item.count} 次播放"
                    "COLLECTION" -> "${item.count} 人收藏"
                    else -> "${item.count} 人喜欢"
                }
                Text(
                    text = countText,
                    color = Color(0xFF666666),
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Draws the full-width, centered footer prompt; the whole row is clickable and forwards taps to
 * onClick.
 */
@Composable
fun RankingFooterCell(onClick: () -> Unit) {
    Text(
        text = "继续查看剩余200+热番",
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
}
