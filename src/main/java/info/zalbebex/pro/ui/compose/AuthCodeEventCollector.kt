/*
 * Routes authorization-code events from a flow to two callbacks: a show-loading event passes its
 * message to the show callback, a dismiss event calls the dismiss callback, and any other event is
 * ignored.
 */
package info.zalbebex.pro.ui.compose

import kotlinx.coroutines.flow.FlowCollector
import unnamed.AuthCodeEvent

private class AuthCodeEventCollector(
    private val showLoadingDialog: (String) -> Unit,
    private val dismissLoadingDialog: () -> Unit
) : FlowCollector<AuthCodeEvent> {

    override suspend fun emit(value: AuthCodeEvent) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: AuthCodeEvent) {
        if (event is AuthCodeEvent.ShowLoadingDialog) {
            showLoadingDialog(event.message)
        } else if (event is AuthCodeEvent.DismissLoadingDialog) {
            dismissLoadingDialog()
        }
    }
}
