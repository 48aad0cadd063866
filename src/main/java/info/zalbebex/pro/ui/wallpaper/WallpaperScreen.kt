package info.zalbebex.pro.ui.wallpaper

import android.app.Activity
import android.view.TextureView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.theme.MyTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Live wallpapers: top bar with back and search, one page per category, the search (category names
 * as suggestions while nothing is typed, else the results of the query) and a full-screen preview
 * of the tapped wallpaper whose "下载" hands its video url to onDownloadClick.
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

    Box(modifier = Modifier.fillMaxSize()) {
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
            if (viewModel.searchVisible.value && query.isEmpty()) {
                // Tapping a suggestion searches it.
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    viewModel.categories.forEach { text ->
                        SuggestionChip(
                            onClick = SuggestionClickAction(viewModel::search, text),
                            label = { Text(text, color = Color.White) }
                        )
                    }
                }
            } else if (viewModel.searchVisible.value) {
                // Search results are kept under the query as keyword.
                SmartLazyGrid(
                    items = viewModel.itemsByKeyword[query] ?: emptyList(),
                    isLoading = viewModel.loadingByKeyword[query] ?: false,
                    isLoadingMore = viewModel.loadMoreState.value,
                    isError = viewModel.errorByKeyword[query] ?: false,
                    hasMore = viewModel.hasMoreByKeyword[query] ?: true,
                    onRetry = WallpaperReloadAction(viewModel, query),
                    onLoadMore = WallpaperLoadMoreAction(viewModel, query),
                    columns = StaggeredGridCells.Fixed(2),
                    itemContent = { index, item -> WallpaperItemContent(selected).invoke(index, item) }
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
                    // First load of a category; tried again once a load of another page has ended,
                    // as the view model takes one refresh at a time.
                    LaunchedEffect(keyword, viewModel.loadingState.value, viewModel.loadMoreState.value) {
                        if (viewModel.itemsByKeyword[keyword] == null && viewModel.errorByKeyword[keyword] != true) {
                            WallpaperReloadAction(viewModel, keyword).invoke()
                        }
                    }
                    WallpaperPage(viewModel, selected, page)
                }
            }
        }

        selected.value?.let { item ->
            key(item.id) {
                WallpaperPreview(
                    item = item,
                    onClose = { selectWallpaper(selected, null) },
                    onDownload = { onDownloadClick(item.video_url) }
                )
            }
        }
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
 * Full-screen preview of a wallpaper: its video plays in a loop over the picture, with the system
 * bars hidden. The controls (close, clock, "下载", "预览桌面效果") hide on "预览桌面效果" and come back
 * on a tap.
 */
@OptIn(UnstableApi::class)
@Composable
private fun WallpaperPreview(item: WallpaperItem, onClose: () -> Unit, onDownload: () -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val controlsVisible = remember { mutableStateOf(true) }
    val clock = remember { mutableStateOf(System.currentTimeMillis()) }
    val player = remember {
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(VideoCacheManager.createDataSourceFactory(context)))
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(item.video_url))
                repeatMode = Player.REPEAT_MODE_ONE
                playWhenReady = true
                prepare()
            }
    }
    // Pauses with the screen and plays again on resume; released when the preview closes.
    DisposableEffect(player, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) player.pause()
            if (event == Lifecycle.Event.ON_RESUME) player.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        VideoPlayerDisposable(lifecycleOwner, observer, player)
    }
    // Hides the system bars while the preview is shown.
    val window = (context as? Activity)?.window
    DisposableEffect(window) {
        val ref = Ref.ObjectRef<WindowInsetsControllerCompat?>()
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            ref.element = WindowCompat.getInsetsController(window, view).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        WindowDisposable(window, ref)
    }
    LaunchedEffect(controlsVisible.value) { tickClockWhileControlsVisible(controlsVisible, clock) }
    BackHandler(onBack = onClose)

    // Taps end here, so they do not reach the list under the preview.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) { detectTapGestures(onTap = TapOffsetHandler) }
    ) {
        ZalbebexImage(model = item.phone_img_url, url = item.name, modifier = Modifier.fillMaxSize())
        AndroidView(
            factory = { TextureView(it).also(player::setVideoTextureView) },
            modifier = Modifier.fillMaxSize()
        )
        if (isControlsVisible(controlsVisible)) {
            IconButton(onClick = onClose, modifier = Modifier.statusBarsPadding().padding(8.dp)) {
                ComposableSingletonsWallpaperScreenKt.closeIcon()
            }
            Text(
                text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(clock.value)),
                color = Color.White,
                fontSize = 56.sp,
                modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 72.dp)
            )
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
                    onClick = HideControlsAction(controlsVisible),
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsWallpaperScreenKt.previewButtonText
                )
            }
        } else {
            // Without controls the whole preview is the wallpaper; a tap brings them back.
            Box(
                Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = ShowControlsAction(controlsVisible)
                    )
            )
        }
    }
}
