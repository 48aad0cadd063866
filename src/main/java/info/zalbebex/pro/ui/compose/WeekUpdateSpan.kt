/*
 * Span rule for week update grid items: every item occupies one column, whatever its index or
 * content.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import info.zalbebex.pro.mvp.model.entity.WeekUpdate

private object WeekUpdateSpan {
    fun calculateSpan(scope: LazyGridItemSpanScope, index: Int, item: WeekUpdate): GridItemSpan = GridItemSpan(1)
}
