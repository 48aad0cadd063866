/*
 * Callback that closes the message dialog by setting the shared message state to null through
 * setDialogMessage.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

private class ClearDialogMessage(
    private val state: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        setDialogMessage(state, null)
    }
}
