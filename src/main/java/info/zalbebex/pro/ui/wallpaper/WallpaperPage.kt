/*
 * Renders one pager page: the category at the page index is the keyword, and that keyword's list,
 * error, loading and has-more entries in the view model feed SmartLazyGrid. Retry, refresh and
 * load-more all call back into the view model for the same keyword. Tapping a card passes the item
 * and the shared selected state to selectWallpaper.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import info.zalbebex.pro.ui.compose.base.SmartLazyGrid

@Composable
fun PagerScope.WallpaperPage(
    viewModel: WallpaperViewModel,
    selectedWallpaper: MutableState<WallpaperItem?>,
    index: Int
) {
    val keyword = viewModel.categories[index]
    val list = viewModel.itemsByKeyword[keyword] ?: emptyList()
    // An error is only shown while nothing has been loaded for this keyword
    val hasError = viewModel.itemsByKeyword[keyword] == null &&
        (viewModel.errorByKeyword[keyword] ?: false)
    val isInitialLoading = viewModel.loadingState.value
    // True only when loadMoreState is set and this keyword already has a non-empty list; a missing
    // list gives false.
    val isRefreshing =
        viewModel.loadMoreState.value && !(viewModel.itemsByKeyword[keyword]?.isNullOrEmpty()
            ?: true)
    val isLoadingMore = viewModel.loadingByKeyword[keyword] ?: false
    // With no entry yet, more pages are assumed available.
    val hasMore = viewModel.hasMoreByKeyword[keyword] ?: true
    // Widths over 600dp get 4 columns and others get 2, so a 411dp screen shows 2.
    val isPortrait = LocalConfiguration.current.screenWidthDp.dp > 600.dp
    val columns = StaggeredGridCells.Fixed(if (isPortrait) 4 else 2)

    SmartLazyGrid(
        items = list,
        isError = hasError,
        isLoading = isInitialLoading,
        isRefreshing = isRefreshing,
        isLoadingMore = isLoadingMore,
        hasMore = hasMore,
        onRetry = { viewModel.loadData(keyword, false, true) },
        onRefresh = { viewModel.loadData(keyword, isRefresh = true) },
        onLoadMore = WallpaperLoadMoreAction(viewModel, keyword),
        columns = columns,
        itemContent = { _, item ->
            WallpaperCard(item = item, onClick = { selectWallpaper(selectedWallpaper, item) })
        }
    )
}
