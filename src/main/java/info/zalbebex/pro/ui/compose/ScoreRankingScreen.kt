package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.mvp.model.entity.ScoreRanking
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.util.SmartPagerTabRow
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.compose.viewmodel.ScoreRankingItemWrapper
import info.zalbebex.pro.ui.compose.viewmodel.ScoreRankingViewModel
import info.zalbebex.pro.ui.compose.viewmodel.ScoreTabState
import info.zalbebex.pro.ui.theme.MyTheme

/** Sign-in, score and play rankings, one tab each; initialTab picks the tab shown first. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScoreRankingScreen(initialTab: Int, onBack: () -> Unit, model: ScoreRankingViewModel = viewModel()) {
    val tabs = listOf("签到榜" to "SIGN", "积分榜" to "SCORE", "观看榜" to "PLAY")
    val pagerState = rememberPagerState(initialPage = initialTab.coerceIn(0, tabs.size - 1), pageCount = { tabs.size })
    val tabStates by model.tabStates.collectAsState()

    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        TopAppBar(
            title = { Text("排行榜") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MyTheme.colors.background)
        )
        SmartPagerTabRow(pagerState = pagerState, titles = tabs.map { it.first }, containerColor = Color.Transparent)
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            val type = tabs[page].second
            val state = tabStates[type] ?: ScoreTabState()
            LaunchedEffect(type) {
                if (state.dataList.isEmpty() && !state.isLoading) model.fetchData(type)
            }
            SmartLazyGrid(
                items = state.dataList,
                isLoading = state.isLoading,
                isError = state.isError,
                hasMore = false,
                onRefresh = { model.fetchData(type) },
                contentPadding = PaddingValues(vertical = 8.dp),
                itemContent = { _, row ->
                    when (row) {
                        is ScoreRankingItemWrapper.Item -> ScoreRankingRow(row.index, row.result)
                        is ScoreRankingItemWrapper.Footer -> Text(
                            text = row.total,
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            color = MyTheme.colors.onSurfaceVariant,
                            fontSize = 13.sp
                        )
                    }
                }
            )
        }
    }
}

/** Place, avatar, name and the figure the ranking is about (date, score, plays, sign-ins). */
@Composable
private fun ScoreRankingRow(index: Int, item: ScoreRanking) {
    val detail = when {
        item.signCount != null -> "累计打卡${item.signCount}天"
        item.count != null -> "观看了约${item.count}集动漫"
        else -> item.sign ?: ""
    }
    val value = when {
        !item.createTime.isNullOrEmpty() -> item.createTime
        item.score != null -> item.score.toString()
        else -> ""
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Two digits, the top three in red: 01, 02 ... 10.
        Text(
            text = if (index < 9) "0${index + 1}" else "${index + 1}",
            color = if (index <= 2) Color(0xFFE53935) else MyTheme.colors.hintText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(32.dp)
        )
        Box(Modifier.size(40.dp).clip(CircleShape)) {
            ZalbebexImage(model = item.avatar, url = item.nickname, modifier = Modifier.fillMaxSize())
        }
        Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(text = item.nickname ?: "", color = MyTheme.colors.onSurface, fontSize = 15.sp)
            if (detail.isNotEmpty()) {
                Text(text = detail, color = MyTheme.colors.onSurfaceVariant, fontSize = 12.sp)
            }
        }
        Text(text = value, color = MyTheme.colors.onSurfaceVariant, fontSize = 13.sp)
    }
}
