/*
 * Keyboard action that clears focus from the field and then starts a search with the view model's
 * current query text.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

internal class SearchKeyboardAction(
    private val focusManager: FocusManager,
    private val model: WallpaperViewModel,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(p1: KeyboardActionScope) { onSearch(p1) }

    private fun onSearch(
        scope: KeyboardActionScope
    ) {
        // Focus is cleared before the search call, so the field leaves focus even while the search
        // runs.
        focusManager.clearFocus()
        model.search(model.query.value)
    }
}
