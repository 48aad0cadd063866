/*
 * Only raises searchVisible; the query is left as it is.
 */
package info.zalbebex.pro.ui.wallpaper

internal class WallpaperSearchAction(
    private val model: WallpaperViewModel
) : () -> Unit {
    // 搜索按钮：打开搜索框，显示搜索输入界面
    override fun invoke() {
        model.searchVisible.value = true
    }
}
