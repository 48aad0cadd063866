/*
 * Forwards each chosen string to the view model as the SORT filter; invoke simply delegates to
 * selectSort.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.CategoryViewModel
import info.zalbebex.pro.ui.compose.viewmodel.FilterEnum

internal class SelectSortHandler(private val model: CategoryViewModel) : (String) -> Unit {
    override fun invoke(it: String) = selectSort(it)
    fun selectSort(it: String) = model.updateFilter(FilterEnum.SORT, it)
}
