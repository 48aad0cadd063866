/*
 * Callable action that writes false into the given Boolean state each time it runs.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

class SetFlagFalseAction(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = setBooleanValue(state, false)
}
