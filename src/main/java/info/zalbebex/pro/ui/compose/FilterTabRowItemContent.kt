/*
 * Renders one filter label, marked active when it equals selected; clicking reports the item
 * through onSelect, then launches a centering scroll.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.Composable
import kotlinx.coroutines.launch

/** 渲染单个筛选项；点击时回调选中项并滚动到该项。 */
private class FilterTabRowItemContent(
    private val items: List<String>,
    private val selected: String,
    private val onSelect: (String) -> Unit,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val tabs: List<String>,
) {

    @Composable
    fun item(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val item = items[index]
        val active = item == selected
        FilterItemText(item, active) {
            onSelect(item)
            // The scroll index comes from tabs, not items; indexOf yields -1 when absent.
            coroutineScope.launch { scrollToItemCentered(listState, tabs.indexOf(item)) }
        }
    }
}
