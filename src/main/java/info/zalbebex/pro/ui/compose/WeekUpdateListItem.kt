/*
 * Renders one lazy grid cell: it looks up the update at the grid's index, logs that index, and
 * passes the update with its click action to the cell composable.
 */
package info.zalbebex.pro.ui.compose

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.privenix.core.utils.LogUtils
import info.zalbebex.pro.mvp.model.entity.WeekUpdate

class WeekUpdateListItem(
    private val list: List<WeekUpdate>,
    private val context: Context
): @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = list[index]
        // This runs on every composition of the cell.
        LogUtils.log(index.toString())
        val l = WeekUpdateClickAction(context ,item)
        WeekUpdateItemCell(item, l)
    }
}
