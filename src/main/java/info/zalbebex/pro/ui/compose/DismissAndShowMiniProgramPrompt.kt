/*
 * Dismisses through onDismiss, then asks onPrompt for an OpenMiniProgramPrompt with isPrimary set
 * to false; no onDone callback runs here.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState

class DismissAndShowMiniProgramPrompt(
    private val onDismiss: () -> Unit,
    private val onPrompt: (PayDialogState) -> Unit,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        onPrompt(PayDialogState.OpenMiniProgramPrompt(isPrimary = false))
    }
}
