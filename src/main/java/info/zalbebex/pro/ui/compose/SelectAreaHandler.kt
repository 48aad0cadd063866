/*
 * Forwards each chosen string to the view model as the AREA filter; invoke simply delegates to
 * selectArea.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.CategoryViewModel
import info.zalbebex.pro.ui.compose.viewmodel.FilterEnum

internal class SelectAreaHandler(private val model: CategoryViewModel) : (String) -> Unit {
    override fun invoke(it: String) = selectArea(it)
    fun selectArea(it: String) = model.updateFilter(FilterEnum.AREA, it)
}
