/*
 * Runs onDismiss, then onDone, and only after both passes AlipayRemarkPrompt to onPrompt, so the
 * prompt is requested last.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.ui.compose.model.PayDialogState

class DismissAndShowAlipayRemark(
    private val onDismiss: () -> Unit,
    private val onDone: () -> Unit,
    private val onPrompt: (PayDialogState) -> Unit,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        onDone()
        onPrompt(PayDialogState.AlipayRemarkPrompt)
    }
}
