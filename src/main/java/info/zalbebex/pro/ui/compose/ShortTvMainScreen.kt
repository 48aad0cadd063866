/*
 * Shows short-video lists as swipeable tabs, in either a category mode or a search mode.
 * ShortTvMainScreen keeps the search state and picks which pager state drives the HorizontalPager.
 * For each page it builds a key and passes it to ShortTvListContent. That composable reads the
 * per-key lists and flags from the shared ShortTvViewModel and asks it to load first or later
 * pages. Lifecycle resumes are forwarded to the view model, and a nested-scroll listener slides
 * the continue bar in and out by scroll direction.
 */
package info.zalbebex.pro.ui.compose

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel
import info.zalbebex.pro.ui.compose.util.SmartPagerTabRow
import info.zalbebex.pro.ui.theme.MyTheme

// 列表内容
@Composable
fun ShortTvListContent(viewModel: ShortTvViewModel, currentKey: String) {
    val context = LocalContext.current
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Widths strictly above 600 dp get four columns, so 720 gives 4 while 411 or exactly 600 gives
    // 2.
    val columns = if (screenWidthDp > 600) 4 else 2

    val isError = viewModel.errorByKeyword[currentKey] ?: false
    // A key shown for the first time loads its first page; the grid only asks for later pages.
    LaunchedEffect(currentKey) {
        if (viewModel.itemsByKeyword[currentKey].isNullOrEmpty()) viewModel.loadData(currentKey)
    }
    Box(modifier = Modifier.fillMaxSize()) {
        val items = viewModel.itemsByKeyword[currentKey] ?: emptyList()
        // The error state only replaces the grid when nothing is loaded for this key; a failed
        // later page keeps the items already shown.
        val isEmpty = isError && items.isEmpty()
        // Refresh and load-more flags are single screen-wide states, so every page sees the same
        // values; only the initial-loading flag is looked up per key.
        val isRefreshing = viewModel.loadingState.value
        val isLoadingMore = viewModel.loadMoreState.value
        val isCurrentInitialLoading = viewModel.loadingByKeyword[currentKey] ?: false
        // A key with no entry yet counts as having more, so the grid may ask for further pages
        // until the view model records otherwise.
        val hasMore = viewModel.hasMoreByKeyword[currentKey] ?: true

        // Retry reloads the key from its first page, while load-more passes isLoadMore = true so
        // the view model fetches the next page.
        SmartLazyGrid(
            items = items,
            columns = StaggeredGridCells.Fixed(columns),
            contentPadding = PaddingValues(8.dp),
            isError = isEmpty,
            isRefreshing = isRefreshing,
            isLoadingMore = isLoadingMore,
            isLoading = isCurrentInitialLoading,
            hasMore = hasMore,
            onRetry = { viewModel.loadData(currentKey) },
            onLoadMore = { viewModel.loadData(currentKey, isLoadMore = true) }
        ) { _, item ->
            ShortTvCard(
                item = item,
                onClick = { viewModel.onItemClick(item, context) }
            )
        }
    }
}


