/*
 * Dismisses the current dialog, then forwards the prompt's isPrimary value to onPrompt.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState

class OpenMiniProgramPromptConfirm(
    private val onDismiss: () -> Unit,
    private val onPrompt: (Boolean) -> Unit,
    private val state: PayDialogState,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        // The cast requires an OpenMiniProgramPrompt state; any other state throws
        // ClassCastException after onDismiss has already run.
        onPrompt((state as PayDialogState.OpenMiniProgramPrompt).isPrimary)
    }
}
