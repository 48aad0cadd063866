/*
 * Forwards each chosen string to the view model as the TYPE filter; invoke simply delegates to
 * selectType.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.CategoryViewModel
import info.zalbebex.pro.ui.compose.viewmodel.FilterEnum

internal class SelectTypeHandler(private val model: CategoryViewModel) : (String) -> Unit {
    override fun invoke(it: String) = selectType(it)
    fun selectType(it: String) = model.updateFilter(FilterEnum.TYPE, it)
}
