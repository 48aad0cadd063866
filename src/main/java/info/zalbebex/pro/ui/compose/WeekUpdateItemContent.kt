package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.mvp.model.entity.WeekUpdate

// Builds the item key from the index and the item at that index.
class WeekUpdateItemContent(
    private val content: (index: Int, item: WeekUpdate) -> Any,
    private val list: List<WeekUpdate>,
) : (Int) -> Any {
    /**
     * An index outside list throws IndexOutOfBoundsException before content runs.
     */
    override fun invoke(index: Int): Any {
        return content(index, list[index])
    }
}
