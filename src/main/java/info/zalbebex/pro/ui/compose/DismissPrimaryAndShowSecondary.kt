/*
 * Callback that moves from the primary dialog to the secondary one: it sets the primary state to
 * false first, then the secondary state to true.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState

private class DismissPrimaryAndShowSecondary(
    private val primary: MutableState<Boolean>,
    private val secondary: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        setPrimaryDialogShown(primary, false)
        setSecondaryDialogShown(secondary, true)
    }
}
