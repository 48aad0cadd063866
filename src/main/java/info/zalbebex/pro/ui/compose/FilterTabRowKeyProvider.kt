/*
 * Adapts a key function on strings to a per-index lookup for lazy list items.
 */
package info.zalbebex.pro.ui.compose

/** 按索引取列表项的 key。 */
private class FilterTabRowKeyProvider(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
