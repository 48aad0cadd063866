/*
 * Shows a paged, filterable grid of Anime records from a CategoryViewModel keyed by modeType, with
 * a filter panel laid over the top of the grid. The panel's measured height is stored in
 * filterContainerHeightPx and used as the grid's top padding. A nested-scroll connection moves the
 * panel through filterOffsetHeightPx: it slides off the top as the user scrolls up and returns as
 * they scroll down. Filter tabs call the view model's select methods. When any current filter
 * value changes, an effect shows the panel again and scrolls the grid to the top. Each tab row
 * keeps its own LazyListState and uses scrollToItemCentered to bring the selected tab to the
 * middle.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.mvp.model.entity.Anime
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.compose.viewmodel.CategoryViewModel
import info.zalbebex.pro.ui.compose.viewmodel.CategoryViewModelFactory
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The grid is always composed; expanded only decides when the first load is requested. The root
 * Box draws the grid column first and the filter Surface second, so the panel sits on top of the
 * list.
 */
@Composable
fun CategoryScreen(
    modeType: String,
    expanded: Boolean,
    itemClick: (Anime) -> Unit,
) {
    val context = LocalContext.current
    val density = LocalDensity.current // 用于 px -> dp 转换

    // The factory object is rebuilt on every recomposition, but viewModel(key = modeType) only
    // uses it when the store has no view model for that key, so each modeType keeps its own
    // instance and state.
    val factory = CategoryViewModelFactory(modeType)
    val viewModel: CategoryViewModel = viewModel(key = modeType, factory = factory)
    // Every read below goes through uiState.value, so a change to any field of the state
    // recomposes this screen.
    val uiState = viewModel.uiState.collectAsState()

    // 列表滚动状态
    val listState = rememberSaveable(saver = LazyGridState.Saver) {
        // Saved with LazyGridState.Saver so the grid's scroll position survives configuration
        // changes and state restoration.
        LazyGridState()
    }

    // 计算筛选栏高度（px）
    var filterContainerHeightPx by rememberSaveable { mutableFloatStateOf(0f) }
    // Ranges from -filterContainerHeightPx (panel fully hidden) to 0 (panel fully shown). It is
    // saved, so the panel comes back at the same slide position after recreation.
    var filterOffsetHeightPx by rememberSaveable { mutableFloatStateOf(0f) }

    // 关键：监听所有筛选参数的变化（currentType/category/year/month/area/sort）
    // Loads are not a key, so a load-more keeps the scroll position.
    // The first run in a composition is skipped, so a restored scroll position is kept.
    var skipFirstFilterReset by remember { mutableStateOf(true) }
    LaunchedEffect(
        uiState.value.currentType,
        uiState.value.currentCategory,
        uiState.value.currentYear,
        uiState.value.currentMonth,
        uiState.value.currentArea,
        uiState.value.currentSort,
    ) {
        // The flag uses plain remember, so it is true again in every new composition, including
        // after recreation. On that first run the keys hold the restored filter values, and
        // resetting here would discard the restored scroll.
        if (skipFirstFilterReset) {
            skipFirstFilterReset = false
            return@LaunchedEffect
        }
        // 重置偏移量：让筛选栏重新出现（显示出来）
        filterOffsetHeightPx = 0f
        // 列表回到顶部
        listState.scrollToItem(0)
    }

    // Runs when expanded changes. It loads only when the screen is expanded and there are no
    // records yet, so expanding again with data present does not reload. The state is read from
    // the flow at run time rather than from the composed snapshot.
    LaunchedEffect(expanded) {
        if (expanded && viewModel.uiState.value.records.isEmpty()) {
            viewModel.loadData(refresh = false)
        }
    }


    // 1. 定义最大高度（屏幕高度的 45%）
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // For example, a 800dp tall screen gives a cap of 360dp for the filter panel.
    val maxFilterHeight = (screenHeight * 0.45f).dp

    // 2. 嵌套滚动连接
    val nestedScrollConnection = remember(listState) {
        // onPreScroll runs before the grid consumes a scroll delta. This lets the panel take part
        // of a downward scroll before the list sees it.
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // A negative y means the content is being pushed upward, which is the gesture that
                // hides the panel.
                val delta = available.y
                return if (delta < 0) {
                    // 上滑：只在列表可滚动时隐藏筛选栏
                    if (listState.canScrollForward) {
                        // With a panel height of 300px, an offset of -250 and a delta of -80, the
                        // sum of -330 is clamped to -300. Offset.Zero is returned, so the grid
                        // still scrolls by the full delta and the panel and list move together.
                        // When the grid cannot scroll further, the panel stays where it is.
                        val newOffset = filterOffsetHeightPx + delta
                        filterOffsetHeightPx = newOffset.coerceIn(-filterContainerHeightPx, 0f)
                    }
                    Offset.Zero
                } else {
                    // 下滑：恢复筛选栏
                    val newOffset = (filterOffsetHeightPx + delta).coerceIn(-filterContainerHeightPx, 0f)
                    // Only the part the panel absorbs is consumed. At offset -300 with a delta of
                    // 120, the new offset is -180 and all 120 is consumed, so the grid does not
                    // move. At offset -50 with a delta of 120, the offset reaches 0 and 50 is
                    // consumed, leaving 70 for the grid.
                    val consumed = newOffset - filterOffsetHeightPx
                    filterOffsetHeightPx = newOffset
                    Offset(0f, consumed)
                }
            }
        }
    }

    // 3. 根布局
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clipToBounds()
            .nestedScroll(nestedScrollConnection), // 关键：添加嵌套滚动
        contentAlignment = Alignment.TopStart
    ) {
        // 筛选栏高度（dp），用于列表顶部留白
        val filterContainerHeightDp = remember(filterContainerHeightPx) {
            // Converted only when the measured pixel height changes. The value is 0dp until the
            // Surface reports its first size.
            with(density) { filterContainerHeightPx.toDp() }
        }

        // 第一个子项：列表内容（底部）
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the grid whatever height is left after the member tip bar, which
            // keeps that bar pinned under the grid at the bottom.
            Box(
                modifier = Modifier
                    .weight(1f)
            ) {
                // 动漫列表（无论是否展开，都保持渲染）
                SmartLazyGrid(
                    items = uiState.value.records,
                    isLoading = uiState.value.isLoading,
                    isLoadingMore = false,
                    isRefreshing = uiState.value.isRefreshing,
                    hasMore = !uiState.value.isEndReached,
                    showEmpty = !uiState.value.isEmptyInitial,
                    isError = uiState.value.error != null,
                    onRefresh = { viewModel.loadData(refresh = true) },
                    onLoadMore = { viewModel.loadData(refresh = false) },
                    gridState = listState, // 复用全局 LazyGridState
                    columns = if (LocalConfiguration.current.screenWidthDp > 600) {
                        // Wider than 600dp gives 6 columns; anything narrower gives 3.
                        StaggeredGridCells.Fixed(6)
                    } else {
                        StaggeredGridCells.Fixed(3)
                    },
                    contentPadding = PaddingValues(
                        start = 12.dp,
                        top = if (filterContainerHeightDp > 0.dp) {
                            // The first row starts 8dp below the panel; for example, a 300px panel
                            // at density 2 is 150dp, giving 158dp. Before the panel has been
                            // measured, 260dp is used instead.
                            filterContainerHeightDp + 8.dp
                        } else 260.dp,
                        end = 12.dp,
                        bottom = 15.dp
                    ),
                    itemContent = { _, item ->
                        AnimeGridItem(
                            anime = item,
                            onClick = { itemClick(item) }
                        )
                    }
                )
            }
            // The bar appears only when memberTip is non-null and not empty. Tapping it shows a
            // warning toast and then opens the pay page.
            if (uiState.value.memberTip?.isNotEmpty() == true) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MyTheme.colors.surface)
                        .clickable {
                            // The text check picks between two toasts: one for features reserved
                            // to permanent members and one for general member features.
                            if (uiState.value.currentCategory?.contains("无修") == true) {
                                ToastComponent.showWarn("抱歉, 该功能暂为永久会员专属, 请激活永久会员后使用!")
                            } else {
                                ToastComponent.showWarn("抱歉, 该功能暂为会员功能, 请激活后使用!")
                            }
                            UIHelper.openPayPage(context)
                        }
                        .padding(vertical = 12.dp)
                        .navigationBarsPadding(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = uiState.value.memberTip!!,
                        color = MyTheme.colors.onSurfaceVariant,
                        fontSize = 14.sp
                    )
                }
            }
        }

        // 第二个子项：筛选栏（顶部，用于动画）
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .offset {
                    // 偏移量：上滑时将筛选栏移出顶部
                    IntOffset(0, filterOffsetHeightPx.roundToInt())
                }
                .onSizeChanged { filterContainerHeightPx = it.height.toFloat() }, // 实时获取高度（px）
            color = MyTheme.colors.surface,
            shadowElevation = 2.dp
        ) {
            // The height cap sits outside the padding and the inner scroll, so the measured panel
            // height never exceeds maxFilterHeight. Extra rows scroll inside the panel.
            Column(
                modifier = Modifier
                    // 限制最大高度，筛选栏内容过多时可滚动
                    .heightIn(max = maxFilterHeight)
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 6.dp)
            ) {
                // The rows go type, category, year, month, area, sort. Each select call changes a
                // current value, which is a key of the reset effect above.
                val type = uiState.value.types
                val currentType = uiState.value.currentType
                FilterTabRow(
                    items = type,
                    selectedItem = currentType,
                    onItemSelected = { viewModel.selectType(it) }
                )

                val category = uiState.value.categories
                val currentCategory = uiState.value.currentCategory
                // Categories use the grouped layout; all other filters use a single-line row.
                FilterTabGrid(
                    items = category,
                    selectedItem = currentCategory,
                    onItemSelected = { viewModel.selectCategory(it) }
                )


                val year = uiState.value.years
                val currentYear = uiState.value.currentYear
                FilterTabRow(
                    items = year,
                    selectedItem = currentYear,
                    onItemSelected = { viewModel.selectYear(it) }
                )

                val month = uiState.value.months
                val currentMonth = uiState.value.currentMonth
                FilterTabRow(
                    items = month,
                    selectedItem = currentMonth,
                    onItemSelected = { viewModel.selectMonth(it) }
                )

                val area = uiState.value.areas
                val currentArea = uiState.value.currentArea
                FilterTabRow(
                    items = area,
                    selectedItem = currentArea,
                    onItemSelected = { viewModel.selectArea(it) }
                )

                val sort = uiState.value.sorts
                val currentSort = uiState.value.currentSort
                FilterTabRow(
                    items = sort,
                    selectedItem = currentSort,
                    onItemSelected = { viewModel.selectSort(it) }
                )
            }
        }
    }
}

