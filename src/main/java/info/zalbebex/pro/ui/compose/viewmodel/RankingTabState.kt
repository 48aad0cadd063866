/*
 * Per-tab ranking state: loading flag, wrapped rows and error flag.
 */
package info.zalbebex.pro.ui.compose.viewmodel

data class RankingTabState(
    val isLoading: Boolean = false,
    val dataList: List<RankingItemWrapper> = emptyList(),
    val isError: Boolean = false
)
