/*
 * Maps a lazy list index to a content type by applying contentType to items[index].
 */
package info.zalbebex.pro.ui.compose

/** 按索引取列表项的 content type。 */
private class FilterTabRowContentTypeProvider(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
