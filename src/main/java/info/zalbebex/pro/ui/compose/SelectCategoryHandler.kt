/*
 * Forwards each chosen string to the view model as the CATEGORY filter; invoke simply delegates to
 * selectCategory.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.viewmodel.CategoryViewModel
import info.zalbebex.pro.ui.compose.viewmodel.FilterEnum

internal class SelectCategoryHandler(private val model: CategoryViewModel) : (String) -> Unit {
    override fun invoke(it: String) = selectCategory(it)
    fun selectCategory(it: String) = model.updateFilter(FilterEnum.CATEGORY, it)
}
