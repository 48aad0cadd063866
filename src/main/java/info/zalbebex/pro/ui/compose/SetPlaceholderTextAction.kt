/*
 * Callable action that overwrites the given text state with a fixed string each time it runs.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

class SetPlaceholderTextAction(
    private val state: MutableState<String>
) : () -> Unit {
    override fun invoke() = setText(state, "asfasf")
}
