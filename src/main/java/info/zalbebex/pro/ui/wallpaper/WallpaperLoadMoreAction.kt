/*
 * The query is fixed at construction, so every invocation asks for more results for that same
 * string.
 */
package info.zalbebex.pro.ui.wallpaper

internal class WallpaperLoadMoreAction(
    private val model: WallpaperViewModel,
    private val query: String
) : () -> Unit {
    // 加载更多回调：追加加载下一页数据
    override fun invoke() {
        model.loadData(query, isLoadMore = true)
    }
}
