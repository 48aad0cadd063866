package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Search icon tap: opens the search field; when it is open with typed text, commits that text as
 * the keyword and hides the keyboard.
 */
class SearchClickAction(
    private val controller: SoftwareKeyboardController,
    private val visible: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val input: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (!isSearchActive(visible)) {
            setBottomVisible(visible, true)
            return
        }
        if (getSearchQuery(query).isNotBlank()) {
            setSearchKeyword(input, getSearchQuery(query))
            controller.hide()
        }
    }
}
