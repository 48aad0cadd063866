/*
 * Text-change callback that writes each new input straight into the view model's query value.
 */
package info.zalbebex.pro.ui.wallpaper

internal class QueryChangeHandler(
    private val model: WallpaperViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) { onQueryChange(p1) }

    private fun onQueryChange(text: String) {
        model.query.value = text
    }
}
