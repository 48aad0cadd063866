package info.zalbebex.pro.ui.wallpaper

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Live wallpapers: top bar with back and search, one page per category, the search results while
 * searching, and a full-screen preview of the tapped wallpaper whose "下载" hands its video url to
 * onDownloadClick.
 */
@Composable
fun WallpaperScreen(
    viewModel: WallpaperViewModel,
    onBackClick: () -> Unit,
    onDownloadClick: (String) -> Unit,
) {
    val pagerState = rememberPagerState(pageCount = { viewModel.categories.size })
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val selected = remember { mutableStateOf<WallpaperItem?>(null) }

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            WallpaperBackButton(viewModel, onBackClick).invoke()
            Box(Modifier.weight(1f)) { WallpaperTopBarAnimation(viewModel, focusManager).invoke() }
            WallpaperSearchButton(viewModel).invoke(this)
        }
        val query = viewModel.query.value
        if (viewModel.searchVisible.value && query.isNotEmpty()) {
            // Search results are kept under the query as keyword.
            SmartLazyGrid(
                items = viewModel.itemsByKeyword[query] ?: emptyList(),
                isLoading = viewModel.loadingByKeyword[query] ?: false,
                isError = viewModel.errorByKeyword[query] ?: false,
                hasMore = viewModel.hasMoreByKeyword[query] ?: true,
                onRetry = WallpaperReloadAction(viewModel, query),
                onLoadMore = WallpaperLoadMoreAction(viewModel, query),
                columns = StaggeredGridCells.Fixed(2),
                itemContent = { _, item ->
                    WallpaperCard(item = item, onClick = WallpaperSelectAction(item, selected))
                }
            )
        } else {
            TabRow(
                selectedTabIndex = pagerState.currentPage,
                containerColor = Color.Black,
                indicator = { positions -> WallpaperTabIndicator(pagerState).invoke(positions) }
            ) {
                WallpaperTabs(viewModel, pagerState, scope)
            }
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                val keyword = viewModel.categories[page]
                LaunchedEffect(keyword) {
                    if (viewModel.itemsByKeyword[keyword].isNullOrEmpty()) viewModel.loadData(keyword)
                }
                WallpaperPage(viewModel, selected, page)
            }
        }
    }

    selected.value?.let { item ->
        WallpaperPreview(
            item = item,
            onClose = { selectWallpaper(selected, null) },
            onDownload = { onDownloadClick(item.video_url) }
        )
    }
}

/** One wallpaper in the grid: its picture and name. */
@Composable
fun WallpaperCard(item: WallpaperItem, onClick: () -> Unit) {
    Column(modifier = Modifier.padding(4.dp).clickable(onClick = onClick)) {
        Card(modifier = Modifier.fillMaxWidth().aspectRatio(9f / 16f), shape = RoundedCornerShape(8.dp)) {
            ZalbebexImage(model = item.phone_img_url, url = item.name, modifier = Modifier.fillMaxSize())
        }
        Text(
            text = item.name,
            color = Color.White,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

/**
 * Full-screen picture of a wallpaper. "预览桌面效果" hides the buttons until the picture is tapped.
 */
@Composable
private fun WallpaperPreview(item: WallpaperItem, onClose: () -> Unit, onDownload: () -> Unit) {
    val controlsVisible = remember(item.id) { mutableStateOf(true) }
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable { setControlsVisible(controlsVisible, true) }
        ) {
            ZalbebexImage(model = item.phone_img_url, url = item.name, modifier = Modifier.fillMaxSize())
            if (isControlsVisible(controlsVisible)) {
                IconButton(onClick = onClose, modifier = Modifier.statusBarsPadding().padding(8.dp)) {
                    ComposableSingletonsWallpaperScreenKt.closeIcon()
                }
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Button(
                        onClick = onDownload,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = MyTheme.colors.primary),
                        content = ComposableSingletonsWallpaperScreenKt.downloadButtonText
                    )
                    OutlinedButton(
                        onClick = { setControlsVisible(controlsVisible, false) },
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsWallpaperScreenKt.previewButtonText
                    )
                }
            }
        }
    }
}
