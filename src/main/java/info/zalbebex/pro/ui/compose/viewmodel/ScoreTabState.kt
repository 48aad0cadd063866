/*
 * Per-tab ranking state: loading and error flags plus the rows to show.
 */
package info.zalbebex.pro.ui.compose.viewmodel

data class ScoreTabState(
    val isLoading: Boolean = false,
    val dataList: List<ScoreRankingItemWrapper> = emptyList(),
    val isError: Boolean = false
)
