/*
 * Callable action that writes true into the given Boolean state each time it runs.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

class SetFlagTrueAction(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = setBooleanValue(state, true)
}
