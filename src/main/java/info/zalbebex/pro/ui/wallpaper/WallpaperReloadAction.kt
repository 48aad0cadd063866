package info.zalbebex.pro.ui.wallpaper

internal class WallpaperReloadAction(
    private val model: WallpaperViewModel,
    private val query: String
) : () -> Unit {
    // 重新加载当前查询的数据
    override fun invoke() {
        // Unlike load more, this passes isLoadMore = false and isRefresh = true for the same query.
        model.loadData(query, isLoadMore = false, isRefresh = true)
    }
}
