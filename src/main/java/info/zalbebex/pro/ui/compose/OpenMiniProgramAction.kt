/*
 * Launches a mini program through WxUtils, choosing its id from the prompt state's isPrimary
 * value, then calls onDone.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState
import info.zalbebex.pro.util.WxUtils

class OpenMiniProgramAction(
    private val state: PayDialogState,
    private val onDone: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // With isPrimary true the first id is used, and with false takeIf yields null and the
        // second id is used; any state other than OpenMiniProgramPrompt throws on the cast.
        WxUtils.getInstance().launchMiniProgram(
            "YOUR_MINI_PROGRAM_ID_1".takeIf { (state as PayDialogState.OpenMiniProgramPrompt).isPrimary } ?: "YOUR_MINI_PROGRAM_ID_2",
            "",
        )
        onDone()
    }
}
