/*
 * Callback that asks the view model to reset the given code, then clears the shared dialog message
 * by setting it to null.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import unnamed.AuthCodeViewModel

private class ResetCodeAndClearMessage(
    private val model: AuthCodeViewModel,
    private val code: String,
    private val message: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        model.resetCode(code)
        setDialogMessage(message, null)
    }
}
