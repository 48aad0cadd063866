/*
 * Forwards each chosen string to the view model as the MONTH filter; invoke simply delegates to
 * selectMonth.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.CategoryViewModel
import info.zalbebex.pro.ui.compose.viewmodel.FilterEnum

internal class SelectMonthHandler(private val model: CategoryViewModel) : (String) -> Unit {
    override fun invoke(it: String) = selectMonth(it)
    fun selectMonth(it: String) = model.updateFilter(FilterEnum.MONTH, it)
}
