/*
 * Callback that closes the secondary dialog by setting its shared Boolean state to false.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

private class DismissSecondaryDialog(
    private val state: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        setSecondaryDialogShown(state, false)
    }
}