/**
 * 动漫网格项
 */
@Composable
fun AnimeGridItem(
    anime: Anime,
    onClick: () -> Unit
) {
    // The clip comes before clickable so the ripple keeps the rounded corners. The padding comes
    // after clickable, so the 2dp margin is part of the touch area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick() }
            .padding(2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 动漫封面
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.75f), // 3:4比例（适合封面）
            shape = RoundedCornerShape(6.dp), // 圆角裁剪
            colors = CardDefaults.cardColors(containerColor = MyTheme.colors.surface)
        ) {
            // The aspect ratio is width divided by height, so a 120dp wide card is 160dp tall.
            // Crop fills that box.
            ZalbebexImage(
                model = anime.img,
                url = anime.title,
                modifier = Modifier.fillMaxSize(),
                scale = ContentScale.Crop
            )
        }

        // 动漫标题
        Text(
            text = anime.title ?: "",
            modifier = Modifier.padding(top = 5.dp, end = 3.dp),
            color = MyTheme.colors.onSurface,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            lineHeight = 18.sp
        )

        // 更新信息
        Text(
            text = anime.update ?: "",
            modifier = Modifier.padding(top = 2.dp, end = 3.dp),
            color = MyTheme.colors.onSurfaceVariant,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            lineHeight = 15.sp
        )
    }
}

