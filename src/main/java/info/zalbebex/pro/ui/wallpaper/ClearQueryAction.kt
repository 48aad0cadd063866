/*
 * Click callback that empties the view model's search query.
 */
package info.zalbebex.pro.ui.wallpaper

internal class ClearQueryAction(
    private val model: WallpaperViewModel,
) : () -> Unit {
    override fun invoke() { model.query.value = "" }
}
