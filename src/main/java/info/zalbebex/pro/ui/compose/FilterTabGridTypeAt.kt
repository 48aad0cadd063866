/*
 * Turns a grid index into a content type by passing items[index] to typeOf.
 */
package info.zalbebex.pro.ui.compose

internal class FilterTabGridTypeAt(
    private val typeOf: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = getItem(index)
    fun getItem(index: Int) = typeOf(items[index])
}
