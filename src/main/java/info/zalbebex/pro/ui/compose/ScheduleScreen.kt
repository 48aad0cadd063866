package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.mvp.model.entity.WeekUpdate
import info.zalbebex.pro.ui.compose.util.SmartPagerTabRow
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.compose.viewmodel.ScheduleUiState
import info.zalbebex.pro.ui.compose.viewmodel.ScheduleViewModel
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.cache.SourceCache
import java.util.Calendar

private val weekTitles = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

/**
 * Weekly schedule: one page per weekday (today first shown), the source in the top bar opens the
 * source dialog, pull to reload.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleScreen(onBack: () -> Unit, model: ScheduleViewModel = viewModel()) {
    val uiState: State<ScheduleUiState> = model.state.collectAsState()
    // Monday = 0
    val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
    val pagerState = rememberPagerState(initialPage = today, pageCount = { weekTitles.size })

    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        TopAppBar(
            title = { Text("时间表") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                }
            },
            actions = {
                TextButton(onClick = { model.setError(true) }) {
                    Text(uiState.value.currentType, color = MyTheme.colors.primary)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MyTheme.colors.background)
        )
        SmartPagerTabRow(pagerState = pagerState, titles = weekTitles, containerColor = Color.Transparent)
        PullToRefreshBox(
            isRefreshing = uiState.value.isLoading,
            onRefresh = { model.loadSchedule() },
            modifier = Modifier.fillMaxSize()
        ) {
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                with(WeekPageContent(uiState)) { invoke(page) }
            }
        }
    }

    if (uiState.value.showSourceDialog) {
        // The home sources, without the picture page.
        val sources = SourceCache.getHomeItems().filter { it != "漫图" }
        AlertDialog(
            onDismissRequest = { model.setError(false) },
            confirmButton = { TextButton(onClick = { model.setError(false) }) { Text("取消") } },
            title = { Text("切换数据源") },
            text = {
                Column {
                    sources.forEach { source ->
                        Text(
                            text = source,
                            color = if (source == uiState.value.currentType) MyTheme.colors.primary else MyTheme.colors.onSurface,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { model.changeType(source) }
                                .padding(vertical = 12.dp)
                        )
                    }
                }
            }
        )
    }
}

/** The updates of one weekday as a grid (3 columns, 6 on wide screens). */
@Composable
fun WeekUpdateList(weekUpdateList: List<WeekUpdate>) {
    val context = LocalContext.current
    val columns = if (LocalConfiguration.current.screenWidthDp >= 600) 6 else 3
    if (weekUpdateList.isEmpty()) {
        Box(Modifier.fillMaxSize())
        return
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp)
    ) {
        items(weekUpdateList) { item ->
            WeekUpdateItemCell(item, WeekUpdateClickAction(context, item))
        }
    }
}

/** One weekly update: cover, title and latest chapter ("NEW" marks a new one). */
@Composable
fun WeekUpdateItemCell(item: WeekUpdate, onClick: () -> Unit) {
    Column(modifier = Modifier.padding(4.dp).clickable(onClick = onClick)) {
        Card(
            modifier = Modifier.fillMaxWidth().aspectRatio(0.75f),
            shape = RoundedCornerShape(6.dp),
            colors = CardDefaults.cardColors(containerColor = MyTheme.colors.surface)
        ) {
            ZalbebexImage(model = item.cover, url = item.title, modifier = Modifier.fillMaxSize())
        }
        Text(
            text = item.title ?: "",
            color = MyTheme.colors.onSurface,
            fontSize = 14.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
        Text(
            text = (if (item.isNew) "NEW " else "") + (item.chapter ?: ""),
            color = if (item.isNew) MyTheme.colors.primary else MyTheme.colors.onSurfaceVariant,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
