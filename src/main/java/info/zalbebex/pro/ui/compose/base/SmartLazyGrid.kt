package info.zalbebex.pro.ui.compose.base

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Grid with the list states every page needs: a spinner for the first load, an error view with
 * retry, an empty view, pull-to-refresh, a load-more footer that fires near the end.
 *
 * - isLoading: a load is running; shown as a centred spinner while there are no items.
 * - isError: the last load failed; shown (with errorMessage) while there are no items, a tap
 *   calls onRetry (or onRefresh).
 * - hasMore: onLoadMore is called when the last item comes near while no load runs.
 * - spanFor: a span above 1 makes the item take that many columns (the full line in a staggered
 *   grid).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> SmartLazyGrid(
    items: List<T>,
    modifier: Modifier = Modifier,
    listType: ListType = ListType.GRID,
    isLoading: Boolean = false,
    isRefreshing: Boolean = false,
    isLoadingMore: Boolean = false,
    isError: Boolean = false,
    errorMessage: String? = null,
    hasMore: Boolean = true,
    showEmpty: Boolean = true,
    onRefresh: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
    onLoadMore: (() -> Unit)? = null,
    connection: NestedScrollConnection? = null,
    gridState: LazyGridState = rememberLazyGridState(),
    staggeredGridState: LazyStaggeredGridState = rememberLazyStaggeredGridState(),
    columns: StaggeredGridCells = StaggeredGridCells.Fixed(1),
    spanFor: ((Int, T) -> Int)? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    header: (@Composable () -> Unit)? = null,
    itemContent: @Composable (Int, T) -> Unit,
) {
    val rootModifier = if (connection != null) modifier.nestedScroll(connection) else modifier
    val currentLoadMore by rememberUpdatedState(onLoadMore)
    val canLoadMore = hasMore && !isLoading && !isLoadingMore && !isRefreshing && !isError

    // Index of the last visible entry and the entry count, for whichever grid is in use.
    val nearEnd by remember(listType, gridState, staggeredGridState) {
        derivedStateOf {
            if (listType == ListType.STAGGERED_GRID) {
                val info = staggeredGridState.layoutInfo
                val last = info.visibleItemsInfo.lastOrNull()?.index ?: -1
                info.totalItemsCount > 0 && last >= info.totalItemsCount - 3
            } else {
                val info = gridState.layoutInfo
                val last = info.visibleItemsInfo.lastOrNull()?.index ?: -1
                info.totalItemsCount > 0 && last >= info.totalItemsCount - 3
            }
        }
    }
    LaunchedEffect(nearEnd, canLoadMore, items.size) {
        if (nearEnd && canLoadMore && items.isNotEmpty()) currentLoadMore?.invoke()
    }

    val body: @Composable () -> Unit = {
        when {
            items.isEmpty() && isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = MyTheme.colors.primary)
            }
            items.isEmpty() && isError -> Box(
                Modifier.fillMaxSize().clickable { (onRetry ?: onRefresh)?.invoke() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = if (errorMessage.isNullOrEmpty()) "加载失败, 点击重试" else "$errorMessage\n点击重试",
                    color = MyTheme.colors.onSurfaceVariant,
                    fontSize = 14.sp
                )
            }
            items.isEmpty() && showEmpty && !isRefreshing -> Box(
                Modifier.fillMaxSize().clickable { (onRetry ?: onRefresh)?.invoke() },
                contentAlignment = Alignment.Center
            ) {
                Text(text = "暂无数据", color = MyTheme.colors.onSurfaceVariant, fontSize = 14.sp)
            }
            listType == ListType.STAGGERED_GRID -> LazyVerticalStaggeredGrid(
                columns = columns,
                modifier = Modifier.fillMaxSize(),
                state = staggeredGridState,
                contentPadding = contentPadding,
                verticalItemSpacing = verticalSpacing(verticalArrangement),
                horizontalArrangement = horizontalArrangement,
            ) {
                if (header != null) {
                    item(span = StaggeredGridItemSpan.FullLine) { header() }
                }
                itemsIndexed(
                    items,
                    span = if (spanFor == null) null else { index, item ->
                        if (spanFor(index, item) > 1) StaggeredGridItemSpan.FullLine else StaggeredGridItemSpan.SingleLane
                    }
                ) { index, item -> itemContent(index, item) }
                if (isLoadingMore) {
                    item(span = StaggeredGridItemSpan.FullLine) { LoadMoreFooter() }
                }
            }
            else -> LazyVerticalGrid(
                columns = remember(columns) { columns.asGridCells() },
                modifier = Modifier.fillMaxSize(),
                state = gridState,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                horizontalArrangement = horizontalArrangement,
            ) {
                if (header != null) {
                    item(span = { GridItemSpan(maxLineSpan) }) { header() }
                }
                itemsIndexed(
                    items,
                    span = if (spanFor == null) null else { index, item ->
                        GridItemSpan(spanFor(index, item).coerceIn(1, maxLineSpan))
                    }
                ) { index, item -> itemContent(index, item) }
                if (isLoadingMore) {
                    item(span = { GridItemSpan(maxLineSpan) }) { LoadMoreFooter() }
                }
            }
        }
    }

    if (onRefresh != null) {
        PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = rootModifier.fillMaxSize()) {
            body()
        }
    } else {
        Box(rootModifier.fillMaxSize()) { body() }
    }
}

@Composable
private fun LoadMoreFooter() {
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp, color = MyTheme.colors.primary)
    }
}

/** The gap between rows of a staggered grid: the spacing of a spacedBy arrangement, else none. */
private fun verticalSpacing(arrangement: Arrangement.Vertical) = arrangement.spacing

/** Uses the staggered column rule for a plain grid, so both layouts take the same columns value. */
private fun StaggeredGridCells.asGridCells(): GridCells {
    val cells = this
    return object : GridCells {
        override fun Density.calculateCrossAxisCellSizes(availableSize: Int, spacing: Int): List<Int> =
            with(cells) { calculateCrossAxisCellSizes(availableSize, spacing) }.toList()
    }
}
