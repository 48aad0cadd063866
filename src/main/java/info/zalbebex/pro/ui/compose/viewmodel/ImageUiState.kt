/*
 * Immutable state of a paged image list: loaded items, flags for first load, refresh, load-more
 * and error, plus hasMore.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import info.zalbebex.pro.mvp.model.entity.ImageData

data class ImageUiState(
    val items: List<ImageData> = emptyList(),
    val isFirstLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isError: Boolean = false,
    val hasMore: Boolean = true,
    val showType: Int = 0
)
