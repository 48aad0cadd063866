/*
 * Binds one suggestion text to a callback for click handlers.
 */
package info.zalbebex.pro.ui.wallpaper

internal class SuggestionClickAction(
    private val onSuggestion: (String) -> Unit,
    private val text: String,
) : () -> Unit {
    override fun invoke() { onSuggestion(text) }
}