/**
 * The title fills the category-mode app bar, type is only compared with "fq_comics" to hide the
 * continue bar, and onBackClick is wired only to the category-mode back arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShortTvMainScreen(
    title: String,
    type: String,
    viewModel: ShortTvViewModel = viewModel(),
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // --- 1. 状态定义 ---
    var isSearchActive by remember { mutableStateOf(false) }
    // inputText follows every keystroke, but searchQuery changes only when the keyboard's search
    // action fires, so page keys and loads change on submit, not while typing.
    var inputText by remember { mutableStateOf("") }
    var searchQuery by remember { mutableStateOf("") }
    // Written by the nested-scroll connection below and read by the continue bar's
    // AnimatedVisibility.
    var isBottomVisible by remember { mutableStateOf(true) }

    // --- 2. 生命周期监听 ---
    // 获取当前的生命周期持有者（通常是当前的 Activity 或 Fragment）
    val lifecycleOwner = LocalLifecycleOwner.current

    // 使用 DisposableEffect 确保观察者在组件销毁时被正确移除
    DisposableEffect(lifecycleOwner) {
        // 创建观察者，监听生命周期事件
        val observer = LifecycleEventObserver { _, event ->
            // 切换到前台（ON_RESUME）时通知 ViewModel
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.onResume()
            }
        }

        // 将观察者添加到生命周期中
        lifecycleOwner.lifecycle.addObserver(observer)

        // 当 Composable 消失时（onDispose），自动移除观察者，防止内存泄漏
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // ----------------------------------------------

    // --- 3. 数据定义 ---
    // 随机取 8 个分类
    val normalCategories = remember { mutableListOf("重生", "穿越", "闪婚", "虐恋", "逆袭", "系统", "复仇", "霸总", "年代", "AI", "热血", "运动", "奇幻", "恐怖", "童年", "战斗", "青春", "魔法", "推理", "搞笑").shuffled().take(8) }
    // Each pair maps a tab label to a source id; only the id goes into a search page's key.
    val searchSources = listOf("七猫" to "dongman_fanqie", "百度" to "duanju_baidu", "围观" to "duanju_weiguan")

    // --- 4. Pager 状态定义 ---
    val normalPagerState = rememberPagerState(pageCount = { normalCategories.size })
    // Both pager states are remembered separately, so each mode keeps its own page position across
    // switches.
    val searchPagerState = rememberPagerState(pageCount = { searchSources.size })

    // For example, leaving search on its third tab returns to whichever category tab was last
    // shown, because the normal pager state was never touched.
    val activePagerState = if (isSearchActive) searchPagerState else normalPagerState
    val tabTitles = if (isSearchActive) searchSources.map { it.first } else normalCategories

    // --- 5. 返回键处理 ---
    BackHandler(enabled = isSearchActive) {
        // Clearing both texts means the next search opens with an empty field and no earlier query
        // in the page keys.
        isSearchActive = false
        inputText = ""
        searchQuery = ""
    }

    // --- 6. 滚动与布局监听 ---
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()

    // Remembered so one connection object survives recompositions; it writes the delegated state
    // directly.
    val fabNestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // A positive consumed y means the list moved toward its start and shows the bar, a
                // negative one hides it, and zero leaves it unchanged. Returning Offset.Zero takes
                // no scroll away from other parents.
                if (consumed.y != 0f) { isBottomVisible = consumed.y > 0 }
                return Offset.Zero
            }
        }
    }

    // Both connections are chained on the Scaffold, so the collapsing app bar and the bar toggle
    // each see the scrolls coming from the grids inside the pager.
    Scaffold(
        modifier = Modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .nestedScroll(fabNestedScrollConnection),
        topBar = {
            Column(
                modifier = Modifier.fillMaxWidth().background(MyTheme.colors.surface).statusBarsPadding()
            ) {
                // Only the category bar gets the enter-always scroll behavior; the search bar
                // stays fixed.
                if (!isSearchActive) {
                    TopAppBar(
                        title = { Text(title) },
                        modifier = Modifier.padding(bottom = 0.dp),
                        navigationIcon = {
                            IconButton(onClick = onBackClick) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                            }
                        },
                        actions = {
                            IconButton(onClick = { isSearchActive = true }) {
                                Icon(Icons.Filled.Search, contentDescription = null)
                            }
                        },
                        scrollBehavior = scrollBehavior,
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = Color.Transparent,
                            scrolledContainerColor = Color.Transparent
                        )
                    )
                    // 正常分类滑动
                    SmartPagerTabRow(
                        pagerState = normalPagerState,
                        titles = normalCategories,
                        containerColor = Color.Transparent
                    )
                } else {
                    val keyboardController = LocalSoftwareKeyboardController.current
                    // The requester is remembered inside the search branch, so each time search
                    // opens a new one is created and bound to the new field.
                    val focusRequester = remember { FocusRequester() }

                    // The key is always true in this branch, so this runs once each time the
                    // branch enters composition. A failed focus request is dropped and the field
                    // stays unfocused.
                    LaunchedEffect(isSearchActive) {
                        try {
                            focusRequester.requestFocus()
                        } catch (_: Exception) {
                        }
                    }

                    // Submitting copies inputText into searchQuery, which changes every search
                    // page's key, so each search list starts loading for the new query. The back
                    // arrow here resets the same state as the system back handler and also hides
                    // the keyboard.
                    TopAppBar(
                        title = {
                            TextField(
                                value = inputText,
                                onValueChange = { inputText = it },
                                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                                keyboardActions = KeyboardActions(onSearch = {
                                    searchQuery = inputText
                                    keyboardController?.hide()
                                })
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = {
                                keyboardController?.hide()
                                isSearchActive = false
                                inputText = ""
                                searchQuery = ""
                            }) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                    )

                    // 搜索分类滑动
                    SmartPagerTabRow(
                        pagerState = searchPagerState,
                        titles = searchSources.map { it.first },
                        containerColor = Color.Transparent
                    )
                }
            }
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The pager swaps state objects with the mode, so its page count and position follow
            // whichever tab row is showing.
            HorizontalPager(
                state = activePagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                val currentKey = if (isSearchActive) {
                    "${searchSources[page].second}&&&$searchQuery"
                } else {
                    // A search key joins the source id, "&&&" and the submitted query, while a
                    // category key is the category name itself. As a result, search results for
                    // different sources or queries never share a list.
                    normalCategories[page]
                }
                // All data lives in the view model's per-key maps, so a page scrolled away and
                // back reuses what was already loaded for its key.
                ShortTvListContent(viewModel, currentKey)
            }

            // 只有非搜索状态才显示 FAB
            if (!isSearchActive) {
                val isComicsPage: Boolean = type == "fq_comics"
                val currentVm = viewModel
                // Read through the state's value, so the bar appears as soon as the view model
                // records a last play.
                val showButton = currentVm.lastPlay.value != null


                if (!isComicsPage && showButton) {
                    // Offsets equal to the bar's own height make it slide fully below the bottom
                    // edge and back.
                    AnimatedVisibility(
                        visible = isBottomVisible,
                        modifier = Modifier.align(Alignment.BottomCenter),
                        enter = slideInVertically(initialOffsetY = { it }),
                        exit = slideOutVertically(targetOffsetY = { it })
                    ) {
                        // The bar only shows outside search mode, for types other than
                        // "fq_comics", once a last play exists.
                        ShortTvContinueBar(currentVm, context)
                    }
                }
            }
        }
    }
}
