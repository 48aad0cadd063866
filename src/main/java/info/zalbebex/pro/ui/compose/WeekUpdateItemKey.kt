package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.mvp.model.entity.WeekUpdate

// Every item has the same (null) content type; the lookup still checks the index.
class WeekUpdateItemKey(
    private val list: List<WeekUpdate>,
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? {
        list[index]
        return null
    }
}
