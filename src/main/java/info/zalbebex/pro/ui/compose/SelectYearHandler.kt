/*
 * Forwards each chosen string to the view model as the YEAR filter; invoke simply delegates to
 * selectYear.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.CategoryViewModel
import info.zalbebex.pro.ui.compose.viewmodel.FilterEnum

internal class SelectYearHandler(private val model: CategoryViewModel) : (String) -> Unit {
    override fun invoke(it: String) = selectYear(it)
    fun selectYear(it: String) = model.updateFilter(FilterEnum.YEAR, it)
}
