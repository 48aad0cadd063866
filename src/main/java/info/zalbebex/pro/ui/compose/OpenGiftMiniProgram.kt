/*
 * Launches a mini program through WxUtils, choosing its id from the gift code result's isPrimary
 * value, then calls onDone.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState
import info.zalbebex.pro.util.WxUtils

class OpenGiftMiniProgram(
    private val state: PayDialogState,
    private val onDone: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // takeIf keeps the first id when isPrimary is true and gives null otherwise, so the elvis
        // falls back to the second id; a state that is not GiftCodeResult throws on the cast.
        WxUtils.getInstance().launchMiniProgram(
            "YOUR_MINI_PROGRAM_ID_1".takeIf { (state as PayDialogState.GiftCodeResult).isPrimary } ?: "YOUR_MINI_PROGRAM_ID_2",
            "",
        )
        onDone()
    }
}
