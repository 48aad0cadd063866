/*
 * Turns a grid index into a key by passing items[index] to keyOf.
 */
package info.zalbebex.pro.ui.compose

internal class FilterTabGridKeyAt(
    private val keyOf: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = getItem(index)
    fun getItem(index: Int) = keyOf(items[index])
}
