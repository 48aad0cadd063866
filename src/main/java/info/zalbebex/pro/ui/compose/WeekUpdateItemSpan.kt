/*
 * Adapts a per-item span lambda to the index-only form a lazy grid calls, fetching the update at
 * that index first.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import info.zalbebex.pro.mvp.model.entity.WeekUpdate

class WeekUpdateItemSpan(
    private val span: (LazyGridItemSpanScope.(index: Int, item: WeekUpdate) -> GridItemSpan),
    private val list: List<WeekUpdate>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(spanScope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside the list throws here.
        return span(spanScope, index, list[index])
    }
}
