/*
 * Callback that closes the primary dialog by setting its shared Boolean state to false.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

private class HidePrimaryDialog(
    private val state: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        setPrimaryDialogShown(state, false)
    }
}
