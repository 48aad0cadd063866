/*
 * Confirm handler: it hides the dialog by clearing the flag, then passes the stored event to the
 * view model; eventState must be non-null here, since !! throws otherwise.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

/**
 * 处理确定动作
 */
internal class ConfirmAction(
    private val model: RuleEditViewModel,
    private val flag: MutableState<Boolean>,
    private val eventState: MutableState<RuleEditEvent?>
) : () -> Unit {
    override fun invoke() {
        flag.value = false
        val event = eventState.value!!
        model.handleEvent(event)
    }
}
