/*
 * Clear handler that passes false to setBottomVisible, blanks the typed query and the submitted
 * keyword, then hides the keyboard when a controller exists.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

class ShortTvClearAction(
    private val controller: SoftwareKeyboardController?,
    private val visible: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val input: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setBottomVisible(visible, false)
        setSearchQuery(query, "")
        setSearchKeyword(input, "")
        controller?.hide()
    }
}
