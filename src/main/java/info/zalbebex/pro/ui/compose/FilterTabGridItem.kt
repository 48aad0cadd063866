/*
 * Renders one row of filter options as a column spaced 5dp apart, marking the option equal to
 * selected. A tap first reports the option through onSelect. It then launches a coroutine in
 * coroutineScope that scrolls listState to center the group equal to this row.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FilterTabGridItem(
    private val rows: List<List<String>>,
    private val selected: String,
    private val onSelect: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val groups: List<List<String>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within rows. Later, groups.indexOf(row) matches by list equality and
        // yields -1 when no group equals this row.
        val row = rows[index]
        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            row.forEach { s ->
                FilterItemText(s, s == selected) {
                    onSelect(s)
                    // Bring the group of the picked option into view
                    coroutineScope.launch { scrollToItemCentered(listState, groups.indexOf(row)) }
                }
            }
        }
    }

}
