/*
 * Callback that hides the secondary dialog first and only then asks the view model to create a new
 * code.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import unnamed.AuthCodeViewModel

private class CreateNewCode(
    private val model: AuthCodeViewModel,
    private val state: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        setSecondaryDialogShown(state, false)
        model.createCode()
    }
}