/**
 * 筛选标签项（只显示 & 之前的部分）
 */
@Composable
fun FilterItemText(
    item: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // The label is the text before the first "&", so "A&b" shows "A". A string with no "&" shows
    // in full, and one that starts with "&" shows an empty label. Selection compares the full item
    // string, not this label.
    val filterItemShow = item.split("&")
    val showItem = filterItemShow[0]
    val textColor = if (isSelected) MyTheme.colors.primary else MyTheme.colors.onSurfaceVariant
    val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    Text(
        text = showItem,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        color = textColor,
        fontSize = 14.sp,
        fontWeight = fontWeight
    )
}


/**
 * 分组筛选（首项单独一列，其余两两一列）
 */
@Composable
fun FilterTabGrid(
    items: List<String>,
    selectedItem: String?,
    onItemSelected: (String) -> Unit
) {
    // An empty list composes nothing, so no scroll state or effect exists for it.
    if (items.isEmpty()) return

    // 1. 状态管理（持久化 + 协程）
    val lazyListState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
    // Used for scrolls started from clicks; those coroutines are cancelled when this row leaves
    // the composition.
    val scope = rememberCoroutineScope()

    // 2. 核心：将数据转为「二级列表」（角标0单独，角标1+两两分组→子列表）
    // 用 rememberSaveable 持久化分组结果
    val columnGroups: List<List<String>> = rememberSaveable(items) {
        // Item 0 becomes its own column, and the rest are paired: [a,b,c,d,e] gives
        // [[a],[b,c],[d,e]], while [a,b,c,d] gives [[a],[b,c],[d]]. The grouping is rebuilt only
        // when items changes.
        val groups = mutableListOf<List<String>>()
        // 角标0：单独一个子列表（保持原有布局样式）
        groups.add(listOf(items.first()))
        // 角标1+：两两分组，转为子列表（若有）
        if (items.size > 1) {
            val pairGroups = items.subList(1, items.size).chunked(2)
            groups.addAll(pairGroups)
        }
        groups
    }

    // 3. 滚动到选中项（基于分组后的角标计算）
    LaunchedEffect(selectedItem) {
        // 找到选中项所在的「子列表」在二级列表中的角标
        val targetGroupIndex = columnGroups.indexOfFirst { group ->
            group.contains(selectedItem)
        }
        // The index is -1 when selectedItem is null or appears in no group, and then no scroll
        // happens.
        if (targetGroupIndex != -1) {
            scrollToItemCentered(lazyListState, targetGroupIndex)
        }
    }

    // 4. 构建二级LazyRow：每列内嵌套Row（横向排子项，保持原有布局）
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 2.dp),
        state = lazyListState,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 遍历每个二级列表（即每列：单独列/两两分组列）
        items(columnGroups) { group ->
            // 第二级：内嵌套Row（横向排列该列的所有子项）
            Row(
                verticalAlignment = Alignment.Top
            ) {
                // 渲染当前列的所有子项（保持原有FilterItemText样式）
                group.forEach { item ->
                    val isSelected = (item == selectedItem)
                    // A click scrolls at once. The selection change that comes back from the view
                    // model also starts the effect above, which scrolls to the same group. indexOf
                    // matches groups by equality, so identical groups resolve to the first one.
                    FilterItemText(
                        item = item,
                        isSelected = isSelected,
                        onClick = {
                            onItemSelected(item)
                            scope.launch {
                                scrollToItemCentered(lazyListState, columnGroups.indexOf(group))
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * 水平滚动筛选项（选中项滚动到中间展示）
 */
@Composable
fun FilterTabRow(
    items: List<String>,
    selectedItem: String?,
    onItemSelected: (String) -> Unit
) {
    if (items.isEmpty()) return

    // Each row keeps its own saved scroll position, tied to its place in the composition.
    val lazyListState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
    val scope = rememberCoroutineScope()


    // 选中项变化时：滚动到屏幕正中间
    LaunchedEffect(selectedItem) {
        // indexOf returns the first equal entry; a null selection is never found and gives -1.
        val selectedIndex = items.indexOf(selectedItem)
        if (selectedIndex != -1) {
            scrollToItemCentered(lazyListState, selectedIndex)
        }
    }

    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 2.dp),
        state = lazyListState,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No key is given, so items are identified by their position in the list.
        items(items) { item ->
            val isSelected = item == selectedItem

            FilterItemText(
                item = item,
                isSelected = isSelected,
                onClick = {
                    onItemSelected(item)
                    scope.launch {
                        // This is the same centering as the effect above, started at once on click
                        // rather than waiting for the selection to come back.
                        scrollToItemCentered(lazyListState, items.indexOf(item))
                    }
                }
            )
        }
    }
}

/**
 * 将指定项滚动到可见区域中间；该项不可见时按视口宽度的 1/5 估算其宽度
 */
suspend fun scrollToItemCentered(state: LazyListState, index: Int) {
    // This reads the current layout snapshot. Only visible items carry a measured size.
    val layoutInfo: LazyListLayoutInfo = state.layoutInfo
    // The viewport width in pixels is 0 before the first layout, which gives a scroll offset of 0.
    val viewportWidth = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
    val itemInfo: LazyListItemInfo? = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    // A visible item uses its real width; an off-screen item is assumed to be a fifth of the
    // viewport.
    val itemSize = itemInfo?.size ?: (viewportWidth / 5)
    // A negative offset places the item's start that many pixels in from the viewport start. With
    // a 1000px viewport and a 200px item, the offset is -400, so the item spans 400–600 and its
    // center lands at 500. The scroll stops at the list's ends, so items near either end may not
    // reach the center.
    state.animateScrollToItem(index, -(viewportWidth / 2 - itemSize / 2))
}
